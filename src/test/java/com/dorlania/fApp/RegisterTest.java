/*
 * Drives company registration through Robolectric, starting from the login screen: it fills the
 * six form fields, attaches a licence photo through the picture screen and submits, then checks
 * the screens that follow and what the backend stored. One test walks the success path to the
 * member-number screen and back to login. One feeds each validation case in the order the form
 * checks them, then a register code that is already taken. One makes the chat-account creation
 * fail. Every test begins with openRegister, and fill rewrites all six fields on each call, so an
 * earlier case leaves no text behind.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlania.fApp.activity.IdPicActivity;
import com.dorlania.fApp.activity.LoginActivity;
import com.dorlania.fApp.activity.RegisterActivity;
import com.dorlania.fApp.activity.RemberActivity;
import com.dorlania.fApp.utils.SaveBitmap;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class RegisterTest extends AppTestSupport {

    /**
     * The order here is the order of the values given to fill and of the case rows below: company
     * name, type, legal person, register code, password, repeated password.
     */
    private static final int[] FIELDS = {R.id.et_register_company_name, R.id.et_register_company_class,
            R.id.et_register_legal_person_name, R.id.et_register_company_register_code, R.id.password,
            R.id.confirm_password};

    private RegisterActivity openRegister() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_login_to_register);
        return (RegisterActivity) next(login);
    }

    /**
     * Fields beyond the values given are set to empty. A case with four values therefore leaves
     * both password boxes blank, and fill(activity) with no values clears the whole form.
     */
    private static void fill(Activity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(i < values.length ? values[i] : "");
        }
    }

    @Test
    public void registersCompanyWithLicencePhotoAndShowsMember() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, "乙公司", "贸易", "李四", "R200", "abc123", "abc123");
        click(register, R.id.ll_register_seller_paper_pic);
        IdPicActivity idPic = (IdPicActivity) next(register);
        click(idPic, R.id.tv_id_pic_gallery);
        // The gallery button has to start an activity for result. The captured intent is sent back
        // below as the request that the result answers.
        Intent pick = shadowOf(idPic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 60x40 PNG is written so the picture screen has an actual file to read from the
        // returned uri.
        File png = new File(SaveBitmap.isExistsFilePath(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(idPic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(idPic.isFinishing());
        // The picture screen answers with result code 5. The register screen is handed that same
        // code and intent by hand, because Robolectric does not deliver the result between the two
        // activities on its own.
        assertEquals(5, shadowOf(idPic).getResultCode());
        shadowOf(register).receiveResult(new Intent(register, IdPicActivity.class), 5, shadowOf(idPic).getResultIntent());
        assertEquals("已选择", ((TextView) register.findViewById(R.id.tv_register_up_paper_pic)).getText().toString());

        click(register, R.id.btn_register_commit_next);
        // The submit goes to the network off the main thread, so the test waits for the screen to
        // finish instead of asserting at once.
        await(register::isFinishing);
        JsonObject stored = backend.company("R200");
        assertEquals("乙公司", stored.get("company_name").getAsString());
        // The backend keeps a decoded picture as a file, so a non-empty file shows the licence was
        // really sent as picture data.
        assertTrue(backend.picture(stored.get("charter").getAsString()).length() > 0);
        // The chat account is created with the register code as its user name.
        assertEquals("R200", lastRequest("users").get("username").getAsString());
        RemberActivity rember = (RemberActivity) next(register);
        assertEquals("您的会员号为：" + stored.get("member").getAsString(),
                ((TextView) rember.findViewById(R.id.tv_rember)).getText().toString());
        click(rember, R.id.tv_to_login);
        assertTrue(rember.isFinishing());
        assertTrue(next(rember) instanceof LoginActivity);
    }

    @Test
    public void checksRunInOrderAndTakenRegisterShowsBackendMessage() throws Exception {
        RegisterActivity register = openRegister();
        // Each row is the expected toast followed by the field values. Each row fills one more
        // field, so the toast sequence shows the checks run in field order. A single-space
        // password gets the empty-password message. The two rows for an empty repeated password
        // use 6 and 16 characters, which shows both length bounds are accepted. The last row
        // differs only in its final digit.
        String[][] cases = {
                {"企业名不能为空！"},
                {"企业类型不能为空！", "乙公司"},
                {"法人姓名不能为空！", "乙公司", "贸易"},
                {"执照注册号不能为空！", "乙公司", "贸易", "李四"},
                {"密码不能为空！", "乙公司", "贸易", "李四", "R300", " "},
                {"密码长度小于6！", "乙公司", "贸易", "李四", "R300", "12345"},
                {"密码长度大于16！", "乙公司", "贸易", "李四", "R300", "12345678901234567"},
                {"重复密码不能为空", "乙公司", "贸易", "李四", "R300", "123456"},
                {"重复密码不能为空", "乙公司", "贸易", "李四", "R300", "1234567890123456"},
                {"密码不一致！", "乙公司", "贸易", "李四", "R300", "123456", "123457"}};
        for (String[] c : cases) {
            fill(register, Arrays.copyOfRange(c, 1, c.length));
            click(register, R.id.btn_register_commit_next);
            assertEquals(c[0], toast());
        }
        settle();
        // A failed check must stop before any request, so nothing reaches the backend.
        assertEquals(0, backend.requests().size());

        // Seeding R300 first makes the registration call reply that the code is taken. The
        // chat-user call must then never be made, and the stored company keeps its old name.
        company("R300", "甲公司", "secret1");
        fill(register, "乙公司", "贸易", "李四", "R300", "123456", "123456");
        click(register, R.id.btn_register_commit_next);
        await(() -> "该执照注册号已注册".equals(toast()));
        assertFalse(register.isFinishing());
        assertEquals(0, requestCount("users"));
        assertEquals("甲公司", backend.company("R300").get("company_name").getAsString());
    }

    @Test
    public void failedChatUserIsShown() throws Exception {
        // The chat user R200 exists before registration, so the backend refuses the later users
        // call as a duplicate. The screen must show the chat failure and stay open.
        JsonObject user = new JsonObject();
        user.addProperty("username", "R200");
        backend.call("users", user);
        RegisterActivity register = openRegister();
        fill(register, "乙公司", "贸易", "李四", "R200", "abc123", "abc123");
        click(register, R.id.btn_register_commit_next);
        await(() -> "聊天账号创建失败！".equals(toast()));
        assertFalse(register.isFinishing());
    }
}
