/*
 * Tests the main screen's chat tab. The conversation list is built from the chat client, and the
 * contact list pages through registered companies. A chat can be opened from either list. After
 * the user moves to the mine tab and the activity is recreated, only that tab's fragment comes
 * back. chatTab saves a login for R0 so the login screen forwards straight to the main screen,
 * then clicks the chat tab and settles.
 */
package com.dorlania.fApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorlania.fApp.activity.LoginActivity;
import com.dorlania.fApp.activity.MainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTabTest extends AppTestSupport {

    /** Main screen after a saved login, chat tab clicked. */
    private Activity chatTab() throws Exception {
        // R0 is saved as logged in without being registered in the backend, so it never appears
        // among the companies listed.
        loggedInAs("R0");
        Activity main = next(start(LoginActivity.class));
        click(main, R.id.rl_main_bottom_chat_id);
        settle();
        return main;
    }

    @Test
    public void conversationsListShowsEachChatAndOpensIt() throws Exception {
        // Removes conversations left by earlier tests so the list holds exactly the two made here.
        EMClient.getInstance().chatManager().getAllConversations().clear();
        // Two sent messages create two conversations, R1 and R2, each with its message as the last
        // one.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好", "R1"));
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("在吗", "R2"));
        Activity main = chatTab();
        ListView list = main.findViewById(R.id.lv_conversation_list);
        assertEquals(2, list.getAdapter().getCount());
        // The first row shows R1's id; the order comes from the client's conversation map.
        assertEquals("R1", text(laidOut(list).getChildAt(0), android.R.id.text1));
        assertEquals("在吗", text(list.getChildAt(1), android.R.id.text2));
        tap(list, 1);
        // peek leaves the intent queued, so next() can still start the chat screen from it.
        assertEquals(EMMessage.ChatType.Chat, shadowOf(main).peekNextStartedActivity().getSerializableExtra("chatType"));
        Activity chat = next(main);
        // The chat title shows the conversation id passed as userId.
        assertEquals("R2", text(chat.getWindow().getDecorView(), R.id.tv_chat_title));
        ListView messages = chat.findViewById(R.id.lv_chat_messages);
        // The chat screen loads the one message already stored for R2.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("在吗", text(laidOut(messages).getChildAt(0), android.R.id.text2));
    }

    @Test
    public void contactsListPagesCompaniesAndOpensChat() throws Exception {
        // Six companies with pages of five give a full first page and a one-row second page.
        for (int i = 1; i <= 6; i++) {
            company("R" + i, "公司" + i, "secret1");
        }
        Activity main = chatTab();
        click(main, R.id.rb_friends_chat_friends_list);
        // The first page comes back on another thread, so this waits for five rows.
        await(() -> rows(main, R.id.lv_friends_list) == 5);
        ListView list = main.findViewById(R.id.lv_friends_list);
        assertEquals("公司2", text(laidOut(list).getChildAt(1), R.id.tv_chat_friends_name));
        // next page only on an idle scroll with the last row shown, none after the last page
        scroll(list, false);
        settle();
        // A scroll that stops short of the last row sends no further request.
        assertEquals(1, requestCount("search300040.json"));
        // Idle with the last row shown: this asks for page 2.
        scroll(list, true);
        // a second rest at the bottom while page 2 is on its way asks for nothing more
        scroll(list, true);
        await(() -> list.getAdapter().getCount() == 6);
        // The page number travels as a string in the JSON request.
        assertEquals("2", lastRequest("search300040.json").get("page").getAsString());
        assertEquals("公司6", text(laidOut(list).getChildAt(5), R.id.tv_chat_friends_name));
        // Past the last page, a bottom scroll sends no request and only shows the no-more-data
        // toast.
        scroll(list, true);
        settle();
        assertEquals(2, requestCount("search300040.json"));
        assertEquals("没有更多数据啦...", toast());
        // Row 5 is the sixth company, loaded from page 2.
        tap(list, 5);
        Intent chat = shadowOf(main).peekNextStartedActivity();
        // A contact tap opens the chat screen as a one-to-one chat.
        assertEquals(EMMessage.ChatType.Chat, chat.getSerializableExtra("chatType"));
        // The chat title is the company's register value.
        assertEquals("R6", text(next(main).getWindow().getDecorView(), R.id.tv_chat_title));
    }

    @Test
    public void chatPagesGoWithTheChatTab() throws Exception {
        loggedInAs("R0");
        Intent intent = shadowOf(start(LoginActivity.class)).getNextStartedActivity();
        // Built through a controller so the same activity can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        click(controller.get(), R.id.rl_main_bottom_chat_id);
        settle();
        click(controller.get(), R.id.ll_main_bottom_mine_id);
        settle();
        // the chat tab's own pages leave with it: the restored screen holds only the mine tab
        controller.recreate();
        // One fragment after recreation means the chat tab's pages were removed when the user left
        // the tab, not just hidden.
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }
}
