/*
 * Tests the shop home tab of the main screen. Both today counters read zero, each of the four
 * entries opens its own screen, and the bill list shows its rows, all without a single backend
 * request. fromShopHome is the shared route that other tests use to reach an entry's screen.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorlania.fApp.activity.BillActivity;
import com.dorlania.fApp.activity.CompanyShoppingActivity;
import com.dorlania.fApp.activity.MainActivity;
import com.dorlania.fApp.activity.ShopManagerActivity;
import com.dorlania.fApp.activity.TiXianActivity;

import org.junit.Test;

public class ShoppingManagerTest extends AppTestSupport {

    /** MainActivity's shop tab (2), then the entry with the given id; returns the screen it opened. */
    static Activity fromShopHome(AppTestSupport test, int entry) throws Exception {
        MainActivity main = test.start(MainActivity.class);
        test.click(main, R.id.ll_main_bottom_manager_id);
        // The tab switch runs on the main looper. Idling it lets the shop home views exist before
        // the entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        test.click(main, entry);
        return test.next(main);
    }

    @Test
    public void shopHomeShowsZeroTodayAndOpensItsEntries() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_main_bottom_manager_id);
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        assertEquals("0", text(root, R.id.tv_shopping_manager_collect_today));
        assertEquals("0", text(root, R.id.tv_shopping_manager_order_today));
        int[] entries = {R.id.rl_shopping_manager_manager, R.id.rl_company_shopping,
                R.id.rl_shopping_manager_finance_order, R.id.rl_shopping_manager_run_data};
        Class<?>[] screens = {ShopManagerActivity.class, CompanyShoppingActivity.class,
                TiXianActivity.class, BillActivity.class};
        // Entries and screens are paired by index. getNextStartedActivity takes each intent off
        // the queue, so every entry has to start its own activity.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(0, backend.requests().size());
    }

    @Test
    public void billListShowsItsRows() throws Exception {
        Activity bill = fromShopHome(this, R.id.rl_shopping_manager_run_data);
        ListView list = bill.findViewById(R.id.lv_bill_id);
        // There are five rows, but only the first two are checked. Each text ends with its index,
        // so row 1 shows +/-201 and 2012.01.231.
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("入账/出账" + i, text(row, R.id.tv_incom_or_pay));
            assertEquals("+/-20" + i, text(row, R.id.tv_incom_or_pay_nums));
            assertEquals("2012.01.23" + i, text(row, R.id.tv_incom_or_pay_time));
            assertEquals("账户:12345" + i, text(row, R.id.tv_incom_or_pay_id));
        }
        // The rows need no request, since the backend log stays empty.
        assertEquals(0, backend.requests().size());
    }
}
