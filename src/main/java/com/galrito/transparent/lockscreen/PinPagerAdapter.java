/*
 * Creates every page fragment up front and keeps them in the public pages list, so getItem hands
 * back the same instance each time. With withPinPage, a caller can reach the PinPage through
 * pages.get(0).
 */
package com.galrito.transparent.lockscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the lock. With withPinPage, page 0 is the PIN pad; every other page is a plain page
 * that shows the lock's background, where the lock opens.
 */
public class PinPagerAdapter extends FragmentStatePagerAdapter {

    public List<Fragment> pages = new ArrayList<Fragment>();

    public PinPagerAdapter(FragmentManager fm, int count, boolean withPinPage) {
        super(fm);
        for (int i = 0; i < count; i++) {
            // A count of 0 gives no pages even when withPinPage is set.
            pages.add(withPinPage && i == 0 ? new PinPage() : new Fragment());
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
}
