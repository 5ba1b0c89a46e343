/*
 * Pages through ImageData entries, each shown by a new ImageFragment. A null list still reports
 * one page, whose fragment gets null data, so the pager is never empty.
 */
package com.lorvirix.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvirix.app.fragments.ImageFragment;
import com.lorvirix.app.modeldata.ImageData;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private List<ImageData> datas;

    public ImagePagerAdapter(FragmentManager fm, List<ImageData> datas) {
        super(fm);
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment imageFragment = new ImageFragment();
		// Guards the null case that getCount turns into a single page.
		imageFragment.setImageData(datas == null ? null : datas.get(position));
        return imageFragment;
    }

    @Override
    public int getCount() {
        return (datas == null) ? 1 : datas.size();
    }
}
