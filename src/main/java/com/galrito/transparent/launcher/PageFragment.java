/*
 * Builds one pager page from the grid_page layout and tags its root view with the page index that
 * newInstance stores under mPosition. PagePagerAdapter reads the same key to decide whether a
 * fragment is still valid.
 */
package com.galrito.transparent.launcher;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrito.transparent.R;

public class PageFragment extends android.support.v4.app.Fragment {
    
    static PageFragment newInstance(int num) {
        final PageFragment f = new PageFragment();
        
        final Bundle args = new Bundle();
        args.putInt("mPosition", num);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.grid_page, container, false);
        // The Integer tag lets code holding the view tell which page it shows.
        v.setTag(getArguments().getInt("mPosition"));
        return v;
    }
    
    @Override
    public void onDestroy() {
        Log.d("fragmentDestroied", Integer.toString(getArguments().getInt("mPosition")));
        super.onDestroy();
    }
}
