/*
 * Signs a company in by posting the register and password as JSON; the reply is parsed into rc and
 * handled by loginSuccess on the handler's thread. On success the register is saved both to the
 * local COMPANYDATA table and to the "login" preferences. The chat SDK login then starts with the
 * same credentials, and MainActivity opens. The preference check at the top of onCreate relies on
 * that saved value, so later launches skip this screen.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dorlania.fApp.R;
import com.dorlania.fApp.bean.RegisterClass;
import com.dorlania.fApp.utils.DbSqlOpen;
import com.dorlania.fApp.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Login with the licence registration number and password. SharedPreferences "login" (key
 * "register") holds the logged-in account; while it does, this screen goes straight to MainActivity.
 */
public class LoginActivity extends Activity {

    private EditText mLoginRegister;
    private EditText mLoginPassword;
    private Button mLoginCommit;
    private TextView mLoginToRegister;
    private SharedPreferences preferences;
    /**
     * Trimmed inputs from the last click, kept in fields because jsonToString and loginSuccess
     * read them after the request returns.
     */
    private String mRegister;
    private String mPassword;
    private RegisterClass rc;
    /**
     * Built on the UI thread when the activity is constructed, so runnable runs loginSuccess where
     * toasts and startActivity are allowed.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loginSuccess();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("login", MODE_PRIVATE);
        //已登录直接进入主页
        if (!"".equals(preferences.getString("register", ""))) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            // Returning here skips setContentView and every findViewById, so no view field is set
            // on this path.
            return;
        }
        setContentView(R.layout.activity_login);
        //执照注册号
        mLoginRegister = (EditText) findViewById(R.id.et_login_register);
        //密码
        mLoginPassword = (EditText) findViewById(R.id.et_login_password);
        //登录
        mLoginCommit = (Button) findViewById(R.id.btn_login_commit);
        mLoginCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRegister = mLoginRegister.getText().toString().trim();
                mPassword = mLoginPassword.getText().toString().trim();
                // The register is checked before the password, so with both empty only the
                // register toast shows.
                if ("".equals(mRegister)) {
                    Toast.makeText(LoginActivity.this, "执照注册号不能为空！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(mPassword)) {
                    Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // The body carries the values just read from the fields; a failed request is
                    // only logged and the screen stays as it is.
                    OkHttpUtil.doPost("https://www.app-backend.example/login400020.json", jsonToString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.v("!@#$%^&", e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only a 2xx reply is parsed; other statuses end here with nothing
                            // shown.
                            if (response.isSuccessful()) {
                                // With the factory below, JSON null strings arrive in rc as "".
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
                                rc = gson.fromJson(response.body().charStream(), RegisterClass.class);
                                handler.post(runnable);
                            }
                        }
                    });
                }
            }
        });
        //注册
        mLoginToRegister = (TextView) findViewById(R.id.tv_login_to_register);
        mLoginToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // finish drops the login screen from the back stack, so Back from the register
                // screen does not return here.
                finish();
            }
        });
    }

    private void loginSuccess() {
        // Any ret_code other than "0000" shows the server's ret_msg and keeps the screen.
        if ("0000".equals(rc.getRet_code())) {
            // The readers keep the last row of COMPANYDATA, so only this account is kept there.
            SQLiteDatabase db = new DbSqlOpen(this, "CompanyData.db", null, 1).getWritableDatabase();
            db.delete("COMPANYDATA", null, null);
            ContentValues values = new ContentValues();
            values.put("register", mRegister);
            db.insert("COMPANYDATA", null, values);
            db.close();
            // commit writes synchronously, so the value is stored before MainActivity starts; from
            // then on onCreate skips this screen.
            preferences.edit().putString("register", mRegister).commit();
            // The chat login runs in the background and its result is only logged; MainActivity
            // opens right after, without waiting for it.
            EMClient.getInstance().login(mRegister, mPassword, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.i("ImLogin", "login success");
                }

                @Override
                public void onError(int i, String s) {
                    Log.i("ImLogin", s);
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(this, rc.getRet_msg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both values go out as strings; if a put throws, the object built so far is still returned.
     */
    private String jsonToString() {
        JSONObject mJsonobjData = new JSONObject();
        try {
            mJsonobjData.put("register", mRegister);
            mJsonobjData.put("password", mPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJsonobjData.toString();
    }

    /**
     * Only String gets the custom adapter; returning null for any other type makes Gson fall back
     * to its own adapters.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    /**
     * A JSON null reads as "", so {"ret_msg": null} makes rc.getRet_msg() return "". A key absent
     * from the reply is never read and stays null. Null is written as JSON null.
     */
    public class StringNullAdapter extends TypeAdapter<String> {
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
