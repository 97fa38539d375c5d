/*
 * Checks the company-service tab of the main screen for a logged-in account. The search entry must
 * start the company search screen. Each of the twelve other entries must start the wait screen,
 * which shows the placeholder text as its first child, and no further screen may be queued after
 * it.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.fApp.activity.LoginActivity;
import com.dorlania.fApp.activity.SearchCompanyActivity;
import com.dorlania.fApp.activity.WaitEmpolderActivity;

import org.junit.Test;

public class CompanyServiceTest extends AppTestSupport {

    @Test
    public void searchEntryOpensSearchAndTheOtherTwelveOpenWaitScreen() throws Exception {
        // A saved login makes the login screen hand over to the main screen, and next picks that
        // screen up.
        loggedInAs("R100");
        Activity main = next(start(LoginActivity.class));
        click(main, R.id.tv_company_service_search_company);
        assertTrue(next(main) instanceof SearchCompanyActivity);
        int[] entries = {R.id.rl_company_service_bidding, R.id.rl_company_service_building_test,
                R.id.rl_company_service_door_energy_log, R.id.rl_company_service_green_building_log,
                R.id.rl_company_service_environment_assess, R.id.rl_company_service_credit,
                R.id.rl_company_service_official_qualification, R.id.rl_company_service_industry_qualification,
                R.id.rl_company_service_talent_training, R.id.rl_company_service_patent_application,
                R.id.rl_company_service_other_applications, R.id.rl_company_service_financial_investment};
        for (int entry : entries) {
            click(main, entry);
            Activity wait = next(main);
            assertTrue(wait instanceof WaitEmpolderActivity);
            // The placeholder is read as the first child of the root view set into the content
            // frame, so reordering that layout's children breaks the check.
            ViewGroup root = (ViewGroup) ((ViewGroup) wait.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("敬请期待", ((TextView) root.getChildAt(0)).getText().toString());
            // Once next has taken the wait screen, the queue of started activities must be empty,
            // so each tap starts exactly one screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
