/*
 * Tests the add-product form, opened from the user's own shop. A picture picked from the gallery
 * plus the four text fields create one listed product on the backend and close the form. A missing
 * picture or a blank field shows a toast and sends nothing. Two static helpers here are reused by
 * other tests: one writes a small JPEG, the other goes through the picture chooser's gallery
 * option and delivers its result.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class GoodsCommitTest extends AppTestSupport {

    /** A small real JPEG, as a gallery or a crop screen would write it. */
    static void jpeg(OutputStream out) throws Exception {
        // ImageIO encodes a 48x48 RGB image, all black because its pixels are never set, so the
        // app decodes a real JPEG rather than empty bytes.
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        // The stream is closed here, so callers hand in a fresh stream and must not use it
        // afterwards.
        out.close();
    }

    /** Taps the picture entry, chooses the gallery and returns the picture it picks. */
    static Intent pickFromGallery(Activity activity, int entry) throws Exception {
        activity.findViewById(entry).performClick();
        // Item 0 of the latest dialog is taken as the gallery option; the ACTION_PICK check below
        // fails if the item order changes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The pick request is read before its result is faked, so receiveResult can be matched to
        // that same intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file is written before the result is delivered, because the app may read it while
        // handling that result.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        jpeg(Files.newOutputStream(photo.toPath()));
        Intent picked = new Intent().setData(Uri.fromFile(photo));
        // RESULT_OK with the file uri as data stands in for the gallery's answer; the same intent
        // is returned so callers can compare its uri with later requests, such as the crop.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        return picked;
    }

    private Activity open() throws Exception {
        company("R100", "甲公司", "secret1");
        loggedInAs("R100");
        // The shared helper opens the user's shop; its add button then leads to the form, which
        // next returns.
        Activity shop = ShopManagerTest.myShop(this);
        click(shop, R.id.btn_manager_add_id);
        return next(shop);
    }

    private static void type(Activity activity, String name, String price, String count, String freight) {
        ((EditText) activity.findViewById(R.id.edit_goods_commit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_goods_commit_price)).setText(price);
        ((EditText) activity.findViewById(R.id.edit_goods_commit_stock_nums)).setText(count);
        ((EditText) activity.findViewById(R.id.edit_goods_commit_tranist_price)).setText(freight);
    }

    @Test
    public void addsListedProductAndCloses() throws Exception {
        Activity commit = open();
        pickFromGallery(commit, R.id.tv_goods_commit_pic);
        type(commit, "新茶", "88", "20", "6");
        click(commit, R.id.btn_goods_commit);
        // Success is awaited through isFinishing because the save goes over the network before the
        // form closes.
        await(commit::isFinishing);
        assertEquals("商品添加成功", toast());
        // The request carries the logged-in register as company_register.
        assertEquals("R100", lastRequest("product200010.json").get("company_register").getAsString());
        assertEquals(1, backend.products("R100").size());
        JsonObject stored = backend.products("R100").get(0);
        assertEquals("新茶", stored.get("product_name").getAsString());
        assertEquals("88", stored.get("price").getAsString());
        assertEquals("20", stored.get("count").getAsString());
        assertEquals("6", stored.get("freight").getAsString());
        // A new product is stored as listed (status 1) with zero monthly sales, values the form
        // never asks for.
        assertEquals("1", stored.get("product_status").getAsString());
        assertEquals("0", stored.get("month_sales").getAsString());
        // The stored picture name must resolve to an uploaded picture on the backend.
        assertNotNull(backend.picture(stored.get("product_picture").getAsString()));
    }

    @Test
    public void missingPictureOrFieldSendsNothing() throws Exception {
        Activity commit = open();
        type(commit, "新茶", "88", "20", "6");
        // Without a picture the check fails even though all four fields are filled.
        click(commit, R.id.btn_goods_commit);
        assertEquals("有数据为空，请检查！", toast());
        pickFromGallery(commit, R.id.tv_goods_commit_pic);
        // A single space in the stock field is rejected too, so the value counts as empty after
        // trimming.
        type(commit, "新茶", "88", " ", "6");
        click(commit, R.id.btn_goods_commit);
        // Two toasts in all, one for each rejected tap.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("有数据为空，请检查！", toast());
        // settle lets any background send run before the count, so a count of zero means nothing
        // was sent.
        settle();
        assertEquals(0, requestCount("product200010.json"));
        assertFalse(commit.isFinishing());
    }
}
