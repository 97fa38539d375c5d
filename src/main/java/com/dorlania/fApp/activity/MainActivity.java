/*
 * Runs a four-tab bottom bar and shows one fragment per tab in a single shared container. onCreate
 * binds each tab's container, label and icon, registers this activity as the click handler for the
 * four containers, styles the first tab as selected and opens tab 0. onClick sets every label's
 * colour and every icon's drawable for the tapped tab, then calls setFragmentToMain with that
 * tab's index. setFragmentToMain and removeFragments share the four fragment fields. In one
 * transaction, every fragment created so far is removed and a brand-new fragment replaces the
 * container's contents, so a tab's fragment never keeps state between visits.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlania.fApp.R;
import com.dorlania.fApp.fragment.CompanyServiceFragment;
import com.dorlania.fApp.fragment.FriendsChatFragment;
import com.dorlania.fApp.fragment.MineFragment;
import com.dorlania.fApp.fragment.ShoppingManagerFragment;

/**
 * The activity is its own View.OnClickListener, so the four bottom containers share one handler
 * that branches on the clicked view's id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Only these four containers get click listeners; the TextView and ImageView fields below are
     * just restyled to show which tab is selected.
     */
    private LinearLayout mMainBottomOrdersId;
    private RelativeLayout mMainBottomChatId;
    private LinearLayout mMainBottomManagerId;
    private LinearLayout mMainBottomMineId;
    private TextView mMainOrdersId;
    private TextView mMainMessId;
    private TextView mMainManagerId;
    private TextView mMainMineId;
    private ImageView mMainMyOrder;
    private ImageView mMainChat;
    private ImageView mMainShopManager;
    private ImageView mMainMine;
    /**
     * Each field holds the last instance created for its tab, or null until that tab is first
     * opened; removeFragments reads them to queue removals.
     */
    private CompanyServiceFragment mCompanyServiceFragment;
    private ShoppingManagerFragment mShoppingManagerFragment;
    private MineFragment mMineFragment;
    private FriendsChatFragment mFriendsChatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //我的订单点击事件
        mMainBottomOrdersId = (LinearLayout) findViewById(R.id.ll_main_bottom_orders_id);
        //聊天点击事件
        mMainBottomChatId = (RelativeLayout) findViewById(R.id.rl_main_bottom_chat_id);
        //购物管理点击事件
        mMainBottomManagerId = (LinearLayout) findViewById(R.id.ll_main_bottom_manager_id);
        //我的事件
        mMainBottomMineId = (LinearLayout) findViewById(R.id.ll_main_bottom_mine_id);
        //bot1
        mMainOrdersId = (TextView) findViewById(R.id.tv_main_orders_id);
        //bot2
        mMainMessId = (TextView) findViewById(R.id.tv_main_mess_id);
        //bot3
        mMainManagerId = (TextView) findViewById(R.id.tv_main_manager_id);
        //bot4
        mMainMineId = (TextView) findViewById(R.id.tv_main_mine_id);

        mMainMyOrder = (ImageView) findViewById(R.id.iv_main_my_order);

        mMainChat = (ImageView) findViewById(R.id.iv_main_chat);

        mMainShopManager = (ImageView) findViewById(R.id.iv_main_shop_manager);

        mMainMine = (ImageView) findViewById(R.id.iv_main_mine);

        // onClick's switch lists exactly these four ids, so a click from any other view falls
        // through with no change.
        mMainBottomOrdersId.setOnClickListener(this);
        mMainBottomChatId.setOnClickListener(this);
        mMainBottomManagerId.setOnClickListener(this);
        mMainBottomMineId.setOnClickListener(this);

        // This starting look must match the orders branch of onClick, because setFragmentToMain(0)
        // below opens the company services fragment first.
        mMainOrdersId.setTextColor(getResources().getColor(R.color.login_bar_background));
        mMainMessId.setTextColor(getResources().getColor(R.color.main_bottom_text));
        mMainManagerId.setTextColor(getResources().getColor(R.color.main_bottom_text));
        mMainMineId.setTextColor(getResources().getColor(R.color.main_bottom_text));

        // A selected icon uses the drawable without a trailing underscore and an unselected icon
        // uses the one ending in an underscore; here only the orders icon is selected.
        mMainMyOrder.setImageResource(R.drawable.main_my_order);
        mMainChat.setImageResource(R.drawable.main_chat_);
        mMainShopManager.setImageResource(R.drawable.main_shop_manager_);
        mMainMine.setImageResource(R.drawable.main_mine_);

        // Tab indices are 0 company services, 1 chat, 2 manager and 3 mine, the same numbers onClick passes.
        setFragmentToMain(0);
    }

    @Override
    public void onClick(View v) {

        // Each branch resets all four labels and all four icons, not just the two that changed, so
        // the bar is correct whatever tab was active before. For example, going from chat to mine
        // turns the chat label back to main_bottom_text and its icon back to main_chat_.
        switch (v.getId()) {
            case R.id.ll_main_bottom_orders_id:
                mMainOrdersId.setTextColor(getResources().getColor(R.color.login_bar_background));
                mMainMessId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainManagerId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainMineId.setTextColor(getResources().getColor(R.color.main_bottom_text));

                mMainMyOrder.setImageResource(R.drawable.main_my_order);
                mMainChat.setImageResource(R.drawable.main_chat_);
                mMainShopManager.setImageResource(R.drawable.main_shop_manager_);
                mMainMine.setImageResource(R.drawable.main_mine_);
                // Tapping the tab that is already selected still rebuilds its fragment, because
                // setFragmentToMain always constructs a new instance.
                setFragmentToMain(0);
                break;
            case R.id.rl_main_bottom_chat_id:
                mMainOrdersId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainMessId.setTextColor(getResources().getColor(R.color.login_bar_background));
                mMainManagerId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainMineId.setTextColor(getResources().getColor(R.color.main_bottom_text));

                mMainMyOrder.setImageResource(R.drawable.main_my_order_);
                mMainChat.setImageResource(R.drawable.main_chat);
                mMainShopManager.setImageResource(R.drawable.main_shop_manager_);
                mMainMine.setImageResource(R.drawable.main_mine_);
                setFragmentToMain(1);
                break;
            case R.id.ll_main_bottom_manager_id:
                mMainOrdersId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainMessId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainManagerId.setTextColor(getResources().getColor(R.color.login_bar_background));
                mMainMineId.setTextColor(getResources().getColor(R.color.main_bottom_text));

                mMainMyOrder.setImageResource(R.drawable.main_my_order_);
                mMainChat.setImageResource(R.drawable.main_chat_);
                mMainShopManager.setImageResource(R.drawable.main_shop_manager);
                mMainMine.setImageResource(R.drawable.main_mine_);
                setFragmentToMain(2);
                break;
            case R.id.ll_main_bottom_mine_id:
                mMainOrdersId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainMessId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainManagerId.setTextColor(getResources().getColor(R.color.main_bottom_text));
                mMainMineId.setTextColor(getResources().getColor(R.color.login_bar_background));

                mMainMyOrder.setImageResource(R.drawable.main_my_order_);
                mMainChat.setImageResource(R.drawable.main_chat_);
                mMainShopManager.setImageResource(R.drawable.main_shop_manager_);
                mMainMine.setImageResource(R.drawable.main_mine);
                setFragmentToMain(3);
                break;
        }
    }

    /**
     * num selects the tab: 0 company services, 1 chat, 2 manager, 3 mine. Any other value still
     * commits a transaction, but that transaction only removes the tracked fragments and adds
     * nothing.
     */
    public void setFragmentToMain(int num) {
        //获取FragmentManager对象
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // The removals are queued before the replace in the same transaction, so one commit
        // applies both.
        removeFragments(transaction);

        switch (num) {
            case 0:
                // The new instance overwrites the old reference, so the field always points at the
                // fragment this call puts in the container.
                this.mCompanyServiceFragment = new CompanyServiceFragment();
                // replace removes any fragment currently added to this container before adding the
                // new one.
                transaction.replace(R.id.rl_conversationfragment_id, this.mCompanyServiceFragment);
                break;
            case 1:
                this.mFriendsChatFragment = new FriendsChatFragment();
                transaction.replace(R.id.rl_conversationfragment_id, this.mFriendsChatFragment);
                break;
            case 2:
                this.mShoppingManagerFragment = new ShoppingManagerFragment();
                transaction.replace(R.id.rl_conversationfragment_id, this.mShoppingManagerFragment);
                break;
            case 3:
                this.mMineFragment = new MineFragment();
                transaction.replace(R.id.rl_conversationfragment_id, this.mMineFragment);
                break;
        }

        // commit schedules the transaction on the main thread instead of applying it at once. It
        // must happen before the activity saves its instance state, otherwise the framework throws
        // IllegalStateException.
        transaction.commit();
    }

    /**
     * The fields keep their references afterwards, so every later call queues a remove for each tab
     * that has been opened at least once.
     */
    private void removeFragments(FragmentTransaction transaction) {
        // For example, after opening tabs 0 and then 2, switching to tab 1 queues removes for
        // mShoppingManagerFragment and mCompanyServiceFragment, while the chat and mine fields are
        // still null and are skipped.
        if (this.mFriendsChatFragment != null) {
            transaction.remove(this.mFriendsChatFragment);
        }
        if (this.mShoppingManagerFragment != null) {
            transaction.remove(this.mShoppingManagerFragment);
        }
        if (this.mCompanyServiceFragment != null) {
            transaction.remove(this.mCompanyServiceFragment);
        }
        if (this.mMineFragment != null) {
            transaction.remove(this.mMineFragment);
        }
    }
}
