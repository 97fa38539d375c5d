/*
 * Shows a two-tab switcher in which a radio group chooses between a conversation list and a
 * friends list, drawn in a child container. onCreateView links both buttons to onClick and opens
 * on the conversation list. Each tab click recolours the two buttons and then calls
 * setFragmentToMain. That method removes any child fragment made earlier and puts a new one in the
 * container, all in one child-fragment transaction.
 */
package com.dorlania.fApp.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlania.fApp.R;

public class FriendsChatFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RadioGroup mFriendsChat;
    private RadioButton mFriChatConversationList, mFriChatFriendsList;
    /**
     * These two fields keep the last instance made for each tab so that removeFragments can find
     * it again; a new instance is made on every switch, so a list is never reused.
     */
    private ConversationListFragment mChatFragmentConversationListFragment;// 会话页面
    private ChatFragmentFriendsListFragment mChatFragmentFriendsListFragment;//好友页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friends_chat, container, false);

        mFriendsChat = (RadioGroup) view.findViewById(R.id.rg_friends_chat);
        mFriChatConversationList = (RadioButton) view.findViewById(R.id.rb_friends_chat_conversation_list);
        mFriChatFriendsList = (RadioButton) view.findViewById(R.id.rb_friends_chat_friends_list);

        mFriChatConversationList.setOnClickListener(this);
        mFriChatFriendsList.setOnClickListener(this);

        // 默认显示会话页面
        mFriendsChat.check(R.id.rb_friends_chat_conversation_list);
        // The chosen tab gets the login_bar_background colour and the other gets shop_manager;
        // onClick repeats the same pairing for each tab.
        mFriChatConversationList.setTextColor(this.getResources().getColor(R.color.login_bar_background));
        mFriChatFriendsList.setTextColor(this.getResources().getColor(R.color.shop_manager));
        // Index 0 picks the conversation list, matching the button checked just above.
        setFragmentToMain(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the two tab IDs are handled; clicks from any other view change nothing. Clicking
        // the tab that is already chosen still builds a new fragment for it.
        switch (v.getId()) {
            case R.id.rb_friends_chat_conversation_list:
                mFriChatConversationList.setTextColor(this.getResources().getColor(R.color.login_bar_background));
                mFriChatFriendsList.setTextColor(this.getResources().getColor(R.color.shop_manager));
                setFragmentToMain(0);
                break;
            case R.id.rb_friends_chat_friends_list:
                mFriChatConversationList.setTextColor(this.getResources().getColor(R.color.shop_manager));
                mFriChatFriendsList.setTextColor(this.getResources().getColor(R.color.login_bar_background));
                setFragmentToMain(1);
                break;
        }
    }

    /**
     * num 0 shows the conversation list and 1 the friends list. Any other value only removes the
     * earlier children and commits, so the container is left with neither list.
     */
    private void setFragmentToMain(int num) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The removal and the replace share one transaction, so both happen together at commit.
        removeFragments(ft);
        switch (num) {
            case 0:
                mChatFragmentConversationListFragment = new ConversationListFragment();
                ft.replace(R.id.rl_friends_chat_fragment_center, mChatFragmentConversationListFragment);
                break;
            case 1:
                mChatFragmentFriendsListFragment = new ChatFragmentFriendsListFragment();
                ft.replace(R.id.rl_friends_chat_fragment_center, mChatFragmentFriendsListFragment);
                break;

        }
        ft.commit();
    }

    private void removeFragments(FragmentTransaction ft) {

        if (mChatFragmentConversationListFragment != null) {
            ft.remove(mChatFragmentConversationListFragment);
        }
        if (mChatFragmentFriendsListFragment != null) {
            ft.remove(mChatFragmentFriendsListFragment);
        }

    }
}
