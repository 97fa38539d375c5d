/*
 * Shows one conversation from the Hyphenate chat SDK in a two-line list and sends text messages to
 * the peer named by the "userId" extra. onCreate loads every stored message of the conversation
 * into total and then binds the list. The send button adds each sent message to that same list and
 * refreshes the adapter. Each row is a map with the sender under "from" and the text under
 * "message".
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.dorlania.fApp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Text chat with one company; "userId" is its register (the chat user name).
 */
public class ChatActivity extends Activity {

    private TextView mChatBack;
    private TextView mChatTitle;
    private ListView mLvChatMessages;
    private EditText mChatInput;
    private Button mChatSend;
    private String userId;
    /**
     * Backing rows for adapter, which holds this same list, so a new row appears only after it is
     * added here and notifyDataSetChanged is called.
     */
    private List<HashMap<String, String>> total = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        mChatBack = (TextView) findViewById(R.id.tv_chat_back);
        mChatTitle = (TextView) findViewById(R.id.tv_chat_title);
        mLvChatMessages = (ListView) findViewById(R.id.lv_chat_messages);
        mChatInput = (EditText) findViewById(R.id.et_chat_input);
        mChatSend = (Button) findViewById(R.id.btn_chat_send);
        mChatTitle.setText(userId);

        // getConversation can return null when this peer has no stored conversation, so the
        // history load is skipped and the list starts empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                addMessage(message);
            }
        }
        // Created after the history loop so it starts with every loaded row; "from" goes to text1
        // and "message" to text2.
        adapter = new SimpleAdapter(this, total, android.R.layout.simple_list_item_2,
                new String[]{"from", "message"}, new int[]{android.R.id.text1, android.R.id.text2});
        mLvChatMessages.setAdapter(adapter);

        mChatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mChatInput.getText().toString();
                // Input of only spaces, such as "   ", trims to empty and nothing is sent;
                // otherwise the untrimmed text is sent.
                if (text.trim().isEmpty()) {
                    return;
                }
                EMMessage message = EMMessage.createTxtSendMessage(text, userId);
                EMClient.getInstance().chatManager().sendMessage(message);
                // The sent message is shown at once, without waiting for any delivery result.
                addMessage(message);
                adapter.notifyDataSetChanged();
                mChatInput.setText("");
            }
        });
    }

    /**
     * Turns one message into a row and appends it to total without refreshing, so each caller
     * refreshes the adapter itself when needed.
     */
    private void addMessage(EMMessage message) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", message.getFrom());
        map.put("message", ((EMTextMessageBody) message.getBody()).getMessage());
        total.add(map);
    }
}
