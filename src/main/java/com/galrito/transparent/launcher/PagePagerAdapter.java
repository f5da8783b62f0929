package com.galrito.transparent.launcher;

import android.support.v4.app.k;
import android.support.v4.app.m;

/**
 * The page count is held here and changed by callers. setPageCount refreshes only when the count
 * actually changes.
 */
public class PagePagerAdapter extends m {
    
    k fragmentManager;
    public int pageCount;
    
    public PagePagerAdapter(k fm, int count) {
        super(fm);
        this.fragmentManager = fm;
        this.pageCount = count;
    }
    
    @Override
    public int b() {
        return pageCount;
    }

    @Override
    public int a(Object object) {
        // A fragment whose page lies past the current count is dropped; any other keeps its place.
        final int page = ((PageFragment) object).h().getInt("mPosition");  
        // -1: position unchanged, -2: no longer present
        return (page < b()) ? (-1) : (-2);
    }

    @Override
    public android.support.v4.app.i a(int position) {
        return PageFragment.newInstance(position);
    }
    

    public void setPageCount(int newPageCount) {
        if (pageCount != newPageCount) {
            pageCount = newPageCount;
            c();
        }
    }
}
