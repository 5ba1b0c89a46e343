package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.SelectionRecyclerAdapter;
import com.lorvirix.app.custom.PreCachingLayoutManager;

import org.json.JSONArray;
import org.junit.Test;

public class SelectionFragmentTest extends AppTestCase {

    public static SelectionFragment shortList(NavigationActivity activity) {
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
        TestSupport.waitFor(() -> cards.getAdapter() != null && ((SelectionRecyclerAdapter) cards.getAdapter()).getArray() != null
                && (cards.getChildCount() == 0 || cards.getChildAt(0).getTag() != null));
        JSONArray array = ((SelectionRecyclerAdapter) cards.getAdapter()).getArray();
        String names = "";
        for (int i = 0; i < array.length(); i++)
            names += (i == 0 ? "" : ", ") + array.optJSONObject(i).optString("name");
        if (array.length() > 0)
            assertEquals(array.optJSONObject(0).optString("name"), text(cards.getChildAt(0), R.id.title));
        return names;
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
        for (int i = 0; i < days.length; i++) {
            group.getChildAt(i).performClick();
            assertEquals(days[i], names(selection));
        }
        cards.getChildAt(0).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("EventFragment") != null);
    }

    @Test
    public void theMapButtonShowsTheListOnAMapAndBack() {
        SelectionFragment selection = shortList(TestSupport.openAs("tok-bruno"));
        names(selection);
        View button = selection.getView().findViewById(R.id.map);
        button.performClick();
        TestSupport.waitFor(() -> selection.getChildFragmentManager().findFragmentByTag("MapFragment") != null);
        MapFragment map = (MapFragment) selection.getChildFragmentManager().findFragmentByTag("MapFragment");
        SupportMapFragment support = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_frame);
        TestSupport.waitFor(() -> support.getMapForTests().getMarkersForTests().size() == 4);
        assertEquals("Expo photo", support.getMapForTests().getMarkersForTests().get(0).getTitle());
        assertEquals(4, ((RecyclerView) map.getView().findViewById(R.id.recycler_map)).getAdapter().getItemCount());

        button.performClick();
        TestSupport.waitFor(() -> selection.getChildFragmentManager().findFragmentByTag("MapFragment") == null);
    }
}
