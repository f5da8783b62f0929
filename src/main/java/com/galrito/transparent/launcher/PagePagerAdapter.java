/*
 * Supplies one PageFragment per page up to pageCount, which callers change directly or through
 * setPageCount. getItemPosition keeps fragments whose stored index is below the count and drops
 * the rest, so after a shrink the pager discards the trailing pages.
 */
package com.galrito.transparent.launcher;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagePagerAdapter extends FragmentStatePagerAdapter {
    
    FragmentManager fragmentManager;
    public int pageCount;
    
    public PagePagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.fragmentManager = fm;
        this.pageCount = count;
    }
    
    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        final int page = ((PageFragment) object).getArguments().getInt("mPosition");  
        return (page < getCount()) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return PageFragment.newInstance(position);
    }
    

    public void setPageCount(int newPageCount) {
        // An unchanged count skips the pager refresh.
        if (pageCount != newPageCount) {
            pageCount = newPageCount;
            notifyDataSetChanged();
        }
    }
}
