/*
 * Tests the mine tab after a real login. The tab shows the company's profile, opens the store
 * information screen, and opens the settings screen, whose alert-tone switch starts on and stays
 * off once turned off. Logout sends the register to the backend, empties the login preferences,
 * signs out of the chat client and closes the main screen.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Switch;

import com.dorlania.fApp.activity.LoginActivity;
import com.dorlania.fApp.activity.SetActivity;
import com.dorlania.fApp.activity.StoreInformmationActivity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;

public class MineTest extends AppTestSupport {

    /** Logs in through the login screen and opens the mine tab once the profile has arrived. */
    private Activity mineTab() throws Exception {
        company("R100", "甲公司", "secret1");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_register)).setText("R100");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        click(login, R.id.btn_login_commit);
        // The login must finish before offline, so only later calls meet the cut-off plain HTTP.
        await(login::isFinishing);
        // Plain HTTP now reaches nothing (pooled connections dropped): the profile and the logout
        // must go through the TLS tunnel.
        offline();
        Activity main = next(login);
        click(main, R.id.ll_main_bottom_mine_id);
        // The company name appearing shows the profile request has completed; the other fields are
        // read after it.
        await(() -> "甲公司".equals(text(main, R.id.tv_company_name)));
        return main;
    }

    @Test
    public void showsProfileAndOpensStoreInfoAndKeptAlertTone() throws Exception {
        Activity main = mineTab();
        assertEquals("张三", text(main, R.id.tv_mine_company_leagl));
        // The register line shows the company's member value from the backend, not the login
        // register.
        assertEquals(backend.company("R100").get("member").getAsString(), text(main, R.id.tv_mine_company_register));
        assertEquals("R100", lastRequest("bus100040.json").get("register").getAsString());
        click(main, R.id.tv_mine_store_information);
        assertTrue(next(main) instanceof StoreInformmationActivity);
        // Settings is opened twice so the test can check that the switch state carries over to a
        // new settings screen.
        click(main, R.id.tv_mine_warning_tone);
        Switch tone = next(main).findViewById(R.id.sw_set_alert_tone);
        assertTrue(tone.isChecked());
        // performClick turns the switch off, and the next settings screen must start with it off.
        tone.performClick();
        click(main, R.id.tv_mine_warning_tone);
        Activity again = next(main);
        assertTrue(again instanceof SetActivity);
        assertFalse(((Switch) again.findViewById(R.id.sw_set_alert_tone)).isChecked());
    }

    @Test
    public void logoutClearsLoginAndChatAndFinishes() throws Exception {
        Activity main = mineTab();
        // Logging in also signs the register in to the chat client, which logout must clear.
        assertEquals("R100", EMClient.getInstance().getCurrentUser());
        click(main, R.id.tv_login_out);
        await(main::isFinishing);
        assertEquals("R100", lastRequest("login400030.json").get("register").getAsString());
        // getAll is empty, so every key of the login preferences is removed, not just the
        // register.
        assertTrue(main.getSharedPreferences("login", 0).getAll().isEmpty());
        assertNull(EMClient.getInstance().getCurrentUser());
    }
}
