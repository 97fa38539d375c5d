/*
 * Shows one company's picture plus an introduction tab and a products tab. onCreate reads the
 * "register" extra, and downLoad posts it as JSON to the server; the reply is parsed with Gson,
 * with null strings turned into empty ones, into cic. A Runnable posted to handler then loads the
 * picture and opens the introduction tab; later tab taps swap colors and call
 * setFragmentToManager, which replaces the fragment in the container and passes it fields from the
 * first row of cic. Taps are ignored until cic is set.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.dorlania.fApp.bean.CompanyInfoClass;
import com.dorlania.fApp.fragment.CompanyProductFragment;
import com.dorlania.fApp.fragment.IntroductionFragment;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CompanyDetailActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mRlCompanyDetailBack;
    private RelativeLayout mRlCompanyDetailPic;
    private TextView mCompanyDetailIntroduction;
    private TextView mCompanyDetailProduct;

    private CompanyProductFragment mCompanyProductFragment;
    private IntroductionFragment mIntroductionFragment;
    private ImageView mCompanyDetailImg;

    /**
     * Registration value received from the starting Intent; it is the only field sent in the
     * request body.
     */
    private String mRegister;

    /**
     * Base for picture addresses; downLoadSuccess appends part of the stored picture path to it.
     */
    private String url = "http://www.shop-server.example/";
    private String mPath;

    private String mIntroduction;
    private String mAddress;
    private String mTelephone;

    /**
     * Parsed server reply; set in the network callback and read only by the posted runnable or by
     * onClick, which returns while it is still null.
     */
    private CompanyInfoClass cic;
    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Posted from the OkHttp callback, so downLoadSuccess runs on the main thread, where views may
     * be changed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            downLoadSuccess();
        }
    };

    private void downLoadSuccess() {
        // Reads the first row only: a null or empty picture path shows the default drawable;
        // otherwise the path without its first 39 characters is appended to url and Picasso loads
        // it into the image view.
        mPath = cic.getRows().get(0).getCompany_picture();
        if (mPath != null && !"".equals(mPath)) {
            mPath = cic.getRows().get(0).getCompany_picture().toString().trim();
            Picasso.with(CompanyDetailActivity.this).load(url + mPath.substring(39)).into(mCompanyDetailImg);
        } else {
            mCompanyDetailImg.setImageResource(R.drawable.moren);
        }
        // Same color swap as a tap on the introduction tab, marking it selected before its
        // fragment is shown.
        mCompanyDetailIntroduction.setTextColor(getResources().getColor(R.color.login_bar_text));
        mCompanyDetailProduct.setTextColor(getResources().getColor(R.color.login_bar_background));
        mCompanyDetailIntroduction.setBackgroundResource(R.color.login_bar_background);
        mCompanyDetailProduct.setBackgroundResource(R.color.login_bar_text);
        setFragmentToManager(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        // Read before downLoad, since jsonStr puts it into the request.
        mRegister = getIntent().getStringExtra("register");
        init();
        downLoad();
        setAddOnClick();

        mCompanyDetailIntroduction.setOnClickListener(this);
        mCompanyDetailProduct.setOnClickListener(this);
    }

    private void setAddOnClick() {
        mRlCompanyDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void downLoad() {
        // Request body is {"register": mRegister}; success and failure both return to the main
        // thread through handler before touching views.
        OkHttpUtil.doPost("http://www.shop-server.example/bus100050.json", jsonStr(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("shibai shiabosndfioa", "shibai");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CompanyDetailActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status is only closed, leaving cic null, so the screen stays
                // unfilled and tab taps stay ignored.
                if (response.isSuccessful()) {
                    Log.v("list...123456789", String.valueOf(response.body()));
                    // The factory makes a JSON null in any String field parse as "", so for
                    // example "address": null gives an empty address.
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
                    cic = gson.fromJson(response.body().charStream() ,CompanyInfoClass.class);

                    handler.post(runnable);
                }
                // Closes the response whether or not it succeeded, after the body stream has been
                // read.
                response.close();
            }
        });
    }

    private String jsonStr() {

        // Builds {"register": ...}; if mRegister is null, JSONObject.put drops the key and the
        // body is an empty object.
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("register", mRegister);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonString = mJsonobjData.toString();
        Log.v("123456", jsonString);
        return jsonString;
    }

    private void init() {
        mRlCompanyDetailBack = (RelativeLayout) findViewById(R.id.rl_company_detail_back);
        mRlCompanyDetailPic = (RelativeLayout) findViewById(R.id.rl_company_detail_pic);
        mCompanyDetailIntroduction = (TextView) findViewById(R.id.tv_company_detail_introduction);
        mCompanyDetailProduct = (TextView) findViewById(R.id.tv_company_detail_product);
        mCompanyDetailImg = (ImageView) findViewById(R.id.iv_company_detail_img);
    }

    @Override
    public void onClick(View v) {
        // Tabs do nothing until the download has filled cic, because setFragmentToManager reads
        // its first row.
        if (cic == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_company_detail_introduction:

                // The selected tab gets login_bar_text text on a login_bar_background background,
                // the other tab the reverse.
                mCompanyDetailIntroduction.setTextColor(getResources().getColor(R.color.login_bar_text));
                mCompanyDetailProduct.setTextColor(getResources().getColor(R.color.login_bar_background));
                mCompanyDetailIntroduction.setBackgroundResource(R.color.login_bar_background);
                mCompanyDetailProduct.setBackgroundResource(R.color.login_bar_text);
                setFragmentToManager(0);

                break;
            case R.id.tv_company_detail_product:
                mCompanyDetailIntroduction.setTextColor(getResources().getColor(R.color.login_bar_background));
                mCompanyDetailProduct.setTextColor(getResources().getColor(R.color.login_bar_text));
                mCompanyDetailIntroduction.setBackgroundResource(R.color.login_bar_text);
                mCompanyDetailProduct.setBackgroundResource(R.color.login_bar_background);

                setFragmentToManager(1);

                break;
        }
    }

    /**
     * Each call puts a new fragment in the container: 0 for introduction, 1 for products. Any
     * other value commits only the removals. Reads cic, so it must run after the download has set
     * it. The download may end after the screen was left, so the commit allows state loss.
     */
    public void setFragmentToManager(int num) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        removeFragments(ft);
        switch (num) {
            case 0:
                mIntroductionFragment = new IntroductionFragment();
                ft.replace(R.id.rl_company_detail_fragment, mIntroductionFragment);
                Bundle bundle = new Bundle();
                // Name, member, register, legal name and company type are put trimmed without
                // checks; introduction, address and telephone fall back to "" when null or empty.
                bundle.putString("company_name", cic.getRows().get(0).getCompany_name().toString().trim());
                bundle.putString("member", cic.getRows().get(0).getMember().toString().trim());
                bundle.putString("register", cic.getRows().get(0).getRegister().toString().trim());
                bundle.putString("legal_name", cic.getRows().get(0).getLegal_name().toString().trim());
                bundle.putString("company_type", cic.getRows().get(0).getCompany_type().trim());
                mIntroduction = cic.getRows().get(0).getIntroduction();
                if (mIntroduction != null && !"".equals(mIntroduction)){
                    bundle.putString("introduction", cic.getRows().get(0).getIntroduction().trim());
                }else {
                    bundle.putString("introduction", "");
                }

                mAddress = cic.getRows().get(0).getAddress();
                if (mAddress != null && !"".equals(mAddress)){
                    bundle.putString("address",cic.getRows().get(0).getAddress().trim());
                }else {
                    bundle.putString("address","");
                }

                mTelephone = cic.getRows().get(0).getTelephone();
                if (mTelephone != null && !"".equals(mTelephone)){
                    bundle.putString("telephone",cic.getRows().get(0).getTelephone().trim());
                }else {
                    bundle.putString("telephone","");
                }
                mIntroductionFragment.setArguments(bundle);
                break;
            case 1:
                mCompanyProductFragment = new CompanyProductFragment();
                // The products fragment gets only the register and company name to identify the
                // company.
                ft.replace(R.id.rl_company_detail_fragment, mCompanyProductFragment);
                Bundle pb = new Bundle();
                pb.putString("register",cic.getRows().get(0).getRegister().toString().trim());
                pb.putString("company_name",cic.getRows().get(0).getCompany_name().toString().trim());
                mCompanyProductFragment.setArguments(pb);
                break;
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Removes any fragment added by an earlier call, so old instances leave in the same
     * transaction that adds the new one.
     */
    private void removeFragments(FragmentTransaction ft) {
        if (mIntroductionFragment != null) {
            ft.remove(mIntroductionFragment);
        }
        if (mCompanyProductFragment != null) {
            ft.remove(mCompanyProductFragment);
        }
    }

    /**
     * Gson consults this factory for each type it deserializes; returning null for anything other
     * than String leaves those types to Gson's other adapters.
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

    /**
     * Reads a JSON null as "" and any other value via nextString; writes a null String back as
     * JSON null.
     */
    public class StringNullAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
