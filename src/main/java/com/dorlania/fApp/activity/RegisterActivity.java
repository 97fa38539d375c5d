/*
 * Collects company details, a password pair and a licence image, checks them locally, then
 * registers in two network steps. The picture area opens IdPicActivity; its reply is decoded and
 * stored as a string for the request body. The commit button checks the fields in order, posts
 * jsonToStringMy's JSON and, on a 2xx reply, parses it with Gson (JSON null strings become "")
 * into rc. It then hands control to the main thread through handler and runnable. registerSuccess
 * branches on rc's return code. On "0000" it posts jsonToStringHx's body, and if that succeeds it
 * opens RemberActivity with the member value.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dorlania.fApp.R;
import com.dorlania.fApp.bean.RegisterClass;
import com.dorlania.fApp.bean.TokenClass;
import com.dorlania.fApp.utils.BitmapAndStringUtils;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.dorlania.fApp.utils.SaveBitmap;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends Activity {

    private RelativeLayout mRegisterBack;
    private EditText mRegisterCompanyName;
    private EditText mRegisterCompanyClass;
    private EditText mRegisterLegalPersonName;
    private EditText mRegisterCompanyRegisterCode;
    private LinearLayout mRegisterSellerPaperPic;
    private TextView mRegisterUpPaperPic;
    private EditText mPasswordView;
    private EditText confirmPwdEditText;
    private TextView mRegisterCommitNext;
    /**
     * mImgPath and mImgName come from the picker's reply; mPicString is the encoded image sent as
     * "charter" and stays null until an accepted reply arrives.
     */
    private String mImgPath;
    private String mImgName;
    private String mPicString;
    private TokenClass tc;
    /**
     * rc is assigned inside the network callback and read by registerSuccess only afterwards,
     * through handler.post, which is what orders the two.
     */
    private RegisterClass rc;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread, where toasts and registerSuccess run.
     */
    Handler handler = new Handler();

    /**
     * Returns an adapter only for String; for every other type it returns null, which makes Gson
     * fall back to its usual adapter for that type.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    // This use for Gson trans String null to ""
    public class StringNullAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            // A JSON null string becomes "" instead of null. Any other value goes through
            // nextString, which also returns numbers as their text, so {"ret_code": null} reads as
            // "".
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // Writing keeps null as JSON null, so only reading converts nulls.
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        //返回事件
        mRegisterBack = (RelativeLayout) findViewById(R.id.rl_register_back);
        mRegisterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //公司名称
        mRegisterCompanyName = (EditText) findViewById(R.id.et_register_company_name);
        //公司类型
        mRegisterCompanyClass = (EditText) findViewById(R.id.et_register_company_class);
        //法人姓名
        mRegisterLegalPersonName = (EditText) findViewById(R.id.et_register_legal_person_name);
        //执照注册号
        mRegisterCompanyRegisterCode = (EditText) findViewById(R.id.et_register_company_register_code);
        //上传文件
        mRegisterSellerPaperPic = (LinearLayout) findViewById(R.id.ll_register_seller_paper_pic);
        mRegisterSellerPaperPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测SD卡
                SaveBitmap.getSDPath();

                // Request code 2 is what onActivityResult checks to recognise the picker's reply.
                startActivityForResult(new Intent(RegisterActivity.this, IdPicActivity.class), 2);
            }
        });
        //id照片
        mRegisterUpPaperPic = (TextView) findViewById(R.id.tv_register_up_paper_pic);
        //密码
        mPasswordView = (EditText) findViewById(R.id.password);

        //重复密码
        confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
        //提交下一步
        mRegisterCommitNext = (TextView) findViewById(R.id.btn_register_commit_next);

        mRegisterCommitNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run top to bottom on trimmed text, and only the first failure shows a
                // toast and focuses its field. For example, "  abc  " trims to 3 characters and
                // fails the minimum of 6, a 16-character password passes, and a 17-character one
                // fails. A mismatch shows a toast but moves no focus.
                if ("".equals(mRegisterCompanyName.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "企业名不能为空！", Toast.LENGTH_SHORT).show();
                    mRegisterCompanyName.requestFocus();
                } else if ("".equals(mRegisterCompanyClass.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "企业类型不能为空！", Toast.LENGTH_SHORT).show();
                    mRegisterCompanyClass.requestFocus();
                } else if ("".equals(mRegisterLegalPersonName.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "法人姓名不能为空！", Toast.LENGTH_SHORT).show();
                    mRegisterLegalPersonName.requestFocus();
                } else if ("".equals(mRegisterCompanyRegisterCode.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "执照注册号不能为空！", Toast.LENGTH_SHORT).show();
                    mRegisterCompanyRegisterCode.requestFocus();
                } else if ("".equals(mPasswordView.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                    mPasswordView.requestFocus();
                } else if (mPasswordView.getText().toString().trim().length() < 6) {
                    Toast.makeText(RegisterActivity.this, "密码长度小于6！", Toast.LENGTH_SHORT).show();
                    mPasswordView.requestFocus();
                } else if (mPasswordView.getText().toString().trim().length() > 16) {
                    Toast.makeText(RegisterActivity.this, "密码长度大于16！", Toast.LENGTH_SHORT).show();
                    mPasswordView.requestFocus();
                } else if ("".equals(confirmPwdEditText.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
                    confirmPwdEditText.requestFocus();
                } else if (!mPasswordView.getText().toString().trim().equals(confirmPwdEditText.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "密码不一致！", Toast.LENGTH_SHORT).show();
                } else {
                    String path = "https://www.app-backend.example/login400010.json";
                    // The body is built when the button is tapped, from the field values at that
                    // moment plus whatever image string has been stored so far.
                    OkHttpUtil.doPost(path, jsonToStringMy(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.v("!@#$%^&", e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Log.v("!@#$%^&", String.valueOf(response.code()));
                            // Only a 2xx status is parsed; on any other status the body is closed
                            // and nothing is shown to the user.
                            if (response.isSuccessful()) {
                                //null字符串解析为空字符串
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();

                                // charStream consumes the body, so parsing has to finish before
                                // response.close below.
                                rc = gson.fromJson(response.body().charStream(), RegisterClass.class);
                                Log.v("!@#$%^&", String.valueOf(response.code()));
                                // runnable calls registerSuccess, which therefore sees the rc just
                                // assigned.
                                handler.post(runnable);
                            }
                            response.close();
                        }
                    });
                }
            }
        });
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            registerSuccess();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("@@@@@@@@@" + String.valueOf(requestCode), String.valueOf(resultCode));
        // Only request 2 with result code 5 is handled; any other result leaves the earlier choice
        // and mPicString as they were.
        if (requestCode == 2 && resultCode == 5) {
            mImgPath = data.getStringExtra("Path");
            mImgName = data.getStringExtra("Name");
            if (null != mImgPath && null != mImgName) {
                Log.v("qwertyuio" + mImgPath, "qwertyu" + mImgName);
                mRegisterUpPaperPic.setText("已选择");
                // For example, Path "/sdcard/pics" and Name "a.jpg" join to "/sdcard/pics/a.jpg".
                // decodeFile returns null if the file cannot be decoded, even though the label
                // already says a file was chosen.
                String picPath = mImgPath + "/" + mImgName;
                Log.v("QWERTYU", picPath);
                Bitmap bm = BitmapFactory.decodeFile(
                        picPath, null);
                mPicString = BitmapAndStringUtils.convertIconToString(bm);
            }

        }
    }

    private void registerSuccess() {
        Log.v("JCMA", rc.getRet_code());

        // Three return codes are recognised: "0000" continues to the second request, while "E999"
        // and "3000" show the server's ret_msg. Any other code produces no visible result.
        if ("0000".equals(rc.getRet_code().toString().trim())) {
            String rember = rc.getMember().toString().trim();
            Log.v("********", rember);

            // The second account uses the licence register code as username and the same password,
            // so RemberActivity opens only after both requests succeed.
            OkHttpUtil.doPost("https://a1.easemob.com/YOUR_ORG_NAME/YOUR_APP_NAME/users", jsonToStringHx(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.v("!@#$%^&*(", "!@#$%^&*(");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.v("123456789", String.valueOf(response.code()));
                    if (response.isSuccessful()) {
                        Log.v("123456789", String.valueOf(response.code()));
                        // The member value is read from rc again here instead of reusing rember
                        // from above.
                        startActivity(new Intent(RegisterActivity.this, RemberActivity.class).putExtra("rember", rc.getMember().toString().trim()));
                        finish();
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, "聊天账号创建失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    response.close();
                }
            });

        } else if ("E999".equals(rc.getRet_code().toString().trim())) {
            Toast.makeText(this, rc.getRet_msg().toString().trim(), Toast.LENGTH_SHORT).show();

        } else if ("3000".equals(rc.getRet_code().toString().trim())) {
            Toast.makeText(this, rc.getRet_msg().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen; LoginActivity is then started
        // explicitly, so back always leads to login.
        super.onBackPressed();
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Builds the second account's body: username from the register code, the password, and
     * nickname from the company name, all trimmed.
     */
    private String jsonToStringHx() {
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("username", mRegisterCompanyRegisterCode.getText().toString().trim());
            mJsonobjData.put("password", mPasswordView.getText().toString().trim());
            mJsonobjData.put("nickname", mRegisterCompanyName.getText().toString().trim());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJsonobjData.toString();
    }

    /**
     * Builds the registration body from trimmed field values plus mPicString. When no image was
     * accepted, mPicString is null, and JSONObject.put with a null value removes the "charter"
     * key, so the body leaves it out.
     */
    private String jsonToStringMy() {
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_name", mRegisterCompanyName.getText().toString().trim());
            mJsonobjData.put("company_type", mRegisterCompanyClass.getText().toString().trim());
            mJsonobjData.put("legal_name", mRegisterLegalPersonName.getText().toString().trim());
            mJsonobjData.put("register", mRegisterCompanyRegisterCode.getText().toString().trim());
            mJsonobjData.put("charter", mPicString);
            mJsonobjData.put("password", mPasswordView.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJsonobjData.toString();
    }
}
