/*
 * Tests the message screen of one discussion. It checks that the screen shows the first message
 * and sends a new one. It also checks that a CHAT broadcast loads a newly posted message and that
 * chat visibility, read from LBGApplication.isChatVisible, follows the screen in and out. Messages
 * from the other user sit on the START side and the user's own on the END side, each with its own
 * bubble colour.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Chat;
import com.lorvirix.app.modeldata.Discussion;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.WebserviceChat;

import org.junit.Test;

public class ChatMessageFragmentTest extends AppTestCase {

    /** Waits for message row i, checks its side and bubble colour, answers its text. */
    private static String message(RecyclerView list, int i, int gravity, int colour) {
        // A row counts as ready only once its bubble has a background, since the colour check
        // casts that background.
        TestSupport.waitFor(() -> list.getChildCount() > i && list.getChildAt(i).findViewById(R.id.message).getBackground() != null);
        TextView message = (TextView) list.getChildAt(i).findViewById(R.id.message);
        assertEquals(gravity, ((FrameLayout.LayoutParams) message.getLayoutParams()).gravity);
        // GradientDrawable.getColor returns a ColorStateList; its default colour is the fill
        // compared here.
        assertEquals(colour, ((GradientDrawable) message.getBackground()).getColor().getDefaultColor());
        return message.getText().toString();
    }

    @Test
    public void showsSendsAndReloadsTheMessages() throws Exception {
        String token = TestSupport.newUser();
        Profile other = ChatFragmentTest.profile(TestSupport.newUser());
        Discussion discussion = ChatFragmentTest.discussion(ChatFragmentTest.profile(token), other);
        NavigationActivity activity = TestSupport.openAs(token);
        ChatMessageFragment fragment = new ChatMessageFragment();
        // The discussion is set before the fragment is added, so it is there when the fragment
        // starts.
        fragment.setDiscussion(discussion);
        activity.addSlideInFragment(fragment, true);
        TestSupport.waitFor(fragment::isResumed);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_chat_message);
        assertEquals("Salut !", message(list, 0, Gravity.START, 0xFFFFFFFF));
        assertTrue(LBGApplication.isChatVisible());

        ((EditText) activity.findViewById(R.id.chat_message_edit)).setText("Bonjour");
        activity.findViewById(R.id.chat_message_send).performClick();
        // The sent message is appended as row 1, on the user's side.
        assertEquals("Bonjour", message(list, 1, Gravity.END, 0xFF8BE39B));

        // The server gets a new message from the other user; the broadcast below names only the
        // discussion id, so the text shown at row 2 comes from the server.
        ChatFragmentTest.call(h -> WebserviceChat.newMessage(new Chat(other.getId(), "Ça va ?", discussion.getId()), activity, h));
        Intent chat = new Intent("CHAT").putExtra("data", "{\"discussion\":{\"id\":" + discussion.getId() + "}}");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(chat);
        assertEquals("Ça va ?", message(list, 2, Gravity.START, 0xFFFFFFFF));

        // Leaving the screen turns chat visibility off again.
        activity.backClick(null);
        TestSupport.settle(100);
        assertFalse(LBGApplication.isChatVisible());
    }
}
