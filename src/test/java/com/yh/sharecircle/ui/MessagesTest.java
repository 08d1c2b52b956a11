/*
 * Checks the message screens: the notice list, and a direct message sent from a profile, seen in
 * the receiver's conversation list and opened as a chat. MessageActivity is started through
 * messages with an index extra, 0 for notices and 1 for conversations. The conversation test
 * switches the stored Hawk user from sender to receiver. It relies on its order of steps: the
 * unread mark is checked before the chat is opened and again after.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.ChatActivity;
import com.yh.sharecircle.ui.home.activity.MessageActivity;
import com.yh.sharecircle.ui.home.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The notices, my conversations and a chat, from the drawer's and the profile's controls. */
public class MessagesTest extends ScreenTest {

    private static MessageActivity messages(int index) {
        return Launch.start(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("index", index));
    }

    @Test
    public void theNoticesListTheOperatorsNotices() {
        MessageActivity activity = messages(0);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The notice list fills from the backend, so the count is polled until it reaches one
        // notice.
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("欢迎", ((TextView) laidOut(activity).getChildAt(0).findViewById(R.id.message_list_title)).getText().toString());
    }

    @Test
    public void aMessageFromAProfileReachesItsUserUnreadUntilTheChatIsOpened() throws Exception {
        // talker logs in last and sends; listener owns the profile that is opened, and later reads
        // the message.
        UserModel listener = Backend.logIn("listener");
        UserModel talker = Backend.logIn("talker");
        UserInfoActivity profile = Launch.start(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra(UserInfoActivity.USER_ID, listener.getMu_id()));
        // Polls until the profile shows listener's name, so the user data has arrived before the
        // send button is used.
        Wait.until(() -> listener.getMu_name().equals(((TextView) profile.findViewById(R.id.avatar_name_tv)).getText().toString()));
        profile.findViewById(R.id.send_tv).performClick();
        // The intent the profile started is launched by hand with Launch.start.
        ChatActivity chat = Launch.start(ChatActivity.class, shadowOf(profile).getNextStartedActivity());
        // Sending with an empty text only shows the empty-message toast and adds nothing to the
        // chat.
        chat.findViewById(R.id.send_tv).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) chat.findViewById(R.id.editText)).setText("hello there");
        chat.findViewById(R.id.send_tv).performClick();
        ListView talk = chat.findViewById(R.id.chat_lv);
        Wait.until(() -> talk.getCount() == 1);

        // Putting listener into Hawk makes the inbox the receiver's.
        Hawk.put("user", listener);
        MessageActivity inbox = messages(1);
        RecyclerView list = inbox.findViewById(R.id.recyclerview);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        View row = laidOut(inbox).getChildAt(0);
        assertEquals(talker.getMu_name(), ((TextView) row.findViewById(R.id.direct_message_name_tv)).getText().toString());
        // The unread mark stays visible until the chat has been opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.direct_message_tip_img).getVisibility());

        row.findViewById(R.id.direct_message_root_rl).performClick();
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        // The row opens a chat with the sender's id under uId.
        assertEquals(talker.getMu_id(), opened.getStringExtra("uId"));
        ChatActivity reply = Launch.start(ChatActivity.class, opened);
        ListView history = reply.findViewById(R.id.chat_lv);
        Wait.until(() -> history.getCount() == 1);
        // The adapter builds the first row outside the list; the message text is the first child
        // of talk_box_content.
        View first = history.getAdapter().getView(0, null, history);
        assertEquals("hello there", ((TextView) ((android.view.ViewGroup) first.findViewById(R.id.talk_box_content)).getChildAt(0)).getText().toString());

        MessageActivity again = messages(1);
        Wait.until(() -> ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1);
        // A second inbox, opened after the chat, shows the same conversation with the mark gone.
        assertEquals(View.GONE, laidOut(again).getChildAt(0).findViewById(R.id.direct_message_tip_img).getVisibility());
    }
}
