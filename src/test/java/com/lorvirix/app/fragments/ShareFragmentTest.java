/*
 * Opens event 3 as a seeded user, taps share and checks two of the seven channels. The third
 * channel sends the event title followed by the link carrying the user's code as a query
 * parameter, and the seventh copies the bare link to the clipboard.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;

import org.junit.Test;

public class ShareFragmentTest extends AppTestCase {

    @Test
    public void sharesTheEventLinkWithTheUsersCode() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        EventFragmentTest.open(activity, 3).getView().findViewById(R.id.share).performClick();
        RecyclerView channels = (RecyclerView) EventFragmentTest.shown(activity, "ShareFragment").findViewById(R.id.recycler_share);
        // All seven channels must be laid out before children are picked by index.
        TestSupport.waitFor(() -> channels.getChildCount() == 7);
        String url = "https://www.eventsite.example/3-match-de-rugby/?code=BRUNO2";

        channels.getChildAt(2).performClick();
        assertEquals("Match de rugby " + url, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        channels.getChildAt(6).performClick();
        assertEquals(url, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
