/*
 * Shows a list of withdrawal bank cards, with a footer button that opens AddBankCardActivity and a
 * back view that finishes the screen. onCreate wires both clicks, then aboutListView fills list
 * with five sample maps keyed mItemBankName, mItemBankUser and mItemBankCardNums, adds the footer
 * and attaches MyAdapter. MyAdapter reads those same three keys for each row and caches the row's
 * TextViews in a ViewHolder kept in the row's tag.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.fApp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwitchBankCardActivity extends Activity {

    //返回
    private TextView mSwitchBankCardBack;
    //银行账户
    private ListView mBankCardNumsList;
    // 增加提现账户
    private Button mAddTiXianNums;
    //银行账户listview 底部添加提现账户按钮
    private LinearLayout mBottomBankCard;

    /**
     * Row data shared with MyAdapter. Each map must hold all three keys, because getView calls
     * toString on every value and a missing key would throw a NullPointerException.
     */
    ArrayList<Map<String , String >> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_bank_card);
        //返回键---->finish()
        mSwitchBankCardBack = (TextView) findViewById(R.id.tv_switch_bank_card_back);
        mSwitchBankCardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchBankCardActivity.this.finish();
            }
        });
        //账户银行卡list
        mBankCardNumsList = (ListView) findViewById(R.id.lv_bank_card__nums_list);
        // 拿到footview的布局
        View mBottom = View.inflate(SwitchBankCardActivity.this, R.layout.bottom_switch_bank_card, null);
        // The footer's inner LinearLayout is what aboutListView later hands to addFooterView. The
        // add button is looked up inside the same inflated view.
        mBottomBankCard = (LinearLayout) mBottom.findViewById(R.id.ll_bottom_bank_card);
        mAddTiXianNums = (Button) mBottom.findViewById(R.id.btn_add_ti_xian_nums);
        //添加添加提现账户按钮点击事件
        mAddTiXianNums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到添加银行卡页面
                SwitchBankCardActivity.this.startActivity(new Intent(SwitchBankCardActivity.this,
                        AddBankCardActivity.class));
            }
        });
        //灌入假数据
        aboutListView();
    }

    //灌入数据
    private void aboutListView() {
        //灌入假数据
        for (int i = 0; i < 5; i++) {
            // Built for i from 0 to 4, so each value ends with its row index; for example, row 2's
            // three strings all end in 2.
            Map<String , String > map = new HashMap<>();
            map.put("mItemBankName","***银行"+i);
            map.put("mItemBankUser","王小明"+i);
            map.put("mItemBankCardNums","123456*****"+i);
            list.add(map);
        }
        //在ListView的尾部添加footview
        mBankCardNumsList.addFooterView(mBottomBankCard);
        // The footer is added above, before setAdapter, because older ListView versions accept
        // footers only before an adapter is set. The list then shows the five rows followed by the
        // footer.
        MyAdapter adapter = new MyAdapter();
        mBankCardNumsList.setAdapter(adapter);
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Counts only entries in list. ListView supplies the footer itself, outside this
            // adapter.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its TextViews are looked up once. Recycled rows take the
            // holder from the tag instead, which avoids repeated findViewById calls.
            if (convertView == null){
                convertView = View.inflate(SwitchBankCardActivity.this,R.layout.item_switch_bank_card,null);
                viewHolder = new ViewHolder();
                viewHolder.mItemBankName = (TextView) convertView.findViewById(R.id.tv_item_bank_name);
                viewHolder.mItemBankUser = (TextView) convertView.findViewById(R.id.tv_item_bank_user);
                viewHolder.mItemBankCardNums = (TextView) convertView.findViewById(R.id.tv_item_bank_card_nums);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //给控件设置数据
            viewHolder.mItemBankName.setText(list.get(position).get("mItemBankName").toString().trim());
            // Every call rewrites all three texts, so a recycled row never keeps the previous
            // row's values.
            viewHolder.mItemBankUser.setText(list.get(position).get("mItemBankUser").toString().trim());
            viewHolder.mItemBankCardNums.setText(list.get(position).get("mItemBankCardNums").toString().trim());
            return convertView;
        }
    }

    /**
     * Caches one row's three TextViews. getView stores it with setTag and reads it back with
     * getTag.
     */
    private class ViewHolder{
        TextView mItemBankName;
        TextView mItemBankUser;
        TextView mItemBankCardNums;
    }
}
