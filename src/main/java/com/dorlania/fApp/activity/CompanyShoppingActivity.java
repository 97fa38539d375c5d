/*
 * Lists companies a page at a time and opens a company's details when a row is tapped. downLoad
 * posts {"size":"5","page":pageNo}. Its callback parses the reply into csc and posts runnable1,
 * whose companyList turns each row into a map, appends it to total, refreshes MyAdapter and
 * advances pageNo. The scroll listener calls downLoad again when the list rests with its last row
 * visible, while isLoading shows no request is pending. pageNo is static, so every instance shares
 * it, and onDestroy resets it to 1.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dorlania.fApp.bean.CompanyShoppingClass;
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

/**
 * 商品页面
 */
public class CompanyShoppingActivity extends Activity{
    private RelativeLayout mShopManagerBack;
    private ListView mCompanyShoppingList;
    /**
     * oneTotal holds the rows of the latest page only. total holds every page loaded so far and is
     * what MyAdapter and the item click read.
     */
    private List<HashMap<String,String>> oneTotal = new ArrayList<>();
    private List<HashMap<String,String>> total = new ArrayList<>();
    private String url = "http://www.shop-portal.example/";
    private CompanyShoppingClass csc;
    private String mPath;
    /**
     * True when the last row is on screen; onScroll sets it.
     */
    private boolean is_divPage;
    /**
     * True from the moment downLoad sends a request until it fails, returns a non-success status
     * or companyList handles the reply.
     */
    private boolean isLoading;
    /**
     * Taken from csc.getNum() and compared with pageNo as the number of pages.
     */
    private int pageCount;
    /**
     * Page number that the next request asks for; it starts at 1 and rises by one after each page
     * is handled.
     */
    private static int pageNo = 1;

    MyAdapter adapter;
    Handler handler = new Handler();
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            // Skips the update once the activity is destroyed, because onDestroy has already
            // cleared the list view.
            if (isDestroyed()) {
                return;
            }
            companyList();
        }
    };

    private void companyList() {
        // Cleared first, so even a ret_code failure or an empty result lets the next scroll
        // request again.
        isLoading = false;
        if ("0000".equals(csc.getRet_code())){
            pageCount = csc.getNum();
            // A count of 0 only shows a toast; total, the adapter and pageNo stay as they were.
            if (pageCount == 0){
                Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
            }else{
                oneTotal.clear();
                for (int i = 0;i < csc.getRows().size();i++){
                    // A null row adds a toast and is skipped, so a page may add fewer than 5 maps.
                    if (csc.getRows().get(i) != null){
                        HashMap<String,String> maps = new HashMap<>();
                        maps.put("company_name",csc.getRows().get(i).getCompany_name());
                        maps.put("register",csc.getRows().get(i).getRegister());

                        mPath = csc.getRows().get(i).getCompany_picture();
                        if (mPath != null && !"".equals(mPath)){
                            // keep only the part after the fixed-length prefix; it is appended to the base url later
                            maps.put("company_picture",mPath.toString().trim().substring(39));
                        }else{
                            // "0" marks a missing picture; getView checks for it and shows the
                            // default drawable.
                            maps.put("company_picture","0");
                        }
                        maps.put("company_type",csc.getRows().get(i).getCompany_type());
                        oneTotal.add(maps);
                    }else{
                        Toast.makeText(this, "没有更多数据啦...", Toast.LENGTH_SHORT).show();
                    }
                }
                total.addAll(oneTotal);
                // The adapter is attached only on the first page; later pages reach the list
                // through notifyDataSetChanged on the same total.
                if (pageNo == 1){
                    mCompanyShoppingList.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                // After the first reply, pageNo goes from 1 to 2, so the next jsonStr asks for
                // page 2.
                pageNo++;
                mCompanyShoppingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes total, the same list the adapter draws, so the tapped
                        // row's register is passed on.
                        startActivity(new Intent(CompanyShoppingActivity.this,CompanyDetailActivity.class)
                        .putExtra("register",total.get(position).get("register")));

                    }
                });
            }
        }else{
            Toast.makeText(this, csc.getRet_msg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_shopping);
        mShopManagerBack = (RelativeLayout) findViewById(R.id.rl_shop_manager_back);
        mCompanyShoppingList = (ListView) findViewById(R.id.lv_company_shopping_list);
        adapter = new MyAdapter();
        setOnclick();
        downLoad();
        mCompanyShoppingList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when the list comes to rest with its last row in view,
                // pages remain and no page request is pending. With pageCount 3, pages 1 to 3
                // load. After that pageNo is 4, and every scroll state change shows the
                // no-more-data toast.
                if (is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageNo <= pageCount && !isLoading){
                    Toast.makeText(CompanyShoppingActivity.this, "正在获取更多数据...", Toast.LENGTH_SHORT).show();
                    downLoad();
                }else if (pageNo > pageCount){
                    Toast.makeText(CompanyShoppingActivity.this, "没有更多数据啦...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pageNo is static, so without this reset the next launch would start at the page where
        // this one stopped.
        pageNo = 1;
        setContentView(R.layout.activity_empty);
        mCompanyShoppingList = null;
    }

    private void downLoad() {
        String url = "http://www.shop-portal.example/bus100060.json";
        // Set before sending, so scroll events during the request do not start a second load of
        // the same page.
        isLoading = true;
        OkHttpUtil.doPost(url,jsonStr(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("shibai shiabosndfioa","shibai");
                isLoading = false;
                // The failure toast goes through handler because the callback may run off the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CompanyShoppingActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    Log.v("list...123456789",String.valueOf(response.body()));
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory( new NullStringToEmptyAdapterFactory()).create();
                    csc = gson.fromJson(response.body().charStream(), CompanyShoppingClass.class);
                    handler.post(runnable1);
                }else{
                    // A non-success status only clears the flag; csc, total and pageNo stay
                    // unchanged, so the next scroll retries the same page.
                    isLoading = false;
                }
                response.close();
            }
        });
    }

    private void setOnclick() {
        mShopManagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both values are strings; with pageNo 2 the body is {"size":"5","page":"2"}.
     */
    private String jsonStr(){
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("size","5");
            mJsonobjData.put("page",""+pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = mJsonobjData.toString();
        Log.v("123456", str);
        return str;
    }
    /**
     * Supplies an adapter only for String. Returning null for other types lets Gson fall back to
     * its defaults.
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
     * Reading turns a JSON null string into "", so the toString and trim calls in getView do not
     * meet a null name or type sent as null.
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
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return total.size();
        }

        @Override
        public Object getItem(int position) {
            return total.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                convertView = View.inflate(CompanyShoppingActivity.this, R.layout.item_company_shopping, null);
                holder = new ViewHolder();
                holder.mCompanyPic = (ImageView) convertView.findViewById(R.id.iv_company_pic);
                holder.mCompanyName = (TextView) convertView.findViewById(R.id.tv_company_name);
                holder.mCompanyClass = (TextView) convertView.findViewById(R.id.tv_company_class);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }


            // "0" was stored by companyList for a missing picture; any other value is a path
            // appended to the base url field.
            if ("0".equals(total.get(position).get("company_picture").toString().trim())){
                holder.mCompanyPic.setImageResource(R.drawable.moren);
            }else{
                Picasso.with(CompanyShoppingActivity.this).load(url+total.get(position).get("company_picture").toString().trim()).into(holder.mCompanyPic);
            }
            holder.mCompanyName.setText(total.get(position).get("company_name").toString().trim());
            holder.mCompanyClass.setText(total.get(position).get("company_type").toString().trim());
            return convertView;
        }
    }
    private class ViewHolder{
        ImageView mCompanyPic;
        TextView mCompanyName;
        TextView mCompanyClass;

    }
}
