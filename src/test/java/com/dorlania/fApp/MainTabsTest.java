/*
 * Checks the four bottom tabs of the main screen. Tapping a tab puts its fragment into the shared
 * container and colours its label and icon as selected, while the other three keep the unselected
 * look. The five arrays are indexed by tab, so their orders must match.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlania.fApp.activity.LoginActivity;
import com.dorlania.fApp.fragment.CompanyServiceFragment;
import com.dorlania.fApp.fragment.FriendsChatFragment;
import com.dorlania.fApp.fragment.MineFragment;
import com.dorlania.fApp.fragment.ShoppingManagerFragment;

import org.junit.Test;

public class MainTabsTest extends AppTestSupport {

    private static final int[] TABS = {R.id.ll_main_bottom_orders_id, R.id.rl_main_bottom_chat_id,
            R.id.ll_main_bottom_manager_id, R.id.ll_main_bottom_mine_id};
    private static final int[] LABELS = {R.id.tv_main_orders_id, R.id.tv_main_mess_id, R.id.tv_main_manager_id,
            R.id.tv_main_mine_id};
    private static final int[] ICONS = {R.id.iv_main_my_order, R.id.iv_main_chat, R.id.iv_main_shop_manager,
            R.id.iv_main_mine};
    /**
     * Each row holds the unselected drawable at index 0 and the selected one at index 1, so a row
     * is indexed by whether its tab is selected.
     */
    private static final int[][] ICON_RES = {{R.drawable.main_my_order_, R.drawable.main_my_order},
            {R.drawable.main_chat_, R.drawable.main_chat},
            {R.drawable.main_shop_manager_, R.drawable.main_shop_manager},
            {R.drawable.main_mine_, R.drawable.main_mine}};
    private static final Class<?>[] FRAGMENTS = {CompanyServiceFragment.class, FriendsChatFragment.class,
            ShoppingManagerFragment.class, MineFragment.class};

    private static void assertTab(Activity main, int selected) {
        // Every tab swaps the fragment inside the one container rl_conversationfragment_id, so
        // only the fragment's class is compared.
        assertEquals(FRAGMENTS[selected],
                main.getFragmentManager().findFragmentById(R.id.rl_conversationfragment_id).getClass());
        // Selected labels use login_bar_background and the others main_bottom_text.
        int on = main.getResources().getColor(R.color.login_bar_background);
        int off = main.getResources().getColor(R.color.main_bottom_text);
        for (int i = 0; i < 4; i++) {
            assertEquals("label " + i, i == selected ? on : off,
                    ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
            // getCreatedFromResId gives the resource the icon was set from; with tab 2 selected,
            // icon 2 expects main_shop_manager and icon 0 expects main_my_order_.
            assertEquals("icon " + i, ICON_RES[i][i == selected ? 1 : 0],
                    shadowOf(((ImageView) main.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void eachTabShowsItsFragmentAndColoursItsLabelAndIcon() throws Exception {
        company("R100", "甲公司", "secret1");
        loggedInAs("R100");
        Activity main = next(start(LoginActivity.class));
        settle();
        // Tab 0 is selected on start, before any tap.
        assertTab(main, 0);
        // The order 1, 2, 3, then back to 0 also checks a return to the first tab after the
        // others.
        for (int tab : new int[]{1, 2, 3, 0}) {
            click(main, TABS[tab]);
            settle();
            assertTab(main, tab);
        }
    }
}
