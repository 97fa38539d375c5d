/*
 * Builds the page in onCreateView: init looks up the views, setData fills the two figures and
 * setClick wires four rows, each starting one activity. The figures are set to fixed zeros, and
 * nothing is requested from a server or database.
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
import com.dorlania.fApp.activity.BillActivity;
import com.dorlania.fApp.activity.CompanyShoppingActivity;
import com.dorlania.fApp.activity.ShopManagerActivity;
import com.dorlania.fApp.activity.TiXianActivity;

/**
 * Shop management home page: today's figures and the entries leading to shop management, company
 * shopping, withdrawal and the bill list.
 */
public class ShoppingManagerFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so init can find the child views.
     */
    private View view;
    private TextView mShoppingManagerCollectToday;
    private TextView mShoppingManagerOrderToday;
    private RelativeLayout mShoppingManagerManager;
    private RelativeLayout mCompanyShopping;
    private RelativeLayout mShoppingManagerFinanceOrder;
    private RelativeLayout mShoppingManagerRunData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init must run first, since setData and setClick use the fields it fills.
        view = inflater.inflate(R.layout.fragment_shopping_manager, container, false);
        init();
        setData();
        setClick();
        return view;
    }

    /**
     * Each row starts its activity with an empty intent: the manager row opens
     * ShopManagerActivity, company shopping opens CompanyShoppingActivity, the finance order row
     * TiXianActivity and the run data row BillActivity.
     */
    private void setClick() {
        mShoppingManagerManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ShopManagerActivity.class));
            }
        });
        mCompanyShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CompanyShoppingActivity.class));
            }
        });
        mShoppingManagerFinanceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TiXianActivity.class));
            }
        });
        mShoppingManagerRunData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), BillActivity.class));
            }
        });
    }

    /**
     * Both figures are fixed at "0".
     */
    private void setData() {
        mShoppingManagerCollectToday.setText("0");
        mShoppingManagerOrderToday.setText("0");

    }

    /**
     * Looks up each view by id in view; all six must exist in fragment_shopping_manager.
     */
    private void init() {
        mShoppingManagerCollectToday =
                (TextView) view.findViewById(R.id.tv_shopping_manager_collect_today);
        mShoppingManagerOrderToday =
                (TextView) view.findViewById(R.id.tv_shopping_manager_order_today);
        mShoppingManagerManager =
                (RelativeLayout) view.findViewById(R.id.rl_shopping_manager_manager);
        mCompanyShopping = (RelativeLayout) view.findViewById(R.id.rl_company_shopping);
        mShoppingManagerFinanceOrder =
                (RelativeLayout) view.findViewById(R.id.rl_shopping_manager_finance_order);
        mShoppingManagerRunData =
                (RelativeLayout) view.findViewById(R.id.rl_shopping_manager_run_data);
    }
}
