/*
 * Shows the member number that RegisterActivity passes in the "rember" extra, and offers a link
 * that opens LoginActivity and finishes this screen.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlania.fApp.R;

public class RemberActivity extends Activity {

    private TextView mRember;
    private TextView mToLogin;
    private String mStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rember);
        mRember = (TextView) findViewById(R.id.tv_rember);
        mToLogin = (TextView) findViewById(R.id.tv_to_login);
        // getStringExtra returns null when the extra is absent, and the concatenation below then
        // shows "null" after the prefix.
        mStr = getIntent().getStringExtra("rember");
        mRember.setText("您的会员号为：" + mStr);

        mToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RemberActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
