/*
 * Checks the blocked-users screen end to end. A new user blocks a second new user at the server,
 * then opens the screen through the drawer's settings entry and its blocked-users item. The test
 * then unblocks that user from the dialog and expects the empty message. The block is made before
 * the activity opens, so the list loads with it.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.WebserviceChat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BlockedFragmentTest extends AppTestCase {

    @Test
    public void listsTheBlockedUsersAndUnblocksOnATap() {
        String token = TestSupport.newUser();
        int me = ChatFragmentTest.profile(token).getId();
        Profile other = ChatFragmentTest.profile(TestSupport.newUser());
        // call waits for the server's answer, so the block exists before the screen asks for its
        // list.
        ChatFragmentTest.call(h -> WebserviceChat.chatBlock(me, other.getId(), RuntimeEnvironment.getApplication(), h));
        NavigationActivity activity = TestSupport.openAs(token);
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        // Drawer position 2 opens the settings screen; its list is awaited before position 6 is
        // clicked.
        TestSupport.waitFor(() -> activity.findViewById(R.id.setting_list) != null);
        ((ListView) activity.findViewById(R.id.setting_list)).performItemClick(null, 6, 6);
        TestSupport.waitFor(() -> activity.findViewById(R.id.recycler_block) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_block)).getChildCount() == 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_block);
        assertEquals(other.getFirst_name(), ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // While a row exists, the empty message is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_block).getVisibility());

        // Tapping a blocked row opens a BlockDialog under BlockDialog.TAG.
        list.getChildAt(0).performClick();
        TestSupport.settle(100);
        BlockDialog dialog = (BlockDialog) activity.getSupportFragmentManager().findFragmentByTag(BlockDialog.TAG);
        Button unblock = (Button) dialog.getDialog().findViewById(R.id.block);
        // The "Debloquer" label shows the dialog offers unblocking for an already blocked user.
        assertEquals("Debloquer", unblock.getText().toString());
        unblock.performClick();
        // Waits on the adapter count reaching 0, which follows the server's answer to the unblock.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_block).getVisibility());
    }
}
