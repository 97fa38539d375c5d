/*
 * Shows the company saved on the device and switches between its introduction and product pages.
 * onCreate binds the views, reads a register from the COMPANYDATA table, POSTs {"register": ...}
 * and installs the click handlers. The reply is parsed into cic on OkHttp's thread and then posted
 * to the main thread. There downLoadSuccess shows the first row's picture and opens the
 * introduction tab. The two tab texts call setFragmentToManager, which replaces the fragment in
 * one container; the introduction page is filled from cic row 0 through a Bundle.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.dorlania.fApp.fragment.IntroductionFragment;
import com.dorlania.fApp.fragment.ProductFragment;
import com.dorlania.fApp.utils.DbSqlOpen;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ShopManagerActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mRlShopManagerBack;
    private RelativeLayout mRlCompanyPic;
    private ImageView mShopManagerImg;
    private TextView mShopManagerIntroduction;
    private TextView mShopManagerProduct;
    private Button mBtnManagerAdd;

    private IntroductionFragment mIntroductionFragment;
    private ProductFragment mProductFragment;

    private DbSqlOpen mSqlOpen;
    private String mRegister;

    /**
     * Base prefix for the company picture URL; downLoadSuccess appends the tail of the picture
     * path to it.
     */
    private String url="http://www.server.example/";
    /**
     * Written on OkHttp's callback thread and read on the main thread after handler.post; it stays
     * null until the first successful reply, which the introduction tab checks.
     */
    private CompanyInfoClass cic;
    private String mPath;
    private String mAddress;
    private String mIntroduction;
    private String mTelephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manager);

        // init must run before the listeners are set and before a response reaches
        // downLoadSuccess, which uses these views.
        init();
        //加载SQL
        sqlRegisterData();
        // Must follow sqlRegisterData, because jsonStr reads the mRegister it sets.
        downLoad();


        //点击事件
        setAddOnClick();



        mShopManagerIntroduction.setOnClickListener(this);
        mShopManagerProduct.setOnClickListener(this);


    }

    /**
     * The loop keeps overwriting mRegister, so after it ends mRegister holds the last row's
     * register. An empty table leaves mRegister null, and JSONObject.put with a null value stores
     * no key, so the body becomes {}.
     */
    private void sqlRegisterData() {

        mSqlOpen=new DbSqlOpen(this,"CompanyData.db",null,1);
        SQLiteDatabase db = mSqlOpen.getReadableDatabase();
        Cursor cursor = db.query("COMPANYDATA", null, null, null, null, null, null);

        while (cursor.moveToNext()){
            mRegister=cursor.getString(cursor.getColumnIndex("register")).toString().trim();
            Log.v("Query CompanyData.db",mRegister);
        }
        cursor.close();
        db.close();

    }

    /**
     * Created on the main thread during construction, so posted runnables run where views may be
     * touched.
     */
    Handler handler=new Handler();

    private void downLoad() {

        String URL="http://www.server.example/bus100050.json";

        OkHttpUtil.doPost(URL,jsonStr(),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("shibai shiabosndfioa","shibai");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShopManagerActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply leaves cic as it was and posts nothing, so the screen stays
                // without company data.
                if(response.isSuccessful()){

                    Log.v("list...123456789",String.valueOf(response.body()));

                    // Any JSON-null String field in the reply becomes ""; fields missing from the
                    // JSON stay null.
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<String>()).create();

                    cic= gson.fromJson(response.body().charStream(),CompanyInfoClass.class);

                    // Posted instead of run directly because this callback is not on the UI
                    // thread.
                    handler.post(runnable);

                }
                response.close();
            }
        });

    }

    Runnable runnable=new Runnable() {
        @Override
        public void run() {

            //判断图片
            downLoadSuccess();

        }
    };

    /**
     * Uses only row 0 of the reply. A missing or empty picture shows the default drawable;
     * otherwise the first 39 characters of the trimmed path are dropped before appending to url.
     * It then gives the introduction tab the selected colours, as a tap on that tab would, and
     * shows that page.
     */
    private void downLoadSuccess() {

        mPath=cic.getRows().get(0).getCompany_picture();
        if(mPath==null||"".equals(mPath)){
            mShopManagerImg.setImageResource(R.drawable.moren);
        }else{
            mPath=cic.getRows().get(0).getCompany_picture().toString().trim();
            Picasso.with(ShopManagerActivity.this).load(url+mPath.substring(39)).into(mShopManagerImg);
        }

        mShopManagerIntroduction.setTextColor(getResources().getColor(R.color.login_bar_text));
        mShopManagerProduct.setTextColor(getResources().getColor(R.color.login_bar_background));
        mShopManagerIntroduction.setBackgroundResource(R.color.login_bar_background);
        mShopManagerProduct.setBackgroundResource(R.color.login_bar_text);
        setFragmentToManager(0);

    }

    /**
     * Wraps mRegister as {"register":"<value>"}; a null mRegister gives {}.
     */
    private String jsonStr() {

        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("register",mRegister);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = mJsonobjData.toString();

        Log.v("123456",str);

        return str;
    }

    /**
     * The back area closes the screen; the add button opens GoodsCommitActivity on top of it.
     */
    private void setAddOnClick() {
        mRlShopManagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加商品
        mBtnManagerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopManagerActivity.this,GoodsCommitActivity.class));
            }
        });

    }

    private void init() {
        mRlShopManagerBack= (RelativeLayout) findViewById(R.id.rl_shop_manager_back);
        mRlCompanyPic= (RelativeLayout) findViewById(R.id.rl_company_pic);
        mShopManagerImg= (ImageView) findViewById(R.id.iv_shop_manager_img);
        mShopManagerIntroduction= (TextView) findViewById(R.id.tv_shop_manager_introduction);
        mShopManagerProduct= (TextView) findViewById(R.id.tv_shop_manager_product);
        mBtnManagerAdd= (Button) findViewById(R.id.btn_manager_add_id);
    }

    /**
     * Taps on the introduction tab are ignored while cic is null, because setFragmentToManager(0)
     * reads cic; the product tab needs no reply. The selected tab gets login_bar_text text on a
     * login_bar_background background, and the other tab gets the reverse.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_shop_manager_introduction:
                if(cic==null){
                    return;
                }
                mShopManagerIntroduction.setTextColor(getResources().getColor(R.color.login_bar_text));
                mShopManagerProduct.setTextColor(getResources().getColor(R.color.login_bar_background));
                mShopManagerIntroduction.setBackgroundResource(R.color.login_bar_background);
                mShopManagerProduct.setBackgroundResource(R.color.login_bar_text);
                setFragmentToManager(0);
                break;
            case R.id.tv_shop_manager_product:
                mShopManagerIntroduction.setTextColor(getResources().getColor(R.color.login_bar_background));
                mShopManagerProduct.setTextColor(getResources().getColor(R.color.login_bar_text));
                mShopManagerIntroduction.setBackgroundResource(R.color.login_bar_text);
                mShopManagerProduct.setBackgroundResource(R.color.login_bar_background);
                setFragmentToManager(1);
                break;
        }

    }
    /**
     * num 0 shows the introduction page and 1 the product page; any other value only removes the
     * current fragments. commitAllowingStateLoss lets this run from the posted runnable even after
     * the activity's state has been saved.
     */
    public void setFragmentToManager(int num){
        //得到FragmentManager
        FragmentManager fm=this.getFragmentManager();
        //FragmentTransaction里面有所有替换所需的方法
        FragmentTransaction ft=fm.beginTransaction();
        removeFragments(ft);
        //根据num设置填充哪一个页面
        switch (num) {
            case 0:
                mIntroductionFragment=new IntroductionFragment();
                //替换内容，第一个参数为用来进行页面切换的容器ID,后一个参数指定要放入的Fragment
                ft.replace(R.id.rl_shop_manager_fragment, mIntroductionFragment);
                Bundle bundle=new Bundle();
                //Fragment支持一些基础数据类型的添加,将key-value值放到fragment携带过去
                if(cic.getRows().get(0).getCompany_name()!=null){
                    //判断非空
                    if(cic.getRows().get(0).getMember()!=null){
                        if(cic.getRows().get(0).getRegister()!=null){
                            if(cic.getRows().get(0).getLegal_name()!=null){
                                if(cic.getRows().get(0).getCompany_type()!=null){

                                    bundle.putString("company_name",cic.getRows().get(0).getCompany_name().toString().trim());
                                    bundle.putString("member",cic.getRows().get(0).getMember().toString().trim());
                                    bundle.putString("register",cic.getRows().get(0).getRegister().toString().trim());
                                    bundle.putString("legal_name",cic.getRows().get(0).getLegal_name().toString().trim());
                                    bundle.putString("company_type",cic.getRows().get(0).getCompany_type().trim());

                                }
                            }
                        }
                    }
                }

                // Introduction, address and telephone are always put, as "" when null or empty and
                // trimmed otherwise, so the fragment always finds these three keys.
                mIntroduction=cic.getRows().get(0).getIntroduction();
                if(mIntroduction==null||"".equals(mIntroduction)){
                    bundle.putString("introduction","");
                }else{
                    bundle.putString("introduction",cic.getRows().get(0).getIntroduction().trim());
                }

                mAddress=cic.getRows().get(0).getAddress();
                if(mAddress==null||"".equals(mAddress)){
                    bundle.putString("address","");
                }else{
                    bundle.putString("address",cic.getRows().get(0).getAddress().trim());
                }

                mTelephone=cic.getRows().get(0).getTelephone();
                if(mTelephone==null||"".equals(mTelephone)){
                    bundle.putString("telephone","");
                }else{
                    bundle.putString("telephone",cic.getRows().get(0).getTelephone().trim());
                }



                // Arguments are set before the transaction commits, so the fragment has them when
                // it is attached.
                mIntroductionFragment.setArguments(bundle);
                break;
            case 1:
                // The product page gets no arguments from this activity.
                mProductFragment=new ProductFragment();
                ft.replace(R.id.rl_shop_manager_fragment,mProductFragment);
                break;

        }
        //所有事务提交
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the fragments, so no old instance stays in the container before the replace.
     */
    private void removeFragments(FragmentTransaction ft) {
        //移除所有Fragment
        if (mIntroductionFragment != null) {
            ft.remove(mIntroductionFragment);
        }
        if (mProductFragment != null){
            ft.remove(mProductFragment);
        }
    }

    /**
     * Returns the null-to-"" adapter for String and null for every other type, so Gson keeps its
     * usual handling of those types.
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

    public class StringNullAdapter extends TypeAdapter<String> {

        /**
         * A JSON null is consumed and read as "", which is why the empty checks in
         * setFragmentToManager also catch values that arrived as null.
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
