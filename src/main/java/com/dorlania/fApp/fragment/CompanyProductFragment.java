/*
 * Shows a paged list of one company's products and adds more pages as the user scrolls to the
 * bottom. Each request POSTs a JSON body built from the register argument and the current page
 * number. The OkHttp callback parses the reply with Gson off the main thread, then posts runnable1
 * to the handler, so companyProductList turns the rows into string maps and appends them to total,
 * the list MyAdapter reads. isLoading stops requests from overlapping, pageNo advances only after
 * a page is shown, and pageCount comes from each reply's num field. The fragment also handles the
 * plus and minus clicks, finding the row from the position stored in each button's tag.
 */
package com.dorlania.fApp.fragment;

import android.app.Fragment;
import android.content.Intent;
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
import com.dorlania.fApp.activity.CompanyProductDetailActivity;
import com.dorlania.fApp.bean.CompanyProductClass;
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
 * 企业服务产品列表
 */

public class CompanyProductFragment extends Fragment implements View.OnClickListener{
    private View view;
    private ListView mLvCompanyProductListId;
    private MyAdapter adapter;
    private String mRegister;
    private String mCName;

    /**
     * Holds the rows of the page just parsed. It is cleared at the start of each page and then
     * appended to total, so total keeps every loaded page in display order and list positions
     * index straight into it.
     */
    private List<HashMap<String,String>> oneTotal = new ArrayList<>();
    private List<HashMap<String,String>> total = new ArrayList<>();

    /**
     * The latest parsed reply. It is written on the OkHttp thread before runnable1 is posted, and
     * read on the main thread by companyProductList.
     */
    private CompanyProductClass cpc;
    private String mPath;
    /**
     * The next page to request. Because it is static, every instance of this fragment shares it;
     * onCreateView sets it back to 1.
     */
    private static int pageNo;
    /**
     * Copied from the reply's num field, and compared with pageNo by the scroll listener. With num
     * 3, pages 1 to 3 load, pageNo then reads 4, and further scrolling only shows the no-more-data
     * toast.
     */
    private int pageCount;
    private boolean is_divPage;
    /**
     * True from the start of a request until it fails or companyProductList runs.
     */
    private boolean isLoading;
    /**
     * Base address that getView puts in front of each stored picture path.
     */
    private String url = "http://www.product-portal.example/";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_company_product,container,false);
        mLvCompanyProductListId = (ListView) view.findViewById(R.id.lv_company_product_list_id);

        // The arguments must carry "register" and "company_name". register is sent as
        // company_register in every request, and both values are passed on to the detail screen.
        Bundle bundle = getArguments();
        mRegister = bundle.getString("register");
        mCName = bundle.getString("company_name");

        // Must be 1 before aboutListMeth, because jsonStr reads pageNo to pick the page, and
        // companyProductList uses pageNo == 1 to create the adapter. Rows kept from an earlier
        // view are dropped, as page one is loaded again.
        pageNo=1;
        total.clear();
        //调接口
        aboutListMeth();

        mLvCompanyProductListId.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when the list rests idle with its last row visible,
                // pages remain and no page request is pending. Once pageNo passes pageCount, any
                // scroll-state change shows the no-more-data toast, even away from the bottom.
                if (is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageNo <= pageCount && !isLoading) {
                    Toast.makeText(getActivity(), "正在获取更多数据...", Toast.LENGTH_SHORT).show();
                    aboutListMeth();
                } else if (pageNo > pageCount) {
                    Toast.makeText(getActivity(), "没有更多数据啦...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True exactly when the last adapter row is on screen. For example, rows 5 to 9
                // visible out of 10 gives 5 + 5 == 10.
                is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        return view;
    }

    // 网络失败或请求不成功时提示
    Runnable failed = new Runnable() {
        @Override
        public void run() {
            // Skips the toast when the fragment is no longer attached, because the reply may
            // arrive after it has left its activity.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Sets isLoading before sending so the scroll listener cannot start a second request. The body
     * comes from jsonStr, so it uses pageNo as it stands at call time. OkHttp runs the callback
     * off the main thread, which is why all UI work goes through the handler.
     */
    private void aboutListMeth() {
        isLoading = true;
        OkHttpUtil.doPost("http://www.product-portal.example/search300020.json", jsonStr(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("shibai shiabosndfioa","shibai");
                // Cleared here because runnable1 will not run on failure; otherwise no later page
                // could be requested.
                isLoading = false;
                handler.post(failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    Log.v("list...123456789",response.body()+"");
                    // The factory makes JSON nulls in String fields come back as "", so the trim
                    // calls in companyProductList do not meet those nulls.
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<String>()).create();
                    cpc=gson.fromJson(response.body().charStream(),CompanyProductClass.class);
                    handler.post(runnable1);
                }else {
                    isLoading = false;
                    handler.post(failed);
                }
                // Closes the response once the body has been read or rejected.
                response.close();
            }
        });
    }

    /**
     * Supplies StringNullAdapter only for String. For every other type it returns null, so Gson
     * falls back to its default adapters. The method declares its own <T>, which hides the class's
     * T.
     */
    public class NullStringToEmptyAdapterFactory <T> implements  TypeAdapterFactory{

        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    public class StringNullAdapter extends TypeAdapter<String> {

        @Override
        public String read(JsonReader reader) throws IOException {
            // A JSON null becomes "". Any other token goes to nextString, which also returns a
            // number token as its text.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // Writing keeps null as JSON null, so only reading is changed.
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
    /**
     * Created without a Looper, this Handler binds to the thread that builds the fragment, and
     * posted runnables run on that thread.
     */
    Handler handler = new Handler();
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            // Drops the reply when the fragment has been detached, because companyProductList
            // needs the activity for its toasts and its views.
            if (getActivity() == null) {
                return;
            }
            companyProductList();
        }
    };

    /**
     * A ret_code of "0000" means success, and num 0 means an empty result. Otherwise each non-null
     * row becomes a map of trimmed strings that getView and onClick read by key.
     */
    private void companyProductList() {
        isLoading = false;
        if("0000".equals(cpc.getRet_code().trim())){
            pageCount =cpc.getNum();
            if(pageCount != 0){
                oneTotal.clear();
                for(int i = 0; i< cpc.getRows().size(); i++){
                    if(cpc.getRows().get(i)!=null){
                        HashMap<String, String> map = new HashMap<>();
                        map.put("product_id",cpc.getRows().get(i).getProduct_id().trim());
                        map.put("product_name",cpc.getRows().get(i).getProduct_name().trim());
                        mPath = cpc.getRows().get(i).getProduct_picture();
                        if(mPath != null && !"".equals(mPath)){
                            // Stores the picture path without its first 39 characters; getView
                            // adds url in front of the rest. A missing or empty picture stores
                            // "0", which getView shows as the default image.
                            map.put("product_picture",mPath.toString().trim().substring(39));
                        }else {
                            map.put("product_picture","0");
                        }
                        if(cpc.getRows().get(i).getMonth_sales()!=null && !"".equals(cpc.getRows().get(i).getMonth_sales())){
                            map.put("month_sales",cpc.getRows().get(i).getMonth_sales().toString().trim());
                        }else {
                            map.put("month_sales","0");
                        }
                        map.put("count",cpc.getRows().get(i).getCount().toString().trim());
                        map.put("price",cpc.getRows().get(i).getPrice().toString().trim());
                        map.put("freight",cpc.getRows().get(i).getFreight().toString().trim());
                        // Each row starts with a cart count of "0". onClick changes this value and
                        // getView reads it.
                        map.put("mCompanyProductListNums","0");
                        oneTotal.add(map);
                    }else {
                        Toast.makeText(getActivity(),"没有更多数据啦...",Toast.LENGTH_SHORT).show();
                    }
                }
                total.addAll(oneTotal);
                // The adapter is created only for the first page. Later pages reuse it and only
                // need to notify it of the change.
                if (pageNo == 1) {
                    adapter = new MyAdapter();
                    mLvCompanyProductListId.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                // pageNo advances only after a page is shown. A failed request therefore asks for
                // the same page on the next idle scroll at the bottom.
                pageNo++;
                adapter.setOnAddGoodListNums(CompanyProductFragment.this);
                adapter.setOnMinusGoodsListNums(CompanyProductFragment.this);

                // position indexes total, which holds every loaded page, so clicks on later pages
                // open the right product.
                mLvCompanyProductListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        startActivity(new Intent(getActivity(),CompanyProductDetailActivity.class).putExtra("id",total.get(position).get("product_id").toString().trim()).putExtra("register",mRegister).putExtra("company_name",mCName));
                    }
                });
            }else {
                Toast.makeText(getActivity(),"没有数据！！",Toast.LENGTH_SHORT).show();
            }
        }else {
            // When the code is not "0000", the server's own message is shown.
            Toast.makeText(getActivity(),cpc.getRet_msg(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Backed directly by the fragment's total list, so any change to total shows up once
     * notifyDataSetChanged is called.
     */
    private class MyAdapter extends BaseAdapter {
        //判断监听
        private View.OnClickListener onAddGoodListNums;
        private View.OnClickListener onMinusGoodsListNums;
        //存下是否为0
        private HashMap<Integer, Boolean> isZeroHide = new HashMap<>();
        public MyAdapter() {
            initData();
        }

        /**
         * Marks every row present when the adapter is built as hidden.
         */
        private void initData(){
            for(int i = 0; i< total.size(); i++){
                isZeroHide.put(i,true);
            }
        }

        public void setOnAddGoodListNums( View.OnClickListener onAddGoodListNums) {
            this.onAddGoodListNums = onAddGoodListNums;
        }
        public View.OnClickListener getOnAddGoodListNums() {
            return onAddGoodListNums;
        }
        public void setOnMinusGoodsListNums( View.OnClickListener onMinusGoodsListNums) {
            this.onMinusGoodsListNums = onMinusGoodsListNums;
        }
        public View.OnClickListener getOnMinusGoodsListNums() {
            return onMinusGoodsListNums;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and caches its child lookups
            // in a ViewHolder stored as the tag.
            if (convertView == null){
                convertView = View.inflate(getActivity(), R.layout.item_company_product,null);
                holder = new ViewHolder();

                holder.mCompanyProductItemImg = (ImageView) convertView.findViewById(R.id.iv_company_product_item_img);
                holder.mItemCompanyProductName = (TextView) convertView.findViewById(R.id.tv_item_company_product_name);
                holder.mItemCompanyProductStock = (TextView) convertView.findViewById(R.id.tv_item_company_product_stock);
                holder.mItemCompanyProductMonthSales = (TextView) convertView.findViewById(R.id.tv_item_company_product_month_sales);
                holder.mItemCompanyProductPrice = (TextView) convertView.findViewById(R.id.tv_item_company_product_price);
                //列表增减数量
                holder.mCompanyProductListPlus = (TextView) convertView.findViewById(R.id.tv_company_product_list_plus);
                holder.mCompanyProductListNums = (TextView) convertView.findViewById(R.id.tv_company_product_list_nums);
                holder.mCompanyProductListMinus = (TextView) convertView.findViewById(R.id.tv_company_product_list_minus);

                //将控件都存入容器
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            if("0".equals(total.get(position).get("product_picture").toString().trim())){
                holder.mCompanyProductItemImg.setImageResource(R.drawable.moren);
            }else {
                Picasso.with(getActivity()).load(url+total.get(position).get("product_picture").toString().trim()).into(holder.mCompanyProductItemImg);
            }
            holder.mItemCompanyProductName.setText(total.get(position).get("product_name").toString().trim());
            holder.mItemCompanyProductStock.setText("库存 "+total.get(position).get("count").toString().trim());
            holder.mItemCompanyProductMonthSales.setText("月售 "+total.get(position).get("month_sales").toString().trim());
            holder.mItemCompanyProductPrice.setText("￥ "+total.get(position).get("price").toString().trim());
            holder.mCompanyProductListNums.setText(total.get(position).get("mCompanyProductListNums").toString().trim());

            // A count of 0 hides the minus button and the number, leaving only plus. After one
            // plus click the count is 1 and both appear again.
            if(Integer.parseInt(total.get(position).get("mCompanyProductListNums").toString())==0){
                isZeroHide.put(position,true);
            }else {
                isZeroHide.put(position,false);
            }
            if(isZeroHide.get(position)){
                holder.mCompanyProductListMinus.setVisibility(View.INVISIBLE);
                holder.mCompanyProductListNums.setVisibility(View.INVISIBLE);
            }else{
                holder.mCompanyProductListMinus.setVisibility(View.VISIBLE);
                holder.mCompanyProductListNums.setVisibility(View.VISIBLE);
            }
            //减号监听
            holder.mCompanyProductListMinus.setOnClickListener(onMinusGoodsListNums);
            //加号监听
            holder.mCompanyProductListPlus.setOnClickListener(onAddGoodListNums);
            holder.mCompanyProductListMinus.setTag(position);
            holder.mCompanyProductListPlus.setTag(position);
            return convertView;
        }
    }
    /**
     * Builds a body such as company_register, size "5" and page "2", with size and page sent as
     * strings.
     */
    private String jsonStr(){
        JSONObject mJsonobjData = null;
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_register",mRegister);
            mJsonobjData.put("size","5");
            mJsonobjData.put("page",pageNo+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String param = mJsonobjData.toString();
        Log.v("123456",param);
        return param;
    }
    /**
     * Caches one row's child views so getView does not search the row again on each bind.
     */
    private class ViewHolder{
        ImageView mCompanyProductItemImg;
        TextView mItemCompanyProductName;
        TextView mItemCompanyProductStock;
        TextView mItemCompanyProductMonthSales;
        TextView mItemCompanyProductPrice;

        TextView mCompanyProductListPlus;
        TextView mCompanyProductListNums;
        TextView mCompanyProductListMinus;
    }
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        switch(v.getId()){
            case R.id.tv_company_product_list_plus:
                Toast.makeText(getActivity(),"已加入购物车！",Toast.LENGTH_SHORT).show();
                if(tag != null && tag instanceof Integer){
                    int position = (Integer) tag;
                    String companyProductListNums = total.get(position).get("mCompanyProductListNums").toString();
                    int productListNums = Integer.parseInt(companyProductListNums);
                    productListNums++;
                    total.get(position).put("mCompanyProductListNums",productListNums+"");
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_company_product_list_minus:
                Toast.makeText(getActivity(),"已移除购物车！",Toast.LENGTH_SHORT).show();
                if(tag != null && tag instanceof Integer){
                    int position = (Integer) tag;
                    String companyProductListNums = total.get(position).get("mCompanyProductListNums").toString();
                    int productListNums = Integer.parseInt(companyProductListNums);
                    // This check keeps the count from going negative, so a stray minus click at
                    // zero changes nothing.
                    if(productListNums >0){
                        productListNums--;
                        total.get(position).put("mCompanyProductListNums",productListNums+"");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
}
