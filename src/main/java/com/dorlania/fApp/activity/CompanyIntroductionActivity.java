/*
 * Lets the user type a company introduction and hands it back to the calling activity. Save
 * returns the trimmed text under the "data" extra with result code 4 and closes; back closes
 * without setting a result.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlania.fApp.R;

public class CompanyIntroductionActivity extends Activity {

    private RelativeLayout mCompanyIntroductionBack;
    private TextView mCompanyIntroductionSave;
    private EditText mCompanyIntroduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_introduction);
        mCompanyIntroductionBack = (RelativeLayout) findViewById(R.id.rl_company_introduction_back);
        mCompanyIntroductionSave = (TextView) findViewById(R.id.tv_company_introduction_save);
        mCompanyIntroduction = (EditText) findViewById(R.id.et_company_introduction);
        setOnClick();
    }

    private void setOnClick() {
        mCompanyIntroductionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCompanyIntroductionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent data= new Intent();
                data.putExtra("data",mCompanyIntroduction.getText().toString().trim());
                // The caller tells this reply apart by result code 4; it reaches onActivityResult
                // only when this screen was started for a result.
                setResult(4,data);
                finish();
            }
        });
    }
}
