/*
 * Withdrawal screen that shows one of two layouts: an entry for adding a bank account, or a block
 * with bank name, holder and card number that leads to SwitchBankCardActivity. onCreate looks up
 * every view and sets the click handlers, then calls downLoadData, which picks the visible layout
 * from data. The add entry opens AddBankCardActivity, and the back view finishes the screen.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlania.fApp.R;

public class TiXianActivity extends Activity {
    /**
     * Checked by downLoadData: null selects the add-account layout, and any other value selects
     * the bound-account layout.
     */
    private String data = "";
    // 返回键
    private TextView mTiXianBack;
    // 点击进入增加银行卡页面
    private RelativeLayout mAddAccount;
    // 银行图片和银行账户
    private RelativeLayout mBankNumsList;
    // 当有已经新增的提现帐户显示的布局
    private LinearLayout mLayoutAlreadyAdd;
    // 开户行名称和开户人账号显示
    private TextView mTiXianBank;
    private TextView mTiXianBankUser;
    // 开户人银行卡账号显示
    private TextView mBankCardNums;
    // 提现金额填写
    private EditText mTiXianNumsYuan;
    // 提交
    private Button mTiXian;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);
        //返回键
        mTiXianBack = (TextView) findViewById(R.id.tv_ti_xian_back);
        mTiXianBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加提现账户
        mAddAccount = (RelativeLayout) findViewById(R.id.rl_add_account);
        mAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击跳转到添加银行卡页面
                TiXianActivity.this.startActivity(new Intent(TiXianActivity.this,
                        AddBankCardActivity.class));
            }
        });
        //已经绑定过的银行卡
        mLayoutAlreadyAdd = (LinearLayout) findViewById(R.id.ll_layout_already_add);
        //有箭头的rl
        mBankNumsList = (RelativeLayout) findViewById(R.id.rl_bank_nums_list);
        // Clicking the bound-account row opens the card list, and that screen's footer button also
        // leads to AddBankCardActivity.
        mBankNumsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // 点击跳转到切换银行卡页面
                TiXianActivity.this.startActivity(new Intent(TiXianActivity.this,
                        SwitchBankCardActivity.class));
            }
        });
        //开户行名称
        mTiXianBank = (TextView) findViewById(R.id.tv_ti_xian_bank);
        //开户人账号显示
        mTiXianBankUser = (TextView) findViewById(R.id.tv_ti_xian_bank_user);
        //开户人银行卡账号
        mBankCardNums = (TextView) findViewById(R.id.tv_bank_card_nums);
        //提现金额输入框
        mTiXianNumsYuan = (EditText) findViewById(R.id.et_ti_xian_nums_yuan);
        //提现元
        mTiXian = (Button) findViewById(R.id.btn_ti_xian);
        mTiXian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击提交按钮拿到输入框的数据
                mTiXianNumsYuan.getText();
            }
        });
        // Called last because downLoadData touches mAddAccount, mLayoutAlreadyAdd and the three
        // TextViews. These must already be looked up; before that they are still null.
        downLoadData();
    }

    //根据数据判断显示哪个布局
    private void downLoadData() {
        //这里数据data是空的获取空值判断是否已绑定提现账户
        if (data == null) {
            // The two layouts are toggled as a pair, so only one of them is visible after this
            // call.
            mAddAccount.setVisibility(View.VISIBLE);
            mLayoutAlreadyAdd.setVisibility(View.GONE);
        } else {
            //已绑定提现账户
            mAddAccount.setVisibility(View.GONE);
            mLayoutAlreadyAdd.setVisibility(View.VISIBLE);
            // In this branch all three texts are set to empty; no account details are written into
            // them here.
            mTiXianBank.setText("");
            mTiXianBankUser.setText("");
            mBankCardNums.setText("");
        }
    }
}
