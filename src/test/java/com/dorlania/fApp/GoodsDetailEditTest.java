/*
 * Tests the edit form for an existing product, opened from a row's edit link in the shop's product
 * tab after ShopManagerTest seeds the data. A save sends product200020 with the product's id and
 * the changed fields. A new picture goes through the gallery, then a crop, then an upload. A crop
 * that is cancelled keeps the old picture and leaves product_picture out of the request. The
 * commit-and-new button saves and clears the form, and the next commit adds a separate product. A
 * save made offline still shows the network-failure toast.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class GoodsDetailEditTest extends AppTestSupport {

    @Test
    public void editsFieldsAndPictureAndSaves() throws Exception {
        ShopManagerTest.seed(this);
        Activity shop = ShopManagerTest.myShop(this);
        ListView list = ShopManagerTest.productTab(this, shop);
        click(ShopManagerTest.row(list, 0).findViewById(R.id.tv_item_goods_edit));
        Activity edit = next(shop);
        EditText name = edit.findViewById(R.id.edit_goods_detail_edit_name);
        EditText price = edit.findViewById(R.id.edit_goods_detail_edit_price);
        assertEquals("商品1", name.getText().toString());
        // The seeded first product has the price 12.5, which the form shows unchanged.
        assertEquals("12.5", price.getText().toString());
        name.setText("新商品");
        price.setText("20");
        ((EditText) edit.findViewById(R.id.edit_goods_detail_edit_stock_nums)).setText("7");
        ((EditText) edit.findViewById(R.id.edit_goods_detail_edit_tranist_price)).setText("0");

        ImageView image = edit.findViewById(R.id.iv_goods_detail_edit_img);
        Drawable before = image.getDrawable();
        Intent picked = GoodsCommitTest.pickFromGallery(edit, R.id.iv_goods_detail_edit_img);
        // After a gallery pick the edit screen starts a crop of the picked uri, granting write
        // permission because the crop screen writes into the output uri the app supplies.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked.getData(), crop.getData());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // This is the FileProvider uri the app expects the cropped picture behind.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen writes the file behind the app's FileProvider uri (root "external").
        GoodsCommitTest.jpeg(Files.newOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external/".length())).toPath()));
        // The crop result carries no data; the app reads the file it named, and the image view
        // must then show a different drawable.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertNotSame(before, image.getDrawable());

        click(edit, R.id.btn_goods_detail_edit_commit);
        // The form closes at the tap, before the save is answered, so the success toast is awaited
        // after the screen has finished.
        assertTrue(edit.isFinishing());
        await(() -> "修改成功".equals(toast()));
        String id = backend.products("R100").get(0).get("product_id").getAsString();
        // The request's product_id must match the id stored for the first product.
        assertEquals(id, lastRequest("product200020.json").get("product_id").getAsString());
        JsonObject stored = backend.products("R100").get(0);
        assertEquals("新商品", stored.get("product_name").getAsString());
        assertEquals("20", stored.get("price").getAsString());
        assertEquals("7", stored.get("count").getAsString());
        assertEquals("0", stored.get("freight").getAsString());
        assertNotNull(backend.picture(stored.get("product_picture").getAsString()));

        // A field-only edit of another product leaves its own picture alone.
        click(ShopManagerTest.row(list, 1).findViewById(R.id.tv_item_goods_edit));
        Activity again = next(shop);
        assertEquals("商品2", ((EditText) again.findViewById(R.id.edit_goods_detail_edit_name)).getText().toString());
        String picture = backend.products("R100").get(1).get("product_picture").getAsString();
        // The gallery pick succeeds but the crop is cancelled with no data, so no new picture is
        // attached.
        GoodsCommitTest.pickFromGallery(again, R.id.iv_goods_detail_edit_img);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((EditText) again.findViewById(R.id.edit_goods_detail_edit_price)).setText("30");
        click(again, R.id.btn_goods_detail_edit_commit);
        await(() -> "30".equals(backend.products("R100").get(1).get("price").getAsString()));
        // Without a finished crop the request omits product_picture entirely, and the backend
        // keeps the stored name.
        assertFalse(lastRequest("product200020.json").has("product_picture"));
        assertEquals(picture, backend.products("R100").get(1).get("product_picture").getAsString());
    }

    @Test
    public void commitAndNewClearsTheFormForTheNextProduct() throws Exception {
        // The seeded data leaves six products for R100, so one added product brings the count to
        // seven.
        ShopManagerTest.seed(this);
        Activity shop = ShopManagerTest.myShop(this);
        click(ShopManagerTest.row(ShopManagerTest.productTab(this, shop), 0).findViewById(R.id.tv_item_goods_edit));
        Activity edit = next(shop);
        EditText name = edit.findViewById(R.id.edit_goods_detail_edit_name);
        name.setText("新商品");
        // Commit-and-new keeps the screen open; after the success toast the name field must be
        // empty.
        click(edit, R.id.btn_goods_detail_edit_commit_new_goods);
        await(() -> "修改成功".equals(toast()));
        assertEquals("", name.getText().toString());
        name.setText("下一个");
        ((EditText) edit.findViewById(R.id.edit_goods_detail_edit_price)).setText("9");
        ((EditText) edit.findViewById(R.id.edit_goods_detail_edit_stock_nums)).setText("4");
        ((EditText) edit.findViewById(R.id.edit_goods_detail_edit_tranist_price)).setText("1");
        // Since the form was cleared, this commit adds a product instead of editing product 0, and
        // the new one is stored last, at index 6.
        click(edit, R.id.btn_goods_detail_edit_commit);
        await(() -> backend.products("R100").size() == 7);
        assertEquals("新商品", backend.products("R100").get(0).get("product_name").getAsString());
        assertEquals("下一个", backend.products("R100").get(6).get("product_name").getAsString());

        // A save that cannot be sent says so, though the screen has closed.
        click(ShopManagerTest.row(shop.findViewById(R.id.lv_manager_list_id), 1).findViewById(R.id.tv_item_goods_edit));
        Activity again = next(shop);
        // offline comes after the form has loaded, so only the save itself is cut off.
        offline();
        click(again, R.id.btn_goods_detail_edit_commit);
        await(() -> "网络连接失败！".equals(toast()));
    }
}
