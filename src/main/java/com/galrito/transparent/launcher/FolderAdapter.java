/*
 * Supplies an open folder's grid with nine slot views. getView creates or reuses a CustomCellView
 * and binds the group's app at that position, or null for positions past the group's size. It then
 * applies the shared layout params, so a folder shows nine slots however many apps it holds.
 */
package com.galrito.transparent.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    AbsListView.LayoutParams layoutParams;
    public AppGroup group;
    ArrayList<View> views;
    MainActivity activity;
    boolean compact;
    
    public FolderAdapter(MainActivity activity, AbsListView.LayoutParams params, AppGroup group, boolean isCompact) {
        this.activity = activity;
        this.layoutParams = params;
        this.group = group;
        this.compact = isCompact;
    }

    @Override
    public int getCount() {
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Recycled views are rebound, not rebuilt, so each bind covers both filled and empty
        // slots.
        if (convertView == null) {
            v = new CustomCellView(activity, compact);
        } else {
            v = convertView;
        }
        if (position < group.apps.size()) {
            ((CustomCellView) v).bind(group.apps.get(position), compact);
        } else {
            ((CustomCellView) v).bind(null, compact);
        }
        v.setLayoutParams(layoutParams);
        return v;
    }
}
