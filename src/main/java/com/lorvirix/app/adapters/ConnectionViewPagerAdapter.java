/*
 * Supplies the four onboarding slides of a ViewPager: each page is a new ConnectionSlide given a
 * title, a subtitle and a background drawable picked by its position. Slides are built on demand,
 * because FragmentStatePagerAdapter may drop pages and later recreate them.
 */
package com.lorvirix.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvirix.app.R;
import com.lorvirix.app.fragments.connection.ConnectionSlide;

public class ConnectionViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context     context;

    public ConnectionViewPagerAdapter(FragmentManager fm, Context context){
        super(fm);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call, so no slide object is shared between positions.
        ConnectionSlide fragmentSlide = new ConnectionSlide();

        // Only positions 0 to 3 set content; any other position returns a slide with nothing set.
        switch (position) {
            case 0:
                fragmentSlide.setTitle(context.getResources().getString(R.string.inspirez_vous));
                fragmentSlide.setSub(context.getResources().getString(R.string.inspirez_vous_sub));
                fragmentSlide.setImage(R.drawable.bg_tutor_1);
                break;

            case 1:
                fragmentSlide.setTitle(context.getResources().getString(R.string.explore));
                fragmentSlide.setSub(context.getResources().getString(R.string.explore_sub));
                fragmentSlide.setImage(R.drawable.bg_tutor_2);
                break;

            case 2:
                fragmentSlide.setTitle(context.getResources().getString(R.string.reserver));
                fragmentSlide.setSub(context.getResources().getString(R.string.reserver_sub));
                fragmentSlide.setImage(R.drawable.bg_tutor_3);
                break;

            case 3:
                fragmentSlide.setTitle(context.getResources().getString(R.string.echanger));
                fragmentSlide.setSub(context.getResources().getString(R.string.echanger_sub));
                fragmentSlide.setImage(R.drawable.bg_tutor_4);
                break;
        }

        return fragmentSlide;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem, so the pager never asks for a position that
        // has no content.
        return 4;
    }
}
