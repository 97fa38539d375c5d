/*
 * Drives the company list, reached from the shop-manager tab, against a test backend holding six
 * companies. The first request fills five rows. An idle scroll to the last row asks for page 2. A
 * scroll after the last page only shows a toast and sends nothing. A tap on a row requests that
 * company's details. A second test destroys the screen while a page is still loading and only has
 * to run to the end without error.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorlania.fApp.activity.CompanyShoppingActivity;
import com.dorlania.fApp.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CompanyShoppingTest extends AppTestSupport {

    @Test
    public void allCompaniesPageByFiveAndOpenOne() throws Exception {
        // Six companies with five rows per page give exactly two pages: companies 1 to 5, then
        // company 6.
        for (int i = 1; i <= 6; i++) {
            company("R" + i, "公司" + i, "secret1");
        }
        loggedInAs("R0");
        Activity main = next(start(LoginActivity.class));
        click(main, R.id.ll_main_bottom_manager_id);
        settle();
        click(main, R.id.rl_company_shopping);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyShoppingActivity.class.getName(), intent.getComponent().getClassName());
        // destroyed at the end: the page counter is static and reset only by onDestroy
        ActivityController<CompanyShoppingActivity> controller =
                Robolectric.buildActivity(CompanyShoppingActivity.class, intent).setup();
        try {
            Activity shopping = controller.get();
            // The first page is in once the list shows its five rows.
            await(() -> rows(shopping, R.id.lv_company_shopping_list) == 5);
            ListView list = shopping.findViewById(R.id.lv_company_shopping_list);
            View row = laidOut(list).getChildAt(1);
            assertEquals("公司2", text(row, R.id.tv_company_name));
            assertEquals("贸易", text(row, R.id.tv_company_class));
            // next page only on an idle scroll with the last row shown, none after the last page
            scroll(list, false);
            settle();
            assertEquals(1, requestCount("bus100060.json"));
            // resting at the bottom again while page 2 is on its way asks for nothing more
            scroll(list, true);
            scroll(list, true);
            // Page 2 appends its single row to the five already shown, so the adapter reaches six
            // rather than being replaced by one.
            await(() -> list.getAdapter().getCount() == 6);
            // The page number is sent as a string, and the second request asks for page 2.
            assertEquals("2", lastRequest("bus100060.json").get("page").getAsString());
            assertEquals("公司6", text(laidOut(list).getChildAt(5), R.id.tv_company_name));
            // A further scroll after page 2 sends nothing: the count stays at two and the
            // no-more-data toast is shown instead.
            scroll(list, true);
            settle();
            assertEquals(2, requestCount("bus100060.json"));
            assertEquals("没有更多数据啦...", toast());
            // Row 5 is the sixth company, so its register R6 is what the details request must
            // send.
            tap(list, 5);
            next(shopping);
            await(() -> requestCount("bus100050.json") == 1);
            assertEquals("R6", lastRequest("bus100050.json").get("register").getAsString());
        } finally {
            // This runs even when an assertion fails, so the static page counter is reset before
            // the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void closedWhilePageIsOnItsWay() throws Exception {
        for (int i = 1; i <= 6; i++) {
            company("R" + i, "公司" + i, "secret1");
        }
        // Built directly, with no intent extras and no login, so the list starts with only its own
        // first request.
        ActivityController<CompanyShoppingActivity> controller =
                Robolectric.buildActivity(CompanyShoppingActivity.class).setup();
        try {
            Activity shopping = controller.get();
            await(() -> rows(shopping, R.id.lv_company_shopping_list) == 5);
            scroll(shopping.findViewById(R.id.lv_company_shopping_list), true);
            // Destroyed right after the scroll, while the page-2 request is still outstanding.
            controller.pause().stop().destroy();
            // Waiting for the second request and then settling lets its late response reach the
            // destroyed screen; the test passes if that delivery raises nothing.
            await(() -> requestCount("bus100060.json") == 2);
            settle();
        } finally {
            // Destroy runs here only when the body stopped before its own destroy, so the screen
            // is torn down once either way.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
