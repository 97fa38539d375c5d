/*
 * Fetches a paged company list from a JSON endpoint, five entries per page, and shows it in a
 * ListView whose rows open a single chat with the row's register value. downLoad posts the page
 * number built by jsonStr, and Gson parses the reply with a String adapter that turns JSON null
 * into an empty string. handler then runs downLoadSuccess, which appends the page to total,
 * refreshes MyAdapter and advances pageNo. The scroll listener requests the next page when
 * scrolling stops at the bottom, gated by isLoading and by pageNo against pageCount. onCreateView
 * resets pageNo and loads the first page.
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
import com.hyphenate.chat.EMMessage;
import com.dorlania.fApp.R;
import com.dorlania.fApp.activity.ChatActivity;
import com.dorlania.fApp.bean.ChatFriendsListClass;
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

public class ChatFragmentFriendsListFragment extends Fragment {
    //接口 web sevice
    private static final String path = "http://app-server.example/search300040.json";
    private View view;
    private ListView mLvChatFriendsList;
    /**
     * Rows of the latest page only. The list is cleared before each fill and then copied into
     * total.
     */
    private List<HashMap<String,String>> oneTotal = new ArrayList<>();
    /**
     * All rows loaded so far, in page order. It backs MyAdapter, and the item click handler
     * indexes into it.
     */
    private List<HashMap<String,String>> total = new ArrayList<>();
    private String mPath;
    /**
     * Prefix joined with each stored company_picture value to form the image URL in getView.
     */
    private String url = "http://app-server.example/";
    /**
     * Set by onScroll. It is true when the last row is visible: for example, first 3, visible 2
     * and total 5 gives 3 + 2 == 5.
     */
    private boolean is_divPage;
    // true while a page request is on its way, so the same page is not asked for twice
    private boolean isLoading;
    /**
     * Last parsed reply. onResponse writes it and downLoadSuccess reads it.
     */
    private ChatFriendsListClass cfc;
    //页数
    private static int pageNo ;
    //页的总数
    private int pageCount ;

    /**
     * Created once. It is attached to the list only when the first page arrives; later pages just
     * notify it.
     */
    MyAdapter adapter = new MyAdapter();
    //自定义Handler
    Handler handler = new Handler();
    //在主线程中处理下载结果
    Runnable runnable =  new Runnable() {
        @Override
        public void run() {
            // The same runnable is posted for every page, so each successful reply is handled by
            // downLoadSuccess on the handler's thread instead of inside the network callback.
            downLoadSuccess();
        }
    };
    private List<String> list = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_fragment_friends_list, container, false);
        mLvChatFriendsList = (ListView) view.findViewById(R.id.lv_friends_list);
        // pageNo is static, so every instance shares it. Resetting it here makes each newly
        // created view start again from page 1.
        pageNo = 1;
        downLoad();
        //控制显示哪一页的数据
        mLvChatFriendsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             *onScrollStateChanged事件是滑动状态改变的事件
            SCROLL_STATE_TOUCH_SCROLL ：你的手指在ListView上滑动
             SCROLL_STATE_IDLE ：ListView处于滑动停止（静止）状态
            SCROLL_STATE_FLING ：ListView处于惯性滑动状态
              */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row visible and
                // pages remain and no page request is pending. pageNo advances only in
                // downLoadSuccess.
                if(is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && pageNo <= pageCount) {
                    if (isLoading) {
                        return;
                    }
                    Toast.makeText(getActivity(), "正在获取更多数据...", Toast.LENGTH_SHORT).show();
                    //先拿到数据在进行下载
                    downLoad();
                } else if (pageNo > pageCount) {
                    // Shown on any scroll state change once pageNo has passed pageCount, whether
                    // or not the list is at its bottom.
                    Toast.makeText(getActivity(), "没有更多数据啦...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recomputed on every scroll callback, so it turns false again as soon as the last
                // row leaves the screen.
                is_divPage = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });
        return view;
    }

    //下载数据
    private void downLoad() {
        // Set before the request and cleared on each outcome: in onFailure, for an unsuccessful
        // response, and at the start of downLoadSuccess.
        isLoading = true;
        OkHttpUtil.doPost(path, jsonStr(), new Callback() {
            /**
             * 请求失败
             * @param call
             * @param e
             */
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("******","下载失败！");
                isLoading = false;
                // The toast is posted to handler rather than shown from the callback, and it is
                // skipped when the fragment no longer has an activity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            /**
             * 请求成功
             * @param call
             * @param response
             * @throws IOException
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unsuccessful responses change nothing but let the page be asked for again.
                if(response.isSuccessful()){
                    // With this factory, a JSON null in any String field becomes an empty string,
                    // so ret_code and company_picture are never null when the server sends null. A
                    // key that is missing entirely still leaves the field null.
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                            new NullStringToEmptyAdapterFactory<String>()).create();
                    cfc = gson.fromJson(response.body().charStream(), ChatFriendsListClass.class);
                    // isLoading is left true here; downLoadSuccess clears it once the posted
                    // runnable runs.
                    handler.post(runnable);
                } else {
                    isLoading = false;
                }
                // Closes the response on both the successful and the unsuccessful path, releasing
                // its body.
                response.close();
            }
        });
    }

    private void downLoadSuccess() {
        // Cleared first so that another request is allowed even when this method returns early.
        isLoading = false;
        // When the fragment is detached there is no activity for toasts or intents, so the page is
        // dropped and pageNo does not advance.
        if (getActivity() == null) {
            return;
        }
        // Written as "0000".equals(...) so that a null ret_code falls to the else branch instead
        // of throwing.
        if ("0000".equals(cfc.getRet_code())) {
            // num is treated as the number of pages: with num 3, pages 1, 2 and 3 are requested,
            // and after the third pageNo is 4, which stops further loads.
            pageCount = cfc.getNum();
            //监听是否有下载到数据
            if (pageCount == 0) {
                Toast.makeText(getActivity(), "没有数据！！", Toast.LENGTH_SHORT).show();
            } else {
                // Cleared so that only this page's rows are appended to total below.
                oneTotal.clear();
                //解析为Map 赛入List
                for (int i = 0; i < cfc.getRows().size(); i++) {
                    // A null row is skipped with a toast, and the remaining rows of the page are
                    // still added.
                    if (cfc.getRows().get(i) != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        //在这里加工数据
                        map.put("company_name", cfc.getRows().get(i).getCompany_name());
                        map.put("register", cfc.getRows().get(i).getRegister());
                        //取得图片的路径
                        mPath = cfc.getRows().get(i).getCompany_picture();
                        // 对图片的路径判断
                        if (mPath != null &&!"".equals(mPath)) {
                            // Keeps the trimmed path from index 39 onward; getView later appends
                            // this value to url.
                            map.put("company_picture",mPath.toString().trim().substring(39));
                        } else {
                            // "0" marks a row without a picture; getView checks for it and shows
                            // the default drawable.
                            map.put("company_picture","0");
                        }
                        oneTotal.add(map);
                    } else {
                        Toast.makeText(getActivity(),"没有更多数据啦...",Toast.LENGTH_SHORT).show();
                    }
                }
                // total grows across pages. setAdapter runs only for page 1, later pages only call
                // notifyDataSetChanged, and pageNo then advances so the next jsonStr asks for the
                // following page.
                total.addAll(oneTotal);
                //监听总数 显示数据
                if (pageNo == 1) {
                    //通过 setAdapter来填充数据
                    mLvChatFriendsList.setAdapter(adapter);
                }
                // 刷新数据
                adapter.notifyDataSetChanged();
                //页数自增
                pageNo++;
                // The listener is replaced after each page. position indexes total, whose order
                // matches the rows shown.
                mLvChatFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //点击后跳转到聊天页面
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // The row's register value becomes the chat user id passed to
                        // ChatActivity.
                        intent.putExtra("userId", total.get(position).get("register").toString().trim());
                        intent.putExtra("chatType",EMMessage.ChatType.Chat);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // For any other code the server message is shown and nothing else changes; pageNo
            // stays the same, so the same page is requested again on the next trigger.
            Toast.makeText(getActivity(), cfc.getRet_msg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把方便传输数据的jsonStr抽出来
     * @return
     */
    private String jsonStr() {
        JSONObject mJsonobjData = null;
        try {
            // Both values are sent as strings: with pageNo 2 the body is {"page":"2","size":"5"}.
            mJsonobjData = new JSONObject();
            //访问第几页
            mJsonobjData.put("page",""+pageNo);
            //每页多少数据
            mJsonobjData.put("size","5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = mJsonobjData.toString();
        Log.v("123456",str);
        return  str;
    }

    /******************************** 适配器 **********************************/

    /**
     * 适配器的构建
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts every row loaded so far, not just the latest page.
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
            final ViewHolder mHolder;
            if (convertView == null) {
                //填充
                convertView = View.inflate(getActivity(), R.layout.item_chat_friends_list, null);
                // 拿到单个布局里面的所有控件
                mHolder = new ViewHolder();
                mHolder.mFacePic = (ImageView)convertView.findViewById(R.id.iv_face_pic_id);
                mHolder.mFriendsName = (TextView)convertView.findViewById(R.id.tv_chat_friends_name);
                convertView.setTag(mHolder);
            } else{
                // A recycled row takes its holder from the tag. Both the image and the name are
                // reset below, so no data from the previous row remains.
                mHolder = (ViewHolder) convertView.getTag();
            }
            // 对mFacePic 对控件加工数据
            // 判断图片的状态--展示
            if ("0".equals(total.get(position).get("company_picture").toString().trim())) {
                // 数据为空 设置默认头像
                mHolder.mFacePic.setImageResource(R.drawable.moren);
            } else {
                //来自网络上的图片
                Picasso.with(getActivity()).
                        load(url+total.get(position).get("company_picture").toString().trim())
                        .into(mHolder.mFacePic);
            }
            // 对mFriendsName  对控件加工数据
            mHolder.mFriendsName.setText(total.get(position).get("company_name").toString().trim());
            return convertView;
        }
    }

    /**
     * 缓存条目控件的ViewHolder
     */
    public final class ViewHolder {
        /**
         * Caches a row's name TextView and picture ImageView so that getView looks them up only
         * once per inflated row.
         */
        TextView mFriendsName;
        ImageView mFacePic;
    }

    /**
     * Returns an adapter only for the String type. Returning null for any other type lets Gson
     * fall back to its default handling.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    /**
     * Reads a JSON null as an empty string but writes a null String as JSON null, so a value does
     * not survive a round trip unchanged.
     */
    public class StringNullAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                // nextNull consumes the null token, so the reader moves on to the next value.
                reader.nextNull();
                return "";
            }
            // JsonReader.nextString also accepts number tokens, so numeric JSON values arrive as
            // their text.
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
