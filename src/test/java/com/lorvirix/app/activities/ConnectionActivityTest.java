package com.lorvirix.app.activities;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectionActivityTest extends AppTestCase {

    @Test
    public void startsOnTheFirstSlideOfTheOnboarding() {
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        TestSupport.settle(200);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.con_pager);
        assertEquals(0, pager.getCurrentItem());
        TextView title = (TextView) pager.getChildAt(0).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.inspirez_vous), title.getText().toString());
    }
}
