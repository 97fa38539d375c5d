/*
 * Tests sending a chat message. The test reaches the chat screen as a user does, through a saved
 * login, the chat tab's contact list and a tap on the only contact. It then checks that blank
 * input is ignored. It also checks that real text is shown, clears the input and is stored in the
 * chat client's conversation.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.fApp.activity.LoginActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;

public class ChatActivityTest extends AppTestSupport {

    @Test
    public void sendShowsTextClearsInputAndStoresIt() throws Exception {
        // Clears conversations the chat client kept from earlier tests, so the null check for R1
        // below holds.
        EMClient.getInstance().chatManager().getAllConversations().clear();
        company("R1", "甲公司", "secret1");
        // A saved login lets the login screen move straight on to the main screen that next()
        // builds.
        loggedInAs("R0");
        Activity main = next(start(LoginActivity.class));
        click(main, R.id.rl_main_bottom_chat_id);
        settle();
        click(main, R.id.rb_friends_chat_friends_list);
        // Only R1 is registered in the backend, so the contact list settles at exactly one row,
        // which the reply fills on another thread.
        await(() -> rows(main, R.id.lv_friends_list) == 1);
        tap(main.findViewById(R.id.lv_friends_list), 0);
        Activity chat = next(main);
        EditText input = chat.findViewById(R.id.et_chat_input);
        ListView messages = chat.findViewById(R.id.lv_chat_messages);
        input.setText("  ");
        click(chat, R.id.btn_chat_send);
        // Whitespace-only input adds no row.
        assertEquals(0, messages.getAdapter().getCount());
        // Whitespace-only input also leaves no conversation with R1 in the client.
        assertNull(EMClient.getInstance().chatManager().getConversation("R1"));
        input.setText("你好");
        click(chat, R.id.btn_chat_send);
        // The input is cleared after a send.
        assertEquals("", input.getText().toString());
        // The sent text appears as the second line of the first message row.
        assertEquals("你好", ((TextView) laidOut(messages).getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        EMConversation stored = EMClient.getInstance().chatManager().getConversation("R1");
        // Exactly one stored message shows the blank attempt was never sent.
        assertEquals(1, stored.getAllMessages().size());
        assertEquals("你好", ((EMTextMessageBody) stored.getLastMessage().getBody()).getMessage());
    }
}
