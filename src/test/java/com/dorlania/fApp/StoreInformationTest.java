/*
 * Tests the store-information screen reached from the mine tab. It shows the stored introduction,
 * address, phone and register code. The introduction is edited on its own screen, and the picture
 * is replaced by a gallery pick followed by a crop. Tapping back saves everything to the backend.
 * The screen closes only after the save is accepted, and a company with no stored record leaves
 * the name blank.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlania.fApp.activity.CompanyIntroductionActivity;
import com.dorlania.fApp.activity.LoginActivity;
import com.dorlania.fApp.activity.StoreInformmationActivity;
import com.dorlania.fApp.utils.SaveBitmap;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class StoreInformationTest extends AppTestSupport {

    /** Seeds the company with stored details, logs in and opens the screen from the mine tab. */
    private StoreInformmationActivity openStoreInfo() throws Exception {
        company("R100", "甲公司", "secret1");
        JsonObject details = new JsonObject();
        details.addProperty("register", "R100");
        details.addProperty("introduction", "老简介");
        details.addProperty("address", "上海路1号");
        details.addProperty("telephone", "021-1234");
        backend.call("bus100010.json", details);
        loggedInAs("R100");
        Activity main = next(start(LoginActivity.class));
        click(main, R.id.ll_main_bottom_mine_id);
        // Idling the main looper shows the mine tab before its entry is clicked.
        shadowOf(main.getMainLooper()).idle();
        click(main, R.id.tv_mine_store_information);
        StoreInformmationActivity store = (StoreInformmationActivity) next(main);
        // The company name is filled only after the details download, so waiting for it means the
        // values read next are the loaded ones.
        await(() -> "甲公司".equals(text(store, R.id.tv_company_name)));
        return store;
    }

    private static void writePicture(OutputStream out) throws Exception {
        // Closing the stream here makes sure the file is complete before the screen reads it.
        try (OutputStream o = out) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void editsIntroductionAddressPhoneAndPictureAndSavesOnBack() throws Exception {
        StoreInformmationActivity store = openStoreInfo();
        assertEquals("老简介", text(store, R.id.tv_company_introduction));
        assertEquals("上海路1号", text(store, R.id.et_company_address_edit));
        assertEquals("021-1234", text(store, R.id.et_company_phone_edit));
        assertEquals("R100", text(store, R.id.tv_company_register));

        click(store, R.id.rl_company_introduction);
        CompanyIntroductionActivity intro = (CompanyIntroductionActivity) next(store);
        ((EditText) intro.findViewById(R.id.et_company_introduction)).setText("  新的简介  ");
        click(intro, R.id.tv_company_introduction_save);
        assertTrue(intro.isFinishing());
        // Code 4 and the result intent are handed back by hand, as Robolectric does not pass them
        // between the activities.
        assertEquals(4, shadowOf(intro).getResultCode());
        shadowOf(store).receiveResult(new Intent(store, CompanyIntroductionActivity.class), 4,
                shadowOf(intro).getResultIntent());
        assertEquals("新的简介", text(store, R.id.tv_company_introduction));

        ImageView picture = store.findViewById(R.id.iv_company_pic);
        // Until a picture is chosen, the image comes from the default drawable resource.
        assertEquals(R.drawable.moren, shadowOf(picture.getDrawable()).getCreatedFromResId());
        click(store, R.id.rl_company_pic_edit);
        // The first item of the choice dialog is the gallery, which starts a pick request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File gallery = new File(SaveBitmap.isExistsFilePath(), "gallery.png");
        writePicture(new FileOutputStream(gallery));
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        // The pick result must lead straight to a crop request on the same uri, granting the crop
        // app write access.
        ShadowActivity.IntentForResult crop = shadowOf(store).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(gallery), crop.intent.getData());
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The crop app writes the file that the FileProvider uri names under external storage.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Removing the leading "/external" turns an output path such as /external/x.png into x.png
        // under the external storage directory.
        writePicture(new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external".length()))));
        // The crop reply carries nothing, so the screen has to load the picture from the output
        // file it named.
        shadowOf(store).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertNotEquals(R.drawable.moren, shadowOf(picture.getDrawable()).getCreatedFromResId());

        ((EditText) store.findViewById(R.id.et_company_address_edit)).setText("南京路2号");
        ((EditText) store.findViewById(R.id.et_company_phone_edit)).setText("021-5678");
        click(store, R.id.rl_store_infrommation_back);
        // Saving goes over the network, and the screen finishes only after the reply.
        await(store::isFinishing);
        assertEquals("保存成功", toast());
        JsonObject saved = backend.company("R100");
        assertEquals("新的简介", saved.get("introduction").getAsString());
        assertEquals("南京路2号", saved.get("address").getAsString());
        assertEquals("021-5678", saved.get("telephone").getAsString());
        // The backend keeps a decoded picture as a file, so a non-empty file shows the new picture
        // was sent.
        assertTrue(backend.picture(saved.get("company_picture").getAsString()).length() > 0);
    }

    @Test
    public void closesOnlyWhenTheBackendAccepts() throws Exception {
        StoreInformmationActivity store = openStoreInfo();
        // After reset no company exists, so the save call is refused with the company-not-found
        // reply.
        backend.reset();
        click(store, R.id.rl_store_infrommation_back);
        await(() -> "该企业不存在".equals(toast()));
        assertFalse(store.isFinishing());
        // The save was still sent, keyed by the logged-in register code.
        assertEquals("R100", lastRequest("bus100010.json").get("register").getAsString());
    }

    @Test
    public void staysOpenWhenNoCompanyIsStored() throws Exception {
        loggedInAs("R404");
        StoreInformmationActivity store = start(StoreInformmationActivity.class);
        // R404 was never seeded, so the details request gets the not-found reply and no name is
        // filled in.
        await(() -> requestCount("bus100050.json") == 1);
        settle();
        assertEquals("", text(store, R.id.tv_company_name));
    }
}
