/*
 * Drives a chat screen's menu through a real activity and checks what each row leaves behind: a
 * screen, or records on the server, which reports() fetches over HTTP. tapRow opens the menu,
 * waits for its four rows, taps one and hands back a view of any dialog shown under the tag
 * "BlockDialog"; text reads a view of a screen found by its tag. The activity field must be set
 * before tapRow or text is used, as the second test does. The first test works through its own
 * controller and the static tap helper instead.
 */
package com.lorvirix.app.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.activities.NavigationActivityTest;
import com.lorvirix.app.fragments.BlockDialog;
import com.lorvirix.app.fragments.ChatFragmentTest;
import com.lorvirix.app.fragments.ChatMessageFragment;
import com.lorvirix.app.fragments.SignalDialog;
import com.lorvirix.app.modeldata.Profile;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MenuFragmentTest extends AppTestCase {
    private NavigationActivity activity;

    /** Opens the chat's menu, taps its row i and answers the view of the dialog it opened, if any. */
    private View tapRow(int i, int dialogView) {
        activity.findViewById(R.id.chat_message_menu).performClick();
        // The menu counts as ready only once its list exists and holds four rows; tapping earlier
        // could hit a row not yet laid out.
        TestSupport.waitFor(() -> activity.findViewById(R.id.recycler_menu) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_menu)).getChildCount() == 4);
        ((RecyclerView) activity.findViewById(R.id.recycler_menu)).getChildAt(i).performClick();
        // Gives the tap time to open its dialog or screen before the dialog is looked up.
        TestSupport.settle(100);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("BlockDialog");
        // Rows that open a screen rather than a dialog give null here; callers pass 0 for those
        // rows and ignore the result.
        return dialog == null ? null : ((DialogFragment) dialog).getDialog().findViewById(dialogView);
    }

    /** The text of a view of the screen tagged so, null while it is not there. */
    private String text(String tag, int id) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment and one whose view is not yet created both give null, so callers can
        // poll this inside waitFor until the text appears.
        View view = screen == null || screen.getView() == null ? null : screen.getView().findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The reports and blocks that the server keeps of this user about the other one. */
    private static String reports(Profile me, Profile other) {
        try {
            // The filter is a JSON where-clause on both ids, URL-encoded so its braces and quotes
            // survive in the query string; ids 7 and 9 give {"where":{"userId":7,"blockId":9}}
            // before encoding.
            String filter = URLEncoder.encode("{\"where\":{\"userId\":" + me.getId() + ",\"blockId\":" + other.getId() + "}}", "UTF-8");
            // The \A delimiter makes Scanner return the whole response body as one token; the
            // server's base URL comes from the lorvirix.push system property.
            return new Scanner(new URL(System.getProperty("lorvirix.push") + "BlockUsers?filter=" + filter).openStream()).useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // A failed request fails the test as an AssertionError rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Taps that button of the dialog shown, under the tag the menu gives its dialogs. */
    private static void tap(NavigationActivity activity, int button) {
        // Runs pending fragment transactions first, so a dialog just shown can be found by its
        // tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BlockDialog")).getDialog().findViewById(button).performClick();
    }

    /**
     * Checks that a report dialog closed before its answer still records the reason, and that
     * dialogs turned with the device keep their target user: types 1, 3 and 0 must all appear
     * against the other user.
     */
    @Test
    public void theReportAndBlockDialogsKeepTheirUserWhenTurnedAndALateAnswerIsHarmless() throws Exception {
        String token = TestSupport.newUser();
        Profile me = ChatFragmentTest.profile(token), other = ChatFragmentTest.profile(TestSupport.newUser());
        ActivityController<NavigationActivity> controller = NavigationActivityTest.launch(token, new Intent());
        // The reports are checked under this user's id, so the test waits until the application
        // has loaded it.
        TestSupport.waitFor(() -> ((LBGApplication) controller.get().getApplication()).getCurrentUser() != null);

        SignalDialog report = new SignalDialog();
        report.setBlockId(other.getId());
        report.show(controller.get().getSupportFragmentManager(), "BlockDialog");
        tap(controller.get(), R.id.innap);
        tap(controller.get(), R.id.cancel);   // closed before the server answers
        TestSupport.waitFor(() -> reports(me, other).contains("\"type\":1"));
        // Gives the late server answer time to reach the closed dialog before the next dialog goes
        // up under the same tag.
        TestSupport.settle(200);

        report = new SignalDialog();
        report.setBlockId(other.getId());
        report.show(controller.get().getSupportFragmentManager(), "BlockDialog");
        // The pending show must be committed before recreate so the dialog is part of the state
        // that recreation saves and restores.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.recreate();   // the device turns
        // controller.get() now returns the recreated activity, and its restored dialog must still
        // carry the block id set before the turn.
        tap(controller.get(), R.id.spam);
        BlockDialog block = new BlockDialog();
        block.setBlockId(other.getId());
        // The block dialog reuses the tag, so the test waits for the report dialog to go;
        // otherwise tap could find the old one.
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("BlockDialog") == null);
        block.show(controller.get().getSupportFragmentManager(), "BlockDialog");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.recreate();
        tap(controller.get(), R.id.block);
        TestSupport.waitFor(() -> reports(me, other).contains("\"type\":3") && reports(me, other).contains("\"type\":0"));
    }

    /**
     * Taps each menu row in turn: profile (row 0), experience (row 1), report (row 3) once per
     * reason, then block (row 2), checking the screen or server record each one leaves.
     */
    @Test
    public void showsTheProfileAndTheExperienceReportsAndBlocks() throws Exception {
        String token = TestSupport.newUser();
        Profile me = ChatFragmentTest.profile(token), other = ChatFragmentTest.profile(TestSupport.newUser());
        ChatMessageFragment chat = new ChatMessageFragment();
        chat.setDiscussion(ChatFragmentTest.discussion(me, other));
        activity = TestSupport.openAs(token);
        activity.addSlideInFragment(chat, true);
        // The menu button lives in the chat screen, so the screen must be resumed before tapRow
        // clicks it.
        TestSupport.waitFor(chat::isResumed);

        tapRow(0, 0);
        TestSupport.waitFor(() -> other.getFirst_name().equals(text("ProfilFragment", R.id.name)));
        // Going back makes the chat's menu button reachable again for the next row.
        activity.backClick(null);
        tapRow(1, 0);
        TestSupport.waitFor(() -> "Expo photo".equals(text("EventFragment", R.id.title)));
        activity.backClick(null);

        for (int reason : new int[]{R.id.innap, R.id.insult, R.id.spam, R.id.others}) {
            // Each pass reopens the menu and picks one reason in the report dialog; waiting for
            // the menu fragment to go keeps passes from overlapping.
            tapRow(3, reason).performClick();
            TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MenuFragment") == null);
        }
        String reports = reports(me, other);
        // The four reasons must give types 1 to 4 in the server's records.
        for (int type = 1; type <= 4; type++) {
            assertTrue(reports.contains("\"type\":" + type));
        }

        RecyclerView discussions = (RecyclerView) activity.findViewById(R.id.recycler_chat);
        assertEquals(1, discussions.getAdapter().getItemCount());
        tapRow(2, R.id.block).performClick();
        // Blocking removes the only discussion, which must leave the empty view shown and nothing
        // on the back stack.
        TestSupport.waitFor(() -> discussions.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_chat).getVisibility());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
