/*
 * Shows one product's details and lets the user pick a quantity or chat with the seller. onCreate
 * reads the product id, the seller's register and the company name from the launching Intent,
 * binds the views, sets the click listeners and posts a JSON request naming the register and
 * product id. The HTTP callback parses the reply into cpdc with a Gson that reads JSON null
 * strings as "", then posts runnable to the main-thread handler. That runnable runs
 * downLoadSuccess, which fills the image, name, price, freight and company name from the first
 * row. The plus and minus buttons keep the quantity as text in the count view and show minus and
 * the count only while the quantity is above 0.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hyphenate.chat.EMMessage;
import com.dorlania.fApp.R;
import com.dorlania.fApp.bean.CompanyProductDetailClass;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class CompanyProductDetailActivity extends Activity{
    /**
     * Product id and seller register come from the Intent extras "id" and "register" and are sent
     * as the request body by jsonStr; mRegister is also the chat partner's user id.
     */
    private String mId;
    private String mRegister;
    private String mCName;
    private ImageView mCompanyProductDetailImg;
    private TextView mCompanyProductDetailName;
    private TextView mCompanyProductDetailPrice;
    private TextView mCompanyProductDetailMinus;
    private TextView mCompanyProductDetailNums;
    private TextView mCompanyProductDetailPlus;
    private TextView mCompanyProductDetailFreight;
    private TextView mCompanyProductDetailIntentCompany;
    private TextView mCompanyProductDetailChatSeller;
    private ImageView mCompanyProductDetailTrolley;
    private TextView mCompanyProductDetailCountPrice;
    private TextView mCompanyProductDetailStatements;
    private String mPath;
    private String url = "http://www.shop-portal.example/";
    /**
     * Written by the HTTP callback and read on the main thread by downLoadSuccess; the handler
     * post orders the write before the read.
     */
    private CompanyProductDetailClass cpdc;
    /**
     * Created with the activity, so it posts to the main thread, where view updates must happen.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            downLoadSuccess();
        }
    };

    /**
     * Only ret_code "0000" counts as success. The method then reads row 0 only, so a success reply
     * must carry at least one row.
     */
    private void downLoadSuccess() {
        if ("0000".equals(cpdc.getRet_code())){
            Log.v("QWERTYU","!@#$%^");
            mPath = cpdc.getRows().get(0).getProduct_picture();

            // A null or empty picture path shows the default drawable instead of a network image.
            if (mPath != null && !"".equals(mPath)){
                // drop the fixed-length prefix and load the rest relative to the base url
                Picasso.with(this).load(url+mPath.toString().trim().substring(39)).into(mCompanyProductDetailImg);
            }else{
                mCompanyProductDetailImg.setImageResource(R.drawable.moren);
            }
            mCompanyProductDetailName.setText(cpdc.getRows().get(0).getProduct_name().toString());
            // Each successful load resets the chosen quantity to 0 and hides minus and the count.
            mCompanyProductDetailNums.setText("0");
            mCompanyProductDetailMinus.setVisibility(View.GONE);
            mCompanyProductDetailNums.setVisibility(View.GONE);
            // Price and freight are shown as received with a currency prefix; a price of "12.50"
            // shows as "￥12.50".
            mCompanyProductDetailPrice.setText("￥"+cpdc.getRows().get(0).getPrice().toString());
            mCompanyProductDetailFreight.setText("运费：￥"+cpdc.getRows().get(0).getFreight().toString());
            // The company name comes from the Intent, not from the response.
            mCompanyProductDetailIntentCompany.setText(mCName);

        }else{
            // On any other ret_code the message is only logged, and the views keep what they
            // already show.
            Log.v("",cpdc.getRet_msg());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_product_detail);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        Log.v("!@#$%^",mId);
        mRegister = intent.getStringExtra("register");
        Log.v("!@#$%^",mRegister);
        mCName = intent.getStringExtra("company_name");
        // init must run before setClick and before any posted downLoadSuccess, because both use
        // the view fields it fills.
        init();
        // Only starts the request; the reply reaches the views later through handler.post.
        downLoadData();
        // downLoadSuccess can only run after onCreate returns, so this reads the layout's initial
        // text, which must parse as an integer. At 0 the minus button and the count start hidden.
        int i = Integer.parseInt(mCompanyProductDetailNums.getText().toString());
        if (i == 0){
            mCompanyProductDetailMinus.setVisibility(View.GONE);
            mCompanyProductDetailNums.setVisibility(View.GONE);
        }
        setClick();
    }

    private void setClick() {
        mCompanyProductDetailChatSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a one-to-one chat (ChatType.Chat) with the seller, using the register as
                // the user id.
                Intent intent = new Intent(CompanyProductDetailActivity.this, ChatActivity.class);
                intent.putExtra("userId",mRegister);
                intent.putExtra("chatType",EMMessage.ChatType.Chat);
                startActivity(intent);
            }
        });
        // Minus is visible only while the quantity is at least 1, so it cannot take the count
        // below 0. For example, 1 becomes 0, and minus and the count hide again.
        mCompanyProductDetailMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(mCompanyProductDetailNums.getText().toString());
                i --;
                mCompanyProductDetailNums.setText(""+i);
                if (i == 0){
                    mCompanyProductDetailMinus.setVisibility(View.GONE);
                    mCompanyProductDetailNums.setVisibility(View.GONE);
                }
            }
        });
        // Only the step from 0 to 1 reveals minus and the count. Higher counts just update the
        // text.
        mCompanyProductDetailPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(mCompanyProductDetailNums.getText().toString());
                i ++;
                mCompanyProductDetailNums.setText(""+i);
                if (i == 1){
                    mCompanyProductDetailMinus.setVisibility(View.VISIBLE);
                    mCompanyProductDetailNums.setVisibility(View.VISIBLE);
                }
            }
        });
        mCompanyProductDetailIntentCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mCompanyProductDetailStatements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * This local url shadows the field url, which serves only as the base for image paths.
     */
    private void downLoadData() {
        String url = "http://www.shop-portal.example/search300030.json";
        OkHttpUtil.doPost(url,jsonStr(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP status leaves cpdc and the views unchanged.
                if (response.isSuccessful()){

                    // Turns JSON null strings into "", so the toString calls in downLoadSuccess never
                    // get null from a null field. Fields missing from the response still stay null.
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory( new NullStringToEmptyAdapterFactory()).create();
                    cpdc = gson.fromJson(response.body().charStream(), CompanyProductDetailClass.class);
                    Log.v("qwertu2345",String.valueOf(response.code()));
                    handler.post(runnable);
                }
                // Closing the response releases its body and connection, whether or not the status
                // was successful.
                response.close();
            }
        });
    }
    /**
     * Builds the body {"company_register": mRegister, "product_id": mId}.
     */
    private String jsonStr() {
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_register",mRegister);
            mJsonobjData.put("product_id",mId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = mJsonobjData.toString();
        Log.v("123456", str);
        return str;
    }
    /**
     * Must follow setContentView, since findViewById searches the layout set there.
     */
    private void init() {
        mCompanyProductDetailImg = (ImageView) findViewById(R.id.iv_company_product_detail_img);
        mCompanyProductDetailName = (TextView) findViewById(R.id.tv_company_product_detail_name);
        mCompanyProductDetailPrice = (TextView) findViewById(R.id.tv_company_product_detail_price);
        mCompanyProductDetailMinus = (TextView) findViewById(R.id.tv_company_product_detail_minus);
        mCompanyProductDetailNums = (TextView) findViewById(R.id.tv_company_product_detail_nums);
        mCompanyProductDetailPlus = (TextView) findViewById(R.id.tv_company_product_detail_plus);
        mCompanyProductDetailFreight = (TextView) findViewById(R.id.tv_company_product_detail_freight);
        mCompanyProductDetailIntentCompany = (TextView) findViewById(R.id.tv_company_product_detail_intent_company);
        mCompanyProductDetailChatSeller = (TextView) findViewById(R.id.tv_company_product_detail_chat_seller);
        mCompanyProductDetailTrolley = (ImageView) findViewById(R.id.iv_company_product_detail_trolley);
        mCompanyProductDetailCountPrice = (TextView) findViewById(R.id.tv_company_product_detail_count_price);
        mCompanyProductDetailStatements = (TextView) findViewById(R.id.tv_company_product_detail_statements);
    }

    /**
     * Supplies an adapter only for String. Returning null for every other type lets Gson use its
     * default adapters for numbers, lists and nested beans.
     */
    public class NullStringToEmptyAdapterFactory<T>  implements TypeAdapterFactory {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }
    /**
     * On reading, JSON null becomes ""; any other string token is returned as read. On writing, a
     * null stays JSON null, so only parsing differs from Gson's default.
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
