package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;

/**
 * The three main pages under NavigationActivity's tabs: 0 the selection (short list), 1 the
 * explorer, 2 the discussions. Tabs call setCurrentItem; a swipe keeps the tabs in step.
 */
public class ViewPagerFragment extends Fragment {

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_pager, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // All three pages stay alive: the discussions listen for "CHAT" broadcasts (the tab's
        // indicator) and the explorer loads the categories the lists label events with.
        viewPager.setOffscreenPageLimit(2);
        // The pages are nested fragments, so they belong to the child fragment manager.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NavigationActivity activity = (NavigationActivity) getActivity();
                if (activity != null) {
                    // Dims the tab of the page left, then lights the new one.
                    activity.unselectCurrent();
                    activity.setPagerPosition(position);
                    activity.select(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    private static class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The default category id 100 makes it the short list.
                    SelectionFragment selectionFragment = new SelectionFragment();
                    selectionFragment.setIsShortList(true);
                    return selectionFragment;
                case 1:
                    return new ExplorerFragment();
                default:
                    return new ChatFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
