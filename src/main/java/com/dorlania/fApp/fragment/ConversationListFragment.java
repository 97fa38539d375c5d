/*
 * Shows each conversation held by the Hyphenate chat client as a two-line row, with the
 * conversation id above the text of its last message, and opens a one-to-one chat screen for a
 * tapped row. onCreateView only inflates the list and wires the click handler. onResume rebuilds
 * the rows from the client every time the fragment is shown, so messages sent on other screens
 * appear when the user comes back. Both the handler and the adapter read the same total list, so a
 * row's position is its index there.
 */
package com.dorlania.fApp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.dorlania.fApp.R;
import com.dorlania.fApp.activity.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chat tab's conversation list: the other company's id and the last message of each conversation.
 */
public class ConversationListFragment extends Fragment {

    private View view;
    private ListView mLvConversationList;
    /**
     * Backs both the adapter and the click handler; it is cleared and refilled only just before a
     * new adapter is set, which keeps positions and rows in step.
     */
    private List<HashMap<String, String>> total = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        mLvConversationList = (ListView) view.findViewById(R.id.lv_conversation_list);
        mLvConversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // userId is the conversation id stored in onResume, so the chat screen opens on
                // that conversation.
                intent.putExtra("userId", total.get(position).get("userId"));
                // Marks the chat as one-to-one; the chat screen receives it as a serializable
                // extra.
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //回到页面时刷新会话
        total.clear();
        // The client returns a map, so row order follows the order of its values and no sort is
        // applied.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", conversation.conversationId());
            EMMessage last = conversation.getLastMessage();
            // A conversation with no messages shows an empty second line; otherwise the body is
            // cast to a text body, so each last message is expected to be text.
            map.put("message", last == null ? "" : ((EMTextMessageBody) last.getBody()).getMessage());
            total.add(map);
        }
        // A fresh SimpleAdapter on each resume maps userId to text1 and message to text2 of the
        // stock two-line row layout.
        mLvConversationList.setAdapter(new SimpleAdapter(getActivity(), total, android.R.layout.simple_list_item_2,
                new String[]{"userId", "message"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
