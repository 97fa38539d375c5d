/*
 * Tests the withdrawal screen's bank cards. A test reaches the add-card screen from the shop home
 * through the card-switching list, fills in the form, asks for an SMS code and saves. addCard
 * keeps the withdrawal and switch-card activities in fields so the tests can check them
 * afterwards. requestCode reads the code from the SMSSDK log tag instead of a real message. The
 * tests check that the form is validated field by field in a fixed order and that no request
 * reaches the backend.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.smssdk.SMSSDK;

public class BankCardTest extends AppTestSupport {

    /**
     * The form inputs in the order the save button checks them, matched by index with the values
     * and expected messages in the tests.
     */
    private static final int[] FIELDS = {R.id.et_user_bank_name, R.id.et_bank_card_nums,
            R.id.et_bank_card_user_name, R.id.et_phone_nums, R.id.et_mob_code};

    private Activity tiXian;
    private ListView cards;

    /** Withdrawal from the shop home, its card row to switch cards, the footer button to add one. */
    private Activity addCard() throws Exception {
        tiXian = ShoppingManagerTest.fromShopHome(this, R.id.rl_shopping_manager_finance_order);
        click(tiXian, R.id.rl_bank_nums_list);
        Activity switchCard = next(tiXian);
        cards = switchCard.findViewById(R.id.lv_bank_card__nums_list);
        // The last adapter position is the footer row that holds the add button, so card rows take
        // positions 0 to count minus 2.
        int footer = cards.getAdapter().getCount() - 1;
        click(cards.getAdapter().getView(footer, null, cards).findViewById(R.id.btn_add_ti_xian_nums));
        // Screens of earlier tests are never destroyed: only this test's screen may hear SMS results.
        SMSSDK.unregisterAllEventHandler();
        return next(switchCard);
    }

    /**
     * setText bypasses the keyboard, so the screen sees each value exactly as given, blanks
     * included.
     */
    private static void type(Activity add, int field, String value) {
        ((EditText) add.findViewById(field)).setText(value);
    }

    /** Asks for a code and returns the one the SMS stand-in logged. */
    private String requestCode(Activity add) {
        click(add, R.id.tv_collect_mob_code);
        // Idles the main looper so the send result is shown as a toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码已经发送", toast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String message = logs.get(logs.size() - 1).msg;
        // Takes the last four characters of the latest SMSSDK log line as the code, so this
        // expects a four-character code at the end of the message.
        return message.substring(message.length() - 4);
    }

    @Test
    public void withdrawalSwitchCardAndAddCardWithSmsCode() throws Exception {
        Activity add = addCard();
        // With cards present, the withdrawal screen hides the add-account row and shows the
        // chosen-card layout.
        assertEquals(View.GONE, tiXian.findViewById(R.id.rl_add_account).getVisibility());
        assertEquals(View.VISIBLE, tiXian.findViewById(R.id.ll_layout_already_add).getVisibility());
        // Six adapter entries counting the footer, meaning five cards; the loop checks the first
        // two against their index suffix.
        assertEquals(6, cards.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = cards.getAdapter().getView(i, null, cards);
            assertEquals("***银行" + i, text(row, R.id.tv_item_bank_name));
            assertEquals("王小明" + i, text(row, R.id.tv_item_bank_user));
            assertEquals("123456*****" + i, text(row, R.id.tv_item_bank_card_nums));
        }
        String[] values = {"工商银行", "6222000011112222", "王小明", "13800000000"};
        for (int i = 0; i < values.length; i++) {
            type(add, FIELDS[i], values[i]);
        }
        type(add, R.id.et_mob_code, requestCode(add));
        // Counts toasts before saving, so the check below shows that a fully valid save raised no
        // new toast.
        int toasts = ShadowToast.shownToastCount();
        click(add, R.id.btn_add_bank_nums_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The add screen stays open after a valid save.
        assertFalse(add.isFinishing());
        // No request was recorded during the whole test, so neither reaching these screens nor
        // saving calls the backend.
        assertEquals(0, backend.requests().size());
    }

    @Test
    public void saveChecksFieldsInOrderAndRejectsWrongCode() throws Exception {
        Activity add = addCard();
        // Asking for a code with an empty phone field is refused with its own toast before any
        // save is tried.
        click(add, R.id.tv_collect_mob_code);
        assertEquals("手机号码不能为空", toast());
        String[] messages = {"开户行不能为空！", "账号不能为空！", "开户人姓名不能为空！", "手机号不能为空！", "验证码不能为空！"};
        String[] values = {"工商银行", "6222000011112222", "王小明", "13800000000", "0000"};
        // Two spaces in the first field still count as empty, so the check trims before testing.
        type(add, FIELDS[0], "  ");
        // Each pass clicks save while field i and the later fields are still empty, expects the
        // message for field i, then fills it; this proves the checks run in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++) {
            click(add, R.id.btn_add_bank_nums_save);
            assertEquals(messages[i], toast());
            type(add, FIELDS[i], values[i]);
        }
        // A code is sent, but the form still holds the 0000 typed in the loop, which the save must
        // reject.
        requestCode(add);
        click(add, R.id.btn_add_bank_nums_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误，请检查", toast());
    }
}
