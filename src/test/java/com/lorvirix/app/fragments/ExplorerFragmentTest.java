/*
 * Tests the explorer tab: its rows open category lists as a stacked SelectionFragment, and the
 * search box opens one too. The open helper runs a tap and waits for the stacked list. It reads
 * the list's title and event names as "title: names", then goes back and waits until the fragment
 * is gone. Each call therefore starts from the bare explorer, and the next lookup cannot find a
 * stale list.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;

import org.junit.Test;

public class ExplorerFragmentTest extends AppTestCase {

    /** Taps a row (or the search) and reads the list stacked: "title: events", then goes back. */
    static String open(NavigationActivity activity, Runnable tap) {
        tap.run();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SelectionFragment") != null);
        SelectionFragment list = (SelectionFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectionFragment");
        String shown = SelectionFragmentTest.text(list.getView(), R.id.title) + ": " + SelectionFragmentTest.names(list);
        activity.backClick(null);
        // Waiting for removal stops the next open from reading this list again.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SelectionFragment") == null);
        return shown;
    }

    @Test
    public void listsTheCategoriesAndStacksTheirListsOrASearch() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        activity.findViewById(R.id.explorer).performClick();
        RecyclerView rows = activity.findViewById(R.id.fragment).findViewById(R.id.recycler_explorer);
        // More than three rows must be laid out before row 3 is tapped.
        TestSupport.waitFor(() -> activity.getCategories() != null && rows.getChildCount() > 3);
        assertEquals(5, activity.getCategories().size());
        // Worked: 5 categories plus 2 extra rows give 7 items; rows 0 and 1 open the friends and
        // exclusive-offers lists, and row 3 opens a category.
        assertEquals(7, rows.getAdapter().getItemCount());

        assertEquals("Expositions: Expo photo", open(activity, () -> rows.getChildAt(3).performClick()));
        assertTrue(open(activity, () -> rows.getChildAt(0).performClick()).startsWith(activity.getString(R.string.where_friends) + ": "));
        assertEquals(activity.getString(R.string.exclusives_offers) + ": Concert au parc, Dégustation de vins",
                open(activity, () -> rows.getChildAt(1).performClick()));
        ((EditText) activity.findViewById(R.id.search_text)).setText("concert");
        // The search list's title is "Recherche : " followed by the query.
        assertEquals("Recherche : concert: Concert au parc, Concert complet",
                open(activity, () -> activity.findViewById(R.id.search_button).performClick()));
    }
}
