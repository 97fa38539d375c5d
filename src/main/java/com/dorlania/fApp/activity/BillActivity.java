/*
 * Shows a list of bill entries in a ListView. aboutList fills the list field with five sample maps
 * and attaches MyAdapter, which reads those maps by key when building each row and caches each
 * row's views in a ViewHolder. The back label finishes the activity.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.fApp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillActivity extends Activity {

    private TextView mBillBack;
    private ListView mBillId;

    /**
     * Each map holds four string entries under the same keys getView reads; a row whose map lacks
     * one of them would fail on toString().
     */
    ArrayList<Map<String,String>> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        mBillBack = (TextView) findViewById(R.id.tv_bill_back);
        mBillBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBillId = (ListView) findViewById(R.id.lv_bill_id);

        aboutList();
    }

    private void aboutList(){
        // Builds five rows, suffixing each sample value with the index, so the amount for i = 3
        // becomes "+/-203".
        for (int i=0;i<5;i++){
            Map<String,String> map = new HashMap<>();
            map.put("mIncomOrPay","入账/出账"+i);
            map.put("mIncomOrPayNums","+/-20"+i);
            map.put("mIncomOrPayTime","2012.01.23"+i);
            map.put("mIncomOrPayId","账户:12345"+i);
            list.add(map);
        }

        MyAdapter adapter = new MyAdapter();
        mBillId.setAdapter(adapter);
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count follows the size of list, which aboutList fills before attaching the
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
            ViewHolder vh;
            // Inflates the row layout only when no recycled view is given, storing its four
            // TextViews in a ViewHolder tag; recycled rows reuse the tag and skip the lookups.
            if (convertView == null){
                convertView = View.inflate(BillActivity.this,R.layout.item_bill_list,null);
                vh = new ViewHolder();
                vh.mIncomOrPay = (TextView) convertView.findViewById(R.id.tv_incom_or_pay);
                vh.mIncomOrPayNums = (TextView) convertView.findViewById(R.id.tv_incom_or_pay_nums);
                vh.mIncomOrPayTime = (TextView) convertView.findViewById(R.id.tv_incom_or_pay_time);
                vh.mIncomOrPayId = (TextView) convertView.findViewById(R.id.tv_incom_or_pay_id);
                convertView.setTag(vh);
            }else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.mIncomOrPay.setText(list.get(position).get("mIncomOrPay").toString().trim());
            vh.mIncomOrPayNums.setText(list.get(position).get("mIncomOrPayNums").toString().trim());
            vh.mIncomOrPayTime.setText(list.get(position).get("mIncomOrPayTime").toString().trim());
            vh.mIncomOrPayId.setText(list.get(position).get("mIncomOrPayId").toString().trim());
            return convertView;
        }
    }

    private class ViewHolder{
        TextView mIncomOrPay;
        TextView mIncomOrPayNums;
        TextView mIncomOrPayTime;
        TextView mIncomOrPayId;
    }
}
