/*
 * Searches companies by name and lists the matches. Typing non-empty text or pressing the search
 * button calls showListView, which POSTs {"company_name": text} and parses the reply into a
 * SearchCompany. Gson turns JSON null strings into "" while parsing. The reply is posted to the
 * main thread and kept in sc only if the edit text still holds the query it answered. When
 * ret_code is "0000", a new MyAdapter is set, which reads sc's rows on every call. Tapping a row
 * opens CompanyDetailActivity with that row's register.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dorlania.fApp.bean.SearchCompany;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class SearchCompanyActivity extends Activity {

    private TextView mSearchBtn;
    private ListView mSearchList;
    private EditText mEditSeacher;
    Context context;
    private SearchCompany sc;
    MyAdapter adapter;
    /**
     * Base prefix for picture URLs; getView appends the tail of each row's picture path to it.
     */
    private String url="http://www.server.example/";

    private List<HashMap<String,Object>> list=new ArrayList<HashMap<String, Object>>();
    /**
     * Scratch value for the row getView is currently binding; it is overwritten for every row.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);

        context=this;

        initView();

    }

    private void initView() {

        mSearchBtn= (TextView) findViewById(R.id.tv_search_company_search_btn);
        mEditSeacher= (EditText) findViewById(R.id.et_search_company_edit_seacher);

        mSearchList= (ListView) findViewById(R.id.lv_search_company_search_list);


        //EditText监听事件
        mEditSeacher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every change that leaves the text non-empty sends a new request, so several can be
            // in flight at once; downLoad drops replies to older text. Clearing the text only
            // hides the list and sends nothing.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //监听到EditText为空时，将ListView隐藏；不为空时，显示ListView
                if(s.length()==0){
                    mSearchList.setVisibility(View.GONE);
                }else{
                    showListView();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  搜索发请求
                //  判断是否为空，
                if(TextUtils.isEmpty(mEditSeacher.getText().toString().trim())){
                    Toast.makeText(context,"请输入您要搜索的内容",Toast.LENGTH_SHORT).show();

                }else{

                    showListView();

                }

            }
        });

    }

    private void showListView() {

        //ListView显示出来，发请求
        mSearchList.setVisibility(View.VISIBLE);
        downLoad();

    }

    /**
     * Built when the activity is constructed on the main thread, so the runnables posted from
     * OkHttp's callback thread run on the UI thread.
     */
    Handler handler=new Handler();

    private void downLoad() {

        String URL="http://www.server.example/bus100030.json";


        // Taken before the request so the reply can be matched to the text it answered;
        // jsonToString reads the same text in the same main-thread step.
        final String query = mEditSeacher.getText().toString().trim();
        OkHttpUtil.doPost(URL,jsonToString(),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchCompanyActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){

                    // serializeNulls only changes writing; the factory makes every String field
                    // that is JSON null parse as "".
                    Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<String>()).create();

                    // Parsing happens on the callback thread; only the posted runnable touches
                    // views or sc.
                    final SearchCompany reply = gson.fromJson(response.body().charStream(), SearchCompany.class);

                    Log.v("%%%%%%%%",String.valueOf(response.code()));

                    // sc is replaced only on the main thread, where the adapter reads it, and only
                    // by the reply to the text shown now: an earlier query's late reply is dropped.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!query.equals(mEditSeacher.getText().toString().trim())) {
                                return;
                            }
                            sc = reply;
                            runnable.run();
                        }
                    });
                }
                // A non-2xx reply posts nothing, so sc and the list keep their previous state.
                response.close();
            }
        });

    }

    /**
     * Runs searchSuccess; called directly from the posted runnable, so it is already on the main
     * thread.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {

            searchSuccess();

        }
    };

    /**
     * Compares the trimmed ret_code: "0000" rebuilds the list, "E999" shows ret_msg as a toast,
     * and any other code changes nothing.
     */
    private void searchSuccess() {

        if("0000".equals(sc.getRet_code().toString().trim())){
            //成功
            aboutList();
        }else if("E999".equals(sc.getRet_code().toString().trim())){
            Toast.makeText(context,sc.getRet_msg(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs after every successful reply and sets a fresh adapter, so the list redraws from the
     * current sc; the click listener also reads sc at tap time, so a list position indexes the
     * latest rows.
     */
    private void aboutList() {

        //点击事件

        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                startActivity(new Intent(SearchCompanyActivity.this,CompanyDetailActivity.class)
                        .putExtra("register",sc.getRows().get(position).getRegister()));


            }
        });


        adapter=new MyAdapter();
        mSearchList.setAdapter(adapter);


    }


    /**
     * Keeps no copy of the data: count, items and views all come from sc.getRows() on each call.
     */
    private class MyAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return sc.getRows().size();
        }

        @Override
        public Object getItem(int position) {
            return sc.getRows().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Inflates only when no recycled view is offered and caches its two child views in the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(SearchCompanyActivity.this, R.layout.itme_search_company_list, null);
                holder = new ViewHolder();

                holder.mSearchCompanyPic = (ImageView) convertView.findViewById(R.id.iv_search_company_pic);
                holder.mSearchCompanyName= (TextView) convertView.findViewById(R.id.tv_search_company_name);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            mPath=sc.getRows().get(position).getCompany_picture();

            // A missing or empty picture path shows the default drawable. Otherwise the first 39
            // characters of the trimmed path are dropped and the rest is appended to url; a
            // 45-character path adds its last 6 characters.
            if(mPath==null||"".equals(mPath)){

                Log.v("!@#$%^&*()_+","1234567890");


                holder.mSearchCompanyPic.setImageResource(R.drawable.moren);



            }else{
                mPath=sc.getRows().get(position).getCompany_picture().toString().trim();
                Log.v("1234567890",mPath);

                Picasso.with(SearchCompanyActivity.this).load(url+mPath.substring(39)).into(holder.mSearchCompanyPic);
            }



            holder.mSearchCompanyName.setText(sc.getRows().get(position).getCompany_name().toString().trim());



            return convertView;
        }

    }

    private class ViewHolder {

        ImageView mSearchCompanyPic;
        TextView mSearchCompanyName;

    }

    /**
     * Builds the request body from the trimmed text, e.g. "  abc " gives {"company_name":"abc"}.
     */
    private String jsonToString() {

        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_name",mEditSeacher.getText().toString().trim());


        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = mJsonobjData.toString();

        Log.v("123456",str);

        return str;
    }

    /**
     * Handles only String: returning null for any other type lets Gson use its usual adapter for
     * it.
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
         * Consumes a JSON null and returns "", so parsed String fields hold "" instead of null;
         * nextString also returns JSON numbers as text.
         */
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        /**
         * Writes null as JSON null, so the null-to-"" mapping applies only when reading.
         */
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);

        }
    }

}
