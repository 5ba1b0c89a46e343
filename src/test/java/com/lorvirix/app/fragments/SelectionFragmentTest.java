/*
 * Exercises the short list of picks on the home screen, its day buttons and its map mode.
 * shortList finds the SelectionFragment among the children of the fragment in R.id.fragment. names
 * waits for the adapter's JSONArray and joins the event names. recycleAndTap copies an event into
 * the first position and taps the rebound card before its new data has finished loading. The tests
 * check that a recycled card opens the event it now shows and clears the old attendees, that seven
 * day buttons each filter the picks, and that the map button toggles a MapFragment with one marker
 * per event.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.MapRecyclerAdapter;
import com.lorvirix.app.adapters.SelectionRecyclerAdapter;
import com.lorvirix.app.custom.PreCachingLayoutManager;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

public class SelectionFragmentTest extends AppTestCase {

    public static SelectionFragment shortList(NavigationActivity activity) {
        // Searches only the children of the fragment in R.id.fragment and fails with
        // AssertionError if none is a SelectionFragment.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager().getFragments())
            if (f instanceof SelectionFragment) return (SelectionFragment) f;
        throw new AssertionError();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names of the events a list holds once loaded (its first card shows the first one). */
    public static String names(Fragment list) {
        RecyclerView cards = list.getView().findViewById(R.id.recycler_your_picks);
        // Loaded means the adapter has its array and, if a card is laid out, that card's tag is
        // set; an empty list passes on the array alone.
        TestSupport.waitFor(() -> cards.getAdapter() != null && ((SelectionRecyclerAdapter) cards.getAdapter()).getArray() != null
                && (cards.getChildCount() == 0 || cards.getChildAt(0).getTag() != null));
        JSONArray array = ((SelectionRecyclerAdapter) cards.getAdapter()).getArray();
        String names = "";
        for (int i = 0; i < array.length(); i++)
            names += (i == 0 ? "" : ", ") + array.optJSONObject(i).optString("name");
        // The first card is compared with the first name only when there is at least one event.
        if (array.length() > 0)
            assertEquals(array.optJSONObject(0).optString("name"), text(cards.getChildAt(0), R.id.title));
        return names;
    }

    /** The list's first card, recycled for the array's position-th event, is tapped at once, before its parse ends: the title of the event opened. */
    private static String recycleAndTap(NavigationActivity activity, RecyclerView list, JSONArray array, int position) throws JSONException {
        // The holder is captured before the rebind, so the assertSame below proves that the same
        // view is bound again rather than replaced.
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // past a card's tap guard
        list.setItemAnimator(null);   // the same card is bound again
        // Overwrites slot 0 of the adapter's own array with the event at position, so the first
        // card must now show that event.
        array.put(0, array.get(position));
        list.getAdapter().notifyItemChanged(0);
        // Measures and lays out synchronously at the list's current size, so the rebind happens
        // now and the tap arrives before the new parse ends.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertSame(card, list.findViewHolderForAdapterPosition(0));
        // The tap must open the event now bound to the card, not the one the card held before.
        card.itemView.performClick();
        View event = EventFragmentTest.shown(activity, "EventFragment");
        TestSupport.waitFor(() -> text(event, R.id.title).length() > 0);
        return text(event, R.id.title);
    }

    @Test
    public void aRecycledCardOpensItsNewEventAndDropsTheOldAttendees() throws JSONException {
        SelectionFragment selection = shortList(TestSupport.openAs("tok-bruno"));
        assertEquals("Expo photo, Concert au parc, Dégustation de vins, Quiz géant", names(selection));
        RecyclerView cards = selection.getView().findViewById(R.id.recycler_your_picks);
        View card = cards.getChildAt(0);   // Expo photo: 2 attendees
        ImageView attendee = card.findViewById(R.id.mini_profile_1);
        TestSupport.waitFor(() -> attendee.getDrawable() != null);
        JSONArray array = ((SelectionRecyclerAdapter) cards.getAdapter()).getArray();
        // Index 3 is the fourth event of today's list, the one without attendees.
        assertEquals("Quiz géant", recycleAndTap((NavigationActivity) selection.getActivity(), cards, array, 3));   // no attendee
        TestSupport.waitFor(() -> text(card, R.id.title).equals("Quiz géant"));
        // With no attendees the count text is empty and the first mini avatar is cleared.
        assertEquals("", text(card, R.id.numbers));
        assertNull(attendee.getDrawable());
    }

    @Test
    public void eachDayButtonShowsThePicksOfThatDayAndACardOpensItsEvent() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        SelectionFragment selection = shortList(activity);
        RecyclerView cards = selection.getView().findViewById(R.id.recycler_your_picks);
        assertTrue(cards.getLayoutManager() instanceof PreCachingLayoutManager);
        // the seed's picks, today then each following day
        String[] days = {"Expo photo, Concert au parc, Dégustation de vins, Quiz géant", "Expo photo, Match de rugby",
                "Expo photo, Course matinale, Soirée électro", "Expo photo, Marché gourmand", "Expo photo, Marché gourmand",
                "Expo photo", "Expo photo"};
        RadioGroup group = selection.getView().findViewById(R.id.day_group);
        // The children of day_group follow the days array in order; after each click, names waits
        // for the new array.
        for (int i = 0; i < days.length; i++) {
            group.getChildAt(i).performClick();
            assertEquals(days[i], names(selection));
        }
        // Tapping the first card of the last day must open an EventFragment.
        cards.getChildAt(0).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("EventFragment") != null);
    }

    @Test
    public void theMapButtonShowsTheListOnAMapAndBack() throws JSONException {
        SelectionFragment selection = shortList(TestSupport.openAs("tok-bruno"));
        names(selection);
        View button = selection.getView().findViewById(R.id.map);
        button.performClick();
        TestSupport.waitFor(() -> selection.getChildFragmentManager().findFragmentByTag("MapFragment") != null);
        MapFragment map = (MapFragment) selection.getChildFragmentManager().findFragmentByTag("MapFragment");
        SupportMapFragment support = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_frame);
        // One marker per event of the list, four for today, with the first event's marker first.
        TestSupport.waitFor(() -> support.getMapForTests().getMarkersForTests().size() == 4);
        assertEquals("Expo photo", support.getMapForTests().getMarkersForTests().get(0).getTitle());
        RecyclerView cells = map.getView().findViewById(R.id.recycler_map);
        assertEquals(4, cells.getAdapter().getItemCount());
        TestSupport.waitFor(() -> cells.getChildCount() > 0 && cells.getChildAt(0).getTag() != null);
        // Applies the same recycling check to the map's cell list, whose adapter holds its own
        // array.
        assertEquals("Quiz géant", recycleAndTap((NavigationActivity) selection.getActivity(), cells, ((MapRecyclerAdapter) cells.getAdapter()).getArray(), 3));
        // Closes the opened event so that the map button can be used again.
        selection.getActivity().getSupportFragmentManager().popBackStack();

        // A second press on the same button removes the map.
        button.performClick();
        TestSupport.waitFor(() -> selection.getChildFragmentManager().findFragmentByTag("MapFragment") == null);
    }
}
