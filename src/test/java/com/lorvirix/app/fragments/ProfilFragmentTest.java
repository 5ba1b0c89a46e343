/*
 * Covers ProfilFragment for the own profile, for another user's profile and for a profile reached
 * from a chat. Helpers read texts, wait until a tagged fragment has a view, and click a
 * RecyclerView row by its leading text. Tests open fragments through
 * NavigationActivity.onProfileClick or addStackedFragment and then wait on the support
 * FragmentManager. The checks cover shown texts, pager and dot counts, the ProgressFragment being
 * removed after both a good and a failed load, and the back stack depth when leaving a profile
 * opened from a chat.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;

import org.junit.Test;

public class ProfilFragmentTest extends AppTestCase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(View root) {
        // Joins name, job, company and about with slashes, so one assertion covers all four
        // fields.
        return text(root, R.id.name) + "/" + text(root, R.id.job) + "/" + text(root, R.id.company) + "/" + text(root, R.id.about);
    }

    private static Fragment shown(FragmentManager fm, String tag) {
        // Waits for both the fragment and its view, because a fragment can be found by tag before
        // its view exists.
        TestSupport.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return fm.findFragmentByTag(tag);
    }

    /** Clicks the row whose R.id.name (else R.id.text) starts with that. */
    private static void clickRow(View list, String start) {
        RecyclerView rows = (RecyclerView) list;
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // People rows carry R.id.name and menu rows R.id.text; the first of the two that is
            // present is read.
            View t = row.findViewById(R.id.name) != null ? row.findViewById(R.id.name) : row.findViewById(R.id.text);
            if (((TextView) t).getText().toString().startsWith(start)) {
                row.performClick();
                return;
            }
        }
        // Reached when no laid-out row matches; only current children are searched, so a row
        // scrolled off screen also ends here.
        throw new AssertionError("no row " + start);
    }

    @Test
    public void ownProfileShowsTheCachedProfileImagesAndUpcomings() {
        NavigationActivity activity = TestSupport.openAs("tok-alice");
        FragmentManager fm = activity.getSupportFragmentManager();
        activity.onProfileClick(null);
        View root = shown(fm, "ProfilFragment").getView();
        assertEquals("Alice/Graphiste/Studio Lumière/J'adore les concerts et les expos.", texts(root));
        // The avatar, then her one photo, each with its dot.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.profil_pager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.circle_indicator)).getChildCount());
        // Her upcoming activities 3, 4 and 7.
        RecyclerView upcomings = (RecyclerView) root.findViewById(R.id.recycler_profil);
        // The >= 3 check requires the three upcoming activities to be loaded while tolerating
        // further items.
        TestSupport.waitFor(() -> upcomings.getAdapter() != null && upcomings.getAdapter().getItemCount() >= 3);

        root.findViewById(R.id.modify).performClick();
        // The modify button must open the editor on the own profile; the wait itself is the check.
        shown(fm, "ModifyFragment");
    }

    @Test
    public void anotherProfileIgnoresTheUsersAvatarAndAFailedLoadEndsTheProgress() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        FragmentManager fm = activity.getSupportFragmentManager();
        // The startup progress must be gone first, so that the later one can only come from the
        // profile load.
        TestSupport.waitFor(() -> fm.findFragmentByTag("ProgressFragment") == null);
        ProfilFragment alice = new ProfilFragment();
        alice.setProfile_id(1);
        activity.addStackedFragment(alice, true);
        // Runs the add at once, so the fragment's view exists before the broadcast below.
        fm.executePendingTransactions();
        // Bruno changes his avatar while Alice's profile is still loading
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("Avatar").putExtra("Avatar", "/img/bruno.png"));
        // The other user's profile must keep showing its own name despite the avatar broadcast,
        // and the progress must end.
        TestSupport.waitFor(() -> text(alice.getView(), R.id.name).equals("Alice") && fm.findFragmentByTag("ProgressFragment") == null);

        ProfilFragment gone = new ProfilFragment();
        gone.setProfile_id(999);   // no such user
        activity.addStackedFragment(gone, true);
        fm.executePendingTransactions();
        // Right after adding, the load is still in flight, so the ProgressFragment is present.
        assertNotNull(fm.findFragmentByTag("ProgressFragment"));
        // The load that fails for the unknown id must still remove the progress.
        TestSupport.waitFor(() -> fm.findFragmentByTag("ProgressFragment") == null);
    }

    @Test
    public void attendeeProfileOpensADiscussionAndFromTheChatGoesBack() {
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        FragmentManager fm = activity.getSupportFragmentManager();
        EventFragment event = new EventFragment();
        event.setEvent_id(2);
        activity.addStackedFragment(event, true);
        // The attendee list of event 2 contains the user whose profile is opened next.
        clickRow(shown(fm, "EventFragment").getView().findViewById(R.id.friend_recycler), "Bruno");
        TestSupport.waitFor(() -> text(shown(fm, "ProfilFragment").getView(), R.id.name).equals("Bruno"));
        View root = fm.findFragmentByTag("ProfilFragment").getView();
        assertEquals("Bruno/Développeur/Octet/Fan de rugby.", texts(root));
        // Another user's profile hides the modify button, and its pager holds a single page.
        assertEquals(View.GONE, root.findViewById(R.id.modify).getVisibility());
        assertEquals(1, ((ViewPager) root.findViewById(R.id.profil_pager)).getAdapter().getCount());

        // On another user's profile, R.id.button opens a chat with that person.
        root.findViewById(R.id.button).performClick();
        Fragment chat = shown(fm, "ChatMessageFragment");
        chat.getView().findViewById(R.id.chat_message_menu).performClick();
        clickRow(shown(fm, "MenuFragment").getView().findViewById(R.id.recycler_menu), "Voir le profil");
        // The view must differ from root, which shows that a new ProfilFragment was stacked
        // instead of the earlier one being reused.
        TestSupport.waitFor(() -> shown(fm, "ProfilFragment").getView() != root
                && text(fm.findFragmentByTag("ProfilFragment").getView(), R.id.name).equals("Bruno"));
        Fragment fromChat = fm.findFragmentByTag("ProfilFragment");
        int depth = fm.getBackStackEntryCount();
        // On a profile opened from the chat, the same button goes back instead of stacking a new
        // chat: one back stack entry fewer, and the chat resumed.
        fromChat.getView().findViewById(R.id.button).performClick();
        TestSupport.waitFor(() -> !fromChat.isAdded());
        assertEquals(depth - 1, fm.getBackStackEntryCount());
        assertTrue(chat.isResumed());
    }
}
