/*
 * Screen that only shows the activity_wait_empolder layout, with no logic of its own.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorlania.fApp.R;

public class WaitEmpolderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_empolder);
    }
}
