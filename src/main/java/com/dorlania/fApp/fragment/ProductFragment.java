/*
 * Shows a company's products as a paged list and lets each row be listed or unlisted on the
 * server. onCreateView reads the company register from the local SQLite database, resets paging
 * and asks for page 1 through aboutListMeth. The reply is parsed into pfc and passed through
 * handler to productList, which appends rows to total and refreshes MyAdapter. The scroll listener
 * asks for the next page when the list rests at its bottom. A listing tap flips isGrounding, sets
 * status and mProductId and calls commitServer, whose reply reaches commitSuccess through gcc and
 * handler.
 */
package com.dorlania.fApp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dorlania.fApp.activity.GoodsDetailEditActivity;
import com.dorlania.fApp.bean.GoodsCommitClass;
import com.dorlania.fApp.bean.ProductFragmentClass;
import com.dorlania.fApp.utils.DbSqlOpen;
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

public class ProductFragment extends Fragment {

    private View view;
    private ListView mLvShopManager;

    /**
     * oneTotal holds only the page being parsed and is cleared for each page; total holds every
     * row loaded so far, and its index is the list position used by MyAdapter and isGrounding.
     */
    private List<HashMap<String, String>> oneTotal = new ArrayList<>();
    private List<HashMap<String, String>> total = new ArrayList<>();

    private String mPath;

    private String url = "http://www.shop-backend.example/";
    private String mProductId;
    /**
     * "1" asks for listed, "0" for unlisted; read by jsonProduct when commitServer builds its
     * body.
     */
    private String status = "1";

    /**
     * Next page to request. It is static, so one value is shared by every instance, which is why
     * onCreateView sets it back to 1.
     */
    private static int pageNo;
    /**
     * True while the last row of the list is on screen; set by onScroll and read by
     * onScrollStateChanged.
     */
    private boolean is_divPage;
    /**
     * True from the moment a page request is sent until its reply is handled or fails, so
     * scrolling cannot start a second request for the same page.
     */
    private boolean isLoading;

    /**
     * Taken from the reply's num and compared with pageNo as the last page that can be requested.
     */
    private int pageCount;

    private DbSqlOpen mSqlOpen;
    /**
     * Company register read from COMPANYDATA; both request bodies send it.
     */
    private String sqlRegister;

    /**
     * Last parsed list reply, written in the response callback and read by productList once
     * handler runs runnable1.
     */
    private ProductFragmentClass pfc;
    Handler handler = new Handler();
    /**
     * Posted after a listing-change reply so commitSuccess runs through handler.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            commitSuccess();
        }
    };

    /**
     * Turns the reply in pfc into rows. isLoading is cleared first, so a reply with another code
     * also lets scrolling ask again. With num 0 only a toast is shown and pageNo stays, so the
     * same page is asked for next time. Otherwise each non-null row becomes a map of trimmed
     * strings, the page is appended to total and pageNo moves on. With a page size of 5, page 1
     * leaves total at 5 rows and pageNo at 2; page 2 takes total to 10 and initData fills
     * isGrounding for positions 5 to 9.
     */
    private void productList() {
        if (getActivity() == null) {
            return;
        }
        isLoading = false;
        // Only "0000" is handled; any other code leaves the list as it is, with no message.
        if ("0000".equals(pfc.getRet_code())) {
            pageCount = pfc.getNum();
            if (pageCount == 0) {
                Toast.makeText(getActivity(), "没有数据！！", Toast.LENGTH_SHORT).show();
            } else {
                oneTotal.clear();
                for (int i = 0; i < pfc.getRows().size(); i++) {
                    if (pfc.getRows().get(i) == null) {
                        Toast.makeText(getActivity(), "没有更多数据啦...", Toast.LENGTH_SHORT).show();
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("product_id", pfc.getRows().get(i).getProduct_id()
                                .toString().trim());
                        map.put("product_name", pfc.getRows().get(i).getProduct_name()
                                .toString().trim());
                        mPath = pfc.getRows().get(i).getProduct_picture();
                        // A missing or empty picture is stored as "0", the marker getView turns
                        // into the default image.
                        if (mPath == null || "".equals(mPath)) {
                            map.put("product_picture", "0");
                        } else {
                            // keep only the part of the picture path that follows the server prefix
                            map.put("product_picture", mPath.toString().trim().substring(39));
                        }
                        // Missing monthly sales become "0" so the row still shows a number.
                        if (pfc.getRows().get(i).getMonth_sales() == null || "".equals(pfc.getRows().get(i).getMonth_sales())) {
                            map.put("month_sales", "0");
                        } else {
                            map.put("month_sales", pfc.getRows().get(i).getMonth_sales()
                                    .toString().trim());
                        }
                        map.put("count", pfc.getRows().get(i).getCount()
                                .toString().trim());
                        map.put("price", pfc.getRows().get(i).getPrice()
                                .toString().trim());
                        map.put("freight", pfc.getRows().get(i).getFreight()
                                .toString().trim());
                        map.put("product_status", pfc.getRows().get(i).getProduct_status()
                                .toString().trim());
                        oneTotal.add(map);
                    }
                }
                total.addAll(oneTotal);
                // The adapter is built only on the first page; its constructor already calls
                // initData, so the call below adds nothing then. Later pages keep the same adapter
                // and only add the new positions.
                if (pageNo == 1) {
                    adapter = new MyAdapter();
                    mLvShopManager.setAdapter(adapter);
                }
                adapter.initData();
                adapter.notifyDataSetChanged();
                // Advanced only after a page with data, so an empty or failed reply repeats the
                // same page number.
                pageNo++;
                mLvShopManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product, container, false);
        mLvShopManager = (ListView) view.findViewById(R.id.lv_manager_list_id);
        // Must run before aboutListMeth, since jsonStr puts sqlRegister in the body.
        sqlRegisterData();
        // Restarting at page 1 with an empty total makes a recreated view load from the start; the
        // adapter is rebuilt when that first page arrives.
        pageNo = 1;
        total.clear();
        aboutListMeth();
        //ListView实现无限滑动加载
        mLvShopManager.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new page is asked for only when the list rests at its bottom, pages remain and
                // no request is in flight. With pageCount 3, loading pages 1 to 3 leaves pageNo at
                // 4, so this branch is no longer taken.
                if (is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && pageNo <= pageCount && !isLoading) {
                    Toast.makeText(getActivity(), "正在获取更多数据...", Toast.LENGTH_SHORT).show();
                    aboutListMeth();
                } else if (pageNo > pageCount) {
                    Toast.makeText(getActivity(), "没有更多数据啦...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 5, visible 5 and total 10 give true, since the last row is on
                // screen.
                is_divPage = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });
        return view;
    }

    /**
     * Reads every row of COMPANYDATA; each row overwrites sqlRegister, so the last row wins, and
     * an empty table leaves it as it was. The cursor and database are both closed before
     * returning.
     */
    private void sqlRegisterData() {
        mSqlOpen = new DbSqlOpen(getActivity(), "CompanyData.db", null, 1);
        SQLiteDatabase db = mSqlOpen.getReadableDatabase();
        Cursor cursor = db.query("COMPANYDATA", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            sqlRegister = cursor.getString(cursor
                    .getColumnIndex("register")).toString().trim();
            Log.v("Query CompanyData.db", sqlRegister);
        }
        cursor.close();
        db.close();
    }

    /**
     * Holds one row's views, stored as the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView mGoodsImg;
        TextView mGoodsName;
        TextView mItemGoodsStock;
        TextView mItemGoodsMonthSales;
        TextView mGoodsPrice;
        TextView mItemGoodsEdit;
        TextView mItemGoodsGrounding;
    }

    /**
     * Stays null until the first page with data arrives.
     */
    MyAdapter adapter;

    /**
     * Serves the rows of total and keeps each row's listing state in isGrounding, which must have
     * an entry for every position getView is asked for.
     */
    public class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter() {
            super();
            initData();
        }

        /**
         * Keyed by row position in total. True means listed (product_status "1"). Taps flip it
         * locally before the server answers. The flip is kept whatever the server replies; a
         * request that never reaches it flips the row back.
         */
        HashMap<Integer, Boolean> isGrounding = new HashMap<>();
        /**
         * Keys are filled from 0 upward with no gaps, so size is the first position without a
         * state: with 5 entries and 10 rows, positions 5 to 9 are added. product_status "1" gives
         * true and any other value gives false.
         */
        private void initData() {
            // only items that have no listing state yet
            for (int i = isGrounding.size(); i < total.size(); i++) {
                Log.v("QWERTYUI", "!@#$%^&");
                if ("1".equals(total.get(i).get("product_status").toString().trim())) {
                    isGrounding.put(i, true);
                } else {
                    isGrounding.put(i, false);


                }
            }
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView already carries its ViewHolder, so only a new row is inflated
            // and looked up.
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.items_product, null);
                holder = new ViewHolder();
                holder.mGoodsImg = (ImageView) convertView.findViewById(R.id.iv_goods_item_img);
                holder.mGoodsName = (TextView) convertView.findViewById(R.id.tv_item_goods_name);
                holder.mItemGoodsStock = (TextView) convertView.findViewById(R.id.tv_item_goods_stock);
                holder.mItemGoodsMonthSales = (TextView) convertView.findViewById(R.id.tv_item_goods_month_sales);
                holder.mGoodsPrice = (TextView) convertView.findViewById(R.id.tv_item_goods_price);
                holder.mItemGoodsEdit = (TextView) convertView.findViewById(R.id.tv_item_goods_edit);
                holder.mItemGoodsGrounding = (TextView) convertView.findViewById(R.id.tv_item_goods_grounding);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // "0" is the marker productList stores for a row without a picture.
            if ("0".equals(total.get(position).get("product_picture").toString().trim())) {
                holder.mGoodsImg.setImageResource(R.drawable.moren);
            } else {
                // The stored value is a path relative to url, so the full address is url followed
                // by it.
                Picasso.with(getActivity())
                        .load(url + total.get(position).get("product_picture").toString().trim())
                        .into(holder.mGoodsImg);
            }
            holder.mGoodsName.setText(total.get(position).get("product_name").toString().trim());
            holder.mItemGoodsStock.setText("库存 " + total.get(position).get("count").toString().trim());
            holder.mItemGoodsMonthSales.setText("月售 " + total.get(position).get("month_sales").toString().trim());
            holder.mGoodsPrice.setText("￥ " + total.get(position).get("price").toString().trim());
            holder.mItemGoodsEdit.setTag(position);
            // Opens the edit screen with the row's fields as string extras; product_picture may be
            // the "0" marker.
            holder.mItemGoodsEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodsDetailEditActivity.class);
                    intent.putExtra("product_id", total.get(position).get("product_id").toString().trim());
                    intent.putExtra("product_picture", total.get(position).get("product_picture").toString().trim());
                    intent.putExtra("product_name", total.get(position).get("product_name").toString().trim());
                    intent.putExtra("count", total.get(position).get("count").toString().trim());
                    intent.putExtra("price", total.get(position).get("price").toString().trim());
                    intent.putExtra("freight", total.get(position).get("freight").toString().trim());
                    startActivity(intent);
                }
            });
            holder.mItemGoodsGrounding.setTag(position);
            holder.mItemGoodsGrounding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // status and mProductId are shared fields read by jsonProduct. They must be set
                    // before commitServer, which builds the body right away, so each request keeps
                    // the values of its own tap.
                    if (isGrounding.get(position)) {
                        isGrounding.put(position, false);
                        status = "0";
                        mProductId = total.get(position).get("product_id").toString().trim();
                        commitServer();
                        notifyDataSetChanged();
                    } else {
                        isGrounding.put(position, true);
                        status = "1";
                        mProductId = total.get(position).get("product_id").toString().trim();
                        commitServer();
                        notifyDataSetChanged();
                    }
                }
            });
            // The button offers the opposite of the current state: listed rows show the take-down
            // label in list_line colour, unlisted rows the put-up label in login_bar_background
            // colour.
            if (isGrounding.get(position)) {
                holder.mItemGoodsGrounding.setTextColor(getResources().getColor(R.color.list_line));
                holder.mItemGoodsGrounding.setText("下架");
            } else {
                holder.mItemGoodsGrounding.setTextColor(getResources().getColor(R.color.login_bar_background));
                holder.mItemGoodsGrounding.setText("上架");
            }
            return convertView;
        }
    }


    /**
     * Posted after a list reply so productList runs through handler.
     */
    Runnable runnable1 = new Runnable() {
        public void run() {
            productList();
        }
    };

    /**
     * Posts the request for page pageNo and sets isLoading while it is in flight. A failure or
     * unsuccessful status clears the flag here; a successful reply is parsed with null strings
     * read as "" and passed to productList, which clears it there. The failure toast is shown only
     * while the fragment is attached.
     */
    private void aboutListMeth() {
        String url = "http://www.shop-backend.example/search300010.json";
        isLoading = true;
        OkHttpUtil.doPost(url, jsonStr(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isLoading = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
                    // The body stream is read in full here, before the response is closed below.
                    pfc = gson.fromJson(response.body().charStream(), ProductFragmentClass.class);
                    handler.post(runnable1);
                } else {
                    isLoading = false;
                }
                response.close();
            }
        });
    }

    /**
     * Builds the list request body from sqlRegister, the current pageNo as a string and a page
     * size of "5". With pageNo 2 it gives page "2" and size "5" alongside company_register.
     */
    private String jsonStr() {
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_register", sqlRegister);
            mJsonobjData.put("page", pageNo + "");
            mJsonobjData.put("size", "5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = mJsonobjData.toString();
        Log.v("123456", str);
        return str;
    }

    /**
     * Last parsed listing-change reply, written in the response callback and read by
     * commitSuccess.
     */
    private GoodsCommitClass gcc;

    /**
     * Sends the listing change for mProductId; the reply is shown by commitSuccess through the
     * handler.
     */
    private void commitServer() {
        String url = "http://www.shop-backend.example/product200030.json";
        // Copied now so the failure callback restores the row of this tap even if a later tap has
        // changed mProductId and status.
        final String productId = mProductId;
        final boolean listed = "1".equals(status);
        OkHttpUtil.doPost(url, jsonProduct(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the change never reached the server: the row shows its old state again
                        for (int i = 0; i < total.size(); i++) {
                            if (productId.equals(total.get(i).get("product_id").toString().trim())) {
                                adapter.isGrounding.put(i, !listed);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
                    gcc = gson.fromJson(response.body().charStream(), GoodsCommitClass.class);
                    // An unsuccessful status shows nothing and leaves the flipped state in place.
                    handler.post(runnable);
                }
                response.close();
            }
        });
    }

    /**
     * Reads a JSON null as an empty string, so String fields of a parsed reply are "" rather than
     * null; on writing, a null value is still written as JSON null.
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

    /**
     * Handles only String; returning null for any other type lets Gson use its usual adapter.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            @SuppressWarnings("unchecked")
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    /**
     * Shows the server's message for "0000", "E999" and "3000"; other codes show nothing. A change
     * the server refuses is not undone in isGrounding.
     */
    private void commitSuccess() {
        // Nothing is shown once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        if ("0000".equals(gcc.getRet_code().toString().trim())) {
            Toast.makeText(getActivity(), gcc.getRet_msg(), Toast.LENGTH_SHORT).show();
        } else {
            if ("E999".equals(gcc.getRet_code().toString().trim())) {
                Toast.makeText(getActivity(), gcc.getRet_msg(), Toast.LENGTH_SHORT).show();
            } else if ("3000".equals(gcc.getRet_code().toString().trim())) {
                Toast.makeText(getActivity(), gcc.getRet_msg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the listing-change body from sqlRegister, mProductId and status as they stand at the
     * call. A tap that takes product P1 down gives product_id "P1" and product_status "0"
     * alongside company_register.
     */
    private String jsonProduct() {
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_register", sqlRegister);
            mJsonobjData.put("product_id", mProductId);
            mJsonobjData.put("product_status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = mJsonobjData.toString();
        Log.v("123456", str);
        return str;
    }
}
