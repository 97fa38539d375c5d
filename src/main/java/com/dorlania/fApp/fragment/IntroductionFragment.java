/*
 * Shows a company profile read only from the fragment's argument bundle. onCreateView finds seven
 * text views and then calls downLoad to fill them. The arguments must be set before the view is
 * created. Four lines are always shown, and three optional lines are hidden when their value is
 * absent.
 */
package com.dorlania.fApp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.fApp.R;

public class IntroductionFragment extends Fragment {
    private View view;
    private TextView mCompanyName,//公司名称
            mCompanyClass, //公司类型
            mLegalName, //公司法人
            mMember, //会员号
            mIntroduction, //公司介绍
            mCompanyTelephone, //公司电话
            mCompanyAddress;// 公司地址

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_introduction, container, false);
        mCompanyName = (TextView) view.findViewById(R.id.tv_company_name);
        mCompanyClass = (TextView) view.findViewById(R.id.tv_company_class);
        mLegalName = (TextView) view.findViewById(R.id.tv_legal_name);
        mMember = (TextView) view.findViewById(R.id.tv_member);
        mIntroduction = (TextView) view.findViewById(R.id.tv_introduction);
        mCompanyTelephone = (TextView) view.findViewById(R.id.tv_company_telephone);
        mCompanyAddress = (TextView) view.findViewById(R.id.tv_company_address);
        // This call has to come after the findViewById lookups, because downLoad writes into those
        // fields.
        downLoad();

        return view;

    }

    //显示传入的公司数据
    private void downLoad() {
        // A bundle must have been given with setArguments; if there is none, getArguments gives
        // null and the first getString call throws NullPointerException.
        Bundle bundle = getArguments();
        // 公司名称
        mCompanyName.setText(bundle.getString("company_name"));
        // 公司类型
        mCompanyClass.setText("企业类型：" + bundle.getString("company_type"));
        // 公司法人
        mLegalName.setText("法人：" + bundle.getString("legal_name"));
        // 会员号
        mMember.setText("会员号：" + bundle.getString("member"));
        // 公司简介
        if (bundle.getString("introduction") != null && !"".equals(bundle.getString("introduction"))) {
            // Introduction, telephone and address are optional. A null or empty value sets the
            // view to GONE, so it takes no layout space instead of showing a bare label.
            mIntroduction.setText("企业简介：" + bundle.getString("introduction"));
        } else {
            mIntroduction.setVisibility(View.GONE);
        }
        // 公司电话
        if (bundle.getString("telephone") != null && !"".equals(bundle.getString("telephone"))) {
            mCompanyTelephone.setText("企业电话：" + bundle.getString("telephone"));
        } else {
            mCompanyTelephone.setVisibility(View.GONE);
        }
        // 公司地址
        if (bundle.getString("address") != null && !"".equals(bundle.getString("address"))) {
            mCompanyAddress.setText("企业地址：" + bundle.getString("address"));
        } else {
            mCompanyAddress.setVisibility(View.GONE);
        }
    }
}
