/*
 * Builds the "mine" tab. It reads the stored member number from a local SQLite table, posts it to
 * a remote service, and fills the avatar, company name, legal person and member number from the
 * reply. It also wires the menu entries and a logout flow. The OkHttp callbacks parse JSON with a
 * Gson that turns JSON null strings into "", save the result in a field, and post a Runnable to
 * the shared Handler so the widgets are updated on its thread. sqlRegister must be set before
 * either request body is built. Logout asks the server first; on "0000" it logs out of the
 * Hyphenate IM client, clears the "login" preferences and closes the host activity.
 */
package com.dorlania.fApp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorlania.fApp.activity.SetActivity;
import com.dorlania.fApp.activity.StoreInformmationActivity;
import com.dorlania.fApp.bean.MineFragmentClass;
import com.dorlania.fApp.bean.OutLoginClass;
import com.dorlania.fApp.utils.CircleImageView;
import com.dorlania.fApp.utils.DbSqlOpen;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class MineFragment extends Fragment {
    private TextView mCompanyName, //公司名称
            mMineCompanyLeagl, //法人
            mMineCompanyRegister, // 会员号
            mMineStoreInformation, // 店铺信息
            mMineWarningTone, // 提示音设置
            mMineUpDate, //版本更新
            mMineContactOurs, //联系我们
            mMineManagerNumber, //账号管理
            mLoginOut; // 退出登陆
    private SharedPreferences preferences;
    private View view;
    /**
     * Holds the register column of the last row read from COMPANYDATA; it stays null if the table
     * has no rows.
     */
    private String sqlRegister; //数据库的会员号
    private DbSqlOpen mSqlOpen; //打开数据库
    private MineFragmentClass mfc;
    private OutLoginClass olg;
    private CircleImageView mCircleImageView; //自定义头像
    /**
     * This base is joined to the trimmed picture path to give the full avatar URL.
     */
    private String url = "http://www.service-host.example/";
    private String mPicPath;   //服务器返回的头像路径
    /**
     * A Handler made as a field initializer is bound to the looper of the thread that builds the
     * fragment. Every UI update in this class is posted through it.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        init(); //获取所有的控件
        // The order matters: init must run before any widget is used, and the query must fill
        // sqlRegister before downLoadMineData builds its body from it.
        sqlRegisterData(); //执行数据库查询
        downLoadMineData(); //下载数据
        //点击事件监听
        setClickListener();
        return view;
    }

    //查询数据库
    private void sqlRegisterData() {
        mSqlOpen = new DbSqlOpen(getActivity(), "CompanyData.db", null, 1);
        SQLiteDatabase db = mSqlOpen.getReadableDatabase();
        // 查询所有数据
        Cursor cursor = db.query("COMPANYDATA", null, null, null, null, null, null);
        // Each row overwrites sqlRegister, so the last row's value is kept. For rows A then B, B
        // is the one sent.
        while (cursor.moveToNext()) {
            sqlRegister = cursor.getString(cursor.getColumnIndex("register")).toString().trim();
            Log.v("Query CompanyData.db", sqlRegister);
        }
        cursor.close();
        db.close();
    }

    //设置相应的UI控件
    private void setMineDataToWidget() {
        // The widgets change only when ret_code is "0000" and rows is not empty. Only the first
        // row is used; on any other reply the layout keeps its defaults.
        if ("0000".equals(mfc.getRet_code()) && !mfc.getRows().isEmpty()) {
            // 如果头像为空不取路径显示默认头像
            mPicPath = mfc.getRows().get(0).getCompany_picture();
            if (mPicPath != null && !"".equals(mPicPath)) {
                // 头像
                String mPath = mfc.getRows().get(0).getCompany_picture().toString().trim().substring(39);
                Picasso.with(getActivity()).load(url + mPath).into(mCircleImageView);
            } else {
                // A JSON null picture arrives here as "" because of the null-to-empty adapter, so
                // both cases show the bundled default avatar.
                mCircleImageView.setImageResource(R.drawable.moren);
            }
            // 公司名字
            mCompanyName.setText(mfc.getRows().get(0).getCompany_name().trim());
            // 法人
            mMineCompanyLeagl.setText(mfc.getRows().get(0).getLegal_name().trim());
            // 会员号
            mMineCompanyRegister.setText(mfc.getRows().get(0).getMember().trim());
        }
    }

    /**
     * This is posted from the network callback right after mfc is set, so setMineDataToWidget runs
     * on the Handler's thread and always sees a parsed reply.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setMineDataToWidget();//在主线程更新UI
        }
    };

    // 网络连接失败时提示
    Runnable failed = new Runnable() {
        @Override
        public void run() {
            // The fragment may have left its activity before the callback arrives, so the toast is
            // skipped when there is no activity.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //按数据库中的会员号下载账号信息
    private void downLoadMineData() {
        String path = "https://www.service-host.example/bus100040.json";
        OkHttpUtil.doPost(path, jsonStr(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("******", "下载失败！");
                handler.post(failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response that is not successful skips parsing and posting, so the user sees no
                // message. close releases the body in both branches.
                if (response.isSuccessful()) { //请求成功
                    // With this factory, any String field sent as JSON null becomes "", which lets
                    // the trim() calls in setMineDataToWidget run on it.
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<String>()).create();
                    mfc = gson.fromJson(response.body().charStream(), MineFragmentClass.class);
                    handler.post(runnable);
                }
                response.close();
            }
        });
    }

    //拼写json数据
    private String jsonStr() {
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("register", sqlRegister);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds a body of the form {"register":"<member>"} from sqlRegister. The object is
        // created before put, so toString runs even if put throws.
        String s = mJsonobjData.toString();
        Log.v("123456", s);
        return s;
    }

    //点击事件监听
    private void setClickListener() {
        //商家信息
        mMineStoreInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StoreInformmationActivity.class));
            }
        });
        //提示音
        mMineWarningTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SetActivity.class));
            }
        });
        //版本更新
        mMineUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //联系我们
        mMineContactOurs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //退出登录
        mLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = "https://www.service-host.example/login400030.json";
                // The logout request sends the same register body that the account download uses.
                OkHttpUtil.doPost(path, jsonToString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(failed);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) { //请求成功
                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<String>()).create();
                            olg = gson.fromJson(response.body().charStream(), OutLoginClass.class);
                            Log.v("%%%%%%%%", String.valueOf(response.code()));
                            // runnable1 carries the parsed olg over to the Handler's thread, where
                            // outLogin reads it.
                            handler.post(runnable1);
                        }
                        response.close();
                    }
                });
            }
        });

    }

    //拼写json数据
    private String jsonToString() {
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("register", sqlRegister);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String s = mJsonobjData.toString();
        Log.v("123456", s);
        return s;
    }

    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            outLogin();//在主线程处理退出结果
        }
    };

    /**
     * The server's ret_code "0000" allows the IM logout to go ahead; any other code shows the
     * failure toast at once.
     */
    private void outLogin() {
        if ("0000".equals(olg.getRet_code())) {
            EMClient.getInstance().logout(false, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.i("ImLogout", "logout success");
                    // 退出成功，清除登录信息并关闭页面
                    preferences = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.commit();
                    getActivity().finish();
                }

                @Override
                public void onError(int i, String s) {
                    // The SDK error callback does not touch views directly; it posts the toast to
                    // the Handler and checks that the fragment is still attached.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });

        } else {
            Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs view to be inflated already, because every lookup searches the layout returned by
     * onCreateView.
     */
    private void init() {
        mCircleImageView = (CircleImageView) view.findViewById(R.id.CircleImageView_face_id);
        mCompanyName = (TextView) view.findViewById(R.id.tv_company_name);
        mMineCompanyLeagl = (TextView) view.findViewById(R.id.tv_mine_company_leagl);
        mMineCompanyRegister = (TextView) view.findViewById(R.id.tv_mine_company_register);
        mMineStoreInformation = (TextView) view.findViewById(R.id.tv_mine_store_information);
        mMineWarningTone = (TextView) view.findViewById(R.id.tv_mine_warning_tone);
        mMineUpDate = (TextView) view.findViewById(R.id.tv_mine_up_date);
        mMineContactOurs = (TextView) view.findViewById(R.id.tv_mine_contact_ours);
        mMineManagerNumber = (TextView) view.findViewById(R.id.tv_mine_manager_number);
        mLoginOut = (TextView) view.findViewById(R.id.tv_login_out);
    }

    /**
     * Returns null for any type other than String, which makes Gson fall back to its own adapters.
     * Only String fields get StringNullAdapter.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    public class StringNullAdapter extends TypeAdapter<String> {
        /**
         * A JSON null token is consumed and read as "", and any other token is read with
         * nextString. Writing keeps null as JSON null, so the change applies only when reading.
         */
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
