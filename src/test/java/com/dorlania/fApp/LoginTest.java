/*
 * Tests the login screen. A registered company with the right password reaches the main screen and
 * is stored both in the local company database and in the login preferences. A wrong password
 * shows the backend's message and keeps the screen open. An empty register or a blank password is
 * rejected before any request is made. A saved login skips the form.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import com.dorlania.fApp.activity.LoginActivity;
import com.dorlania.fApp.activity.MainActivity;
import com.dorlania.fApp.utils.DbSqlOpen;

import org.junit.Test;

public class LoginTest extends AppTestSupport {

    /**
     * Starts a fresh login screen on each call, fills both fields and taps commit; the caller
     * checks the outcome.
     */
    private LoginActivity typed(String register, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_register)).setText(register);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        click(login, R.id.btn_login_commit);
        return login;
    }

    @Test
    public void registeredCompanyLogsInToMain() throws Exception {
        company("R100", "甲公司", "secret1");
        LoginActivity login = typed("R100", "secret1");
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Opens the database under the same name and version the app uses and reads the last
        // COMPANYDATA row, which must be the company that just logged in.
        Cursor cursor = new DbSqlOpen(login, "CompanyData.db", null, 1).getReadableDatabase()
                .query("COMPANYDATA", null, null, null, null, null, null);
        assertTrue(cursor.moveToLast());
        assertEquals("R100", cursor.getString(cursor.getColumnIndex("register")));
        // The register is also kept in the private (mode 0) preferences file named login.
        assertEquals("R100", login.getSharedPreferences("login", 0).getString("register", ""));
    }

    @Test
    public void wrongPasswordShowsBackendMessage() {
        company("R100", "甲公司", "secret1");
        LoginActivity login = typed("R100", "wrong12");
        await(() -> "密码错误".equals(toast()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyFieldsSendNothing() {
        typed("", "secret1");
        assertEquals("执照注册号不能为空！", toast());
        // A password of one space counts as empty, so it is checked after trimming.
        typed("R100", " ");
        assertEquals("密码不能为空！", toast());
        settle();
        // Neither attempt sends any request to the backend.
        assertEquals(0, backend.requests().size());
    }

    @Test
    public void savedAccountOpensMainAtOnce() {
        loggedInAs("R100");
        Activity login = start(LoginActivity.class);
        // The check runs during start, so the screen is already finishing when start returns.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
