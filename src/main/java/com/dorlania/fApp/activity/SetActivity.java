/*
 * Shows one switch bound to a saved boolean and writes every change straight back to
 * SharedPreferences.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dorlania.fApp.R;

/**
 * Alert-tone settings: the new-message tone switch is kept in SharedPreferences "set", key
 * "alert_tone" (on by default).
 */
public class SetActivity extends Activity {

    private TextView mSetBack;
    private Switch mSetAlertTone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Declared final so the listener below can use this same preferences object.
        final SharedPreferences preferences = getSharedPreferences("set", MODE_PRIVATE);
        mSetBack = (TextView) findViewById(R.id.tv_set_back);
        mSetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //新消息提示音
        mSetAlertTone = (Switch) findViewById(R.id.sw_set_alert_tone);
        // The saved state is set before the listener is attached, so restoring it does not write
        // it back; a missing key reads as true.
        mSetAlertTone.setChecked(preferences.getBoolean("alert_tone", true));
        mSetAlertTone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously on the UI thread and returns only once the value is
                // stored.
                preferences.edit().putBoolean("alert_tone", isChecked).commit();
            }
        });
    }
}
