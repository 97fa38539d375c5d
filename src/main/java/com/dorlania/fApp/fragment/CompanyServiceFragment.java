/*
 * Shows the company service menu: a search entry that opens SearchCompanyActivity and twelve
 * service rows that each open WaitEmpolderActivity. onCreateView inflates the layout, init looks
 * up every view from it, and setOnClick attaches the listeners. init has to run before setOnClick,
 * or the listener calls would meet null fields. None of the screens started here receives extras.
 */
package com.dorlania.fApp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlania.fApp.R;
import com.dorlania.fApp.activity.SearchCompanyActivity;
import com.dorlania.fApp.activity.WaitEmpolderActivity;

/**
 * 企业服务界面
 */

public class CompanyServiceFragment extends Fragment{
    /**
     * Root of the inflated layout, kept so init can look up its children.
     */
    private View view;
    /**
     * A text view that works as the entry point to company search.
     */
    private TextView mSearchCompany;
    /**
     * Twelve service rows follow, each a clickable RelativeLayout taken from the layout by its own
     * id.
     */
    private RelativeLayout mBidding;
    private RelativeLayout mBuildingTest;
    private RelativeLayout mDoorEnergyLog;
    private RelativeLayout mGreenBuildingLog;
    private RelativeLayout mEnvironmentAssess;
    private RelativeLayout mCredit;
    private RelativeLayout mOfficialQualification;
    private RelativeLayout mIndustryQualification;
    private RelativeLayout mTalentTraining;
    private RelativeLayout mPatentApplication;
    private RelativeLayout mOtherApplications;
    private RelativeLayout mFinancialInvestment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only calls super, because all view setup happens in onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the system adds the returned view to container itself.
        view = inflater.inflate(R.layout.fragment_company_service,container,false);
        init();
        setOnClick();
        return view;
    }

    /**
     * Each listener starts an explicit Intent with the host activity as the context, so it relies
     * on the fragment being attached when clicked.
     */
    private void setOnClick() {
        mSearchCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search entry is the only item here that leads to a different screen from the
                // service rows.
                startActivity(new Intent(getActivity(),SearchCompanyActivity.class));
            }
        });
        // Every service row from here on is wired the same way and differs only in the view it
        // listens on. To send one row elsewhere, change only that row's Intent class.
        mBidding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mBuildingTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mDoorEnergyLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mGreenBuildingLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mEnvironmentAssess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mOfficialQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mIndustryQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mTalentTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mPatentApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mOtherApplications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
        mFinancialInvestment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),WaitEmpolderActivity.class));
            }
        });
    }

    /**
     * The casts assume each id in fragment_company_service maps to the type named here; a mismatch
     * throws ClassCastException when the view is created. A missing id leaves its field null, and
     * setOnClick would then fail.
     */
    private void init() {
        // The search entry is looked up as a TextView, and the service rows below as
        // RelativeLayouts.
        mSearchCompany = (TextView) view.findViewById(R.id.tv_company_service_search_company);
        mBidding = (RelativeLayout) view.findViewById(R.id.rl_company_service_bidding);
        mBuildingTest = (RelativeLayout)view.findViewById(R.id.rl_company_service_building_test);
        mDoorEnergyLog = (RelativeLayout)view.findViewById(R.id.rl_company_service_door_energy_log);
        mGreenBuildingLog = (RelativeLayout)view.findViewById(R.id.rl_company_service_green_building_log);
        mEnvironmentAssess = (RelativeLayout)view.findViewById(R.id.rl_company_service_environment_assess);
        mCredit = (RelativeLayout)view.findViewById(R.id.rl_company_service_credit);
        mOfficialQualification = (RelativeLayout)view.findViewById(R.id.rl_company_service_official_qualification);
        mIndustryQualification = (RelativeLayout)view.findViewById(R.id.rl_company_service_industry_qualification);
        mTalentTraining = (RelativeLayout)view.findViewById(R.id.rl_company_service_talent_training);
        mPatentApplication = (RelativeLayout)view.findViewById(R.id.rl_company_service_patent_application);
        mOtherApplications = (RelativeLayout)view.findViewById(R.id.rl_company_service_other_applications);
        mFinancialInvestment = (RelativeLayout)view.findViewById(R.id.rl_company_service_financial_investment);
    }
}
