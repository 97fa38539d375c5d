/*
 * Goes from a company's detail screen to its product list and into one product's detail. The
 * detail request carries the product id, and the screen shows the price and the seller. The
 * quantity stepper hides its minus button and its count at zero. The chat button starts a
 * one-to-one chat with the seller's register, and that register is the chat title.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorlania.fApp.activity.CompanyDetailActivity;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductDetailTest extends AppTestSupport {

    @Test
    public void quantityNeverBelowZeroAndChatOpensSeller() throws Exception {
        company("R1", "甲公司", "secret1");
        // product returns the new product's id, which the detail request must send back.
        String id = product("R1", "茶叶", "10");
        // the company detail as search and the company list open it
        Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class,
                new Intent().putExtra("register", "R1")).setup().get();
        // Waits for the detail layout to be in place before tapping its product tab.
        await(() -> detail.findViewById(R.id.tv_company_name) != null);
        click(detail, R.id.tv_company_detail_product);
        await(() -> rows(detail, R.id.lv_company_product_list_id) == 1);
        tap(detail.findViewById(R.id.lv_company_product_list_id), 0);
        Activity product = next(detail);
        await(() -> "茶叶".equals(text(product, R.id.tv_company_product_detail_name)));
        assertEquals(id, lastRequest("search300030.json").get("product_id").getAsString());
        // The price is shown with a yuan sign in front.
        assertEquals("￥12.5", text(product, R.id.tv_company_product_detail_price));
        assertEquals("甲公司", text(product, R.id.tv_company_product_detail_intent_company));
        View minus = product.findViewById(R.id.tv_company_product_detail_minus);
        View nums = product.findViewById(R.id.tv_company_product_detail_nums);
        // At a count of zero the minus button is hidden; two taps on plus bring the count to 2 and
        // show it.
        assertEquals(View.GONE, minus.getVisibility());
        click(product, R.id.tv_company_product_detail_plus);
        click(product, R.id.tv_company_product_detail_plus);
        assertEquals("2", text(product, R.id.tv_company_product_detail_nums));
        assertEquals(View.VISIBLE, minus.getVisibility());
        click(minus);
        // Two taps on minus bring 2 back to 0, which hides both minus and the count again.
        click(minus);
        assertEquals("0", text(product, R.id.tv_company_product_detail_nums));
        assertEquals(View.GONE, minus.getVisibility());
        assertEquals(View.GONE, nums.getVisibility());
        click(product, R.id.tv_company_product_detail_chat_seller);
        // peek leaves the intent queued, so next can still pick up the chat screen below.
        Intent chat = shadowOf(product).peekNextStartedActivity();
        assertEquals("R1", chat.getStringExtra("userId"));
        // The chat type travels as a serializable enum extra.
        assertEquals(EMMessage.ChatType.Chat, chat.getSerializableExtra("chatType"));
        assertEquals("R1", text(next(product), R.id.tv_chat_title));
    }
}
