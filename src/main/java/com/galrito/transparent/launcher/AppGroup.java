/*
 * Holds one grid slot's apps and an optional title; an empty app list marks an empty slot.
 */
package com.galrito.transparent.launcher;

import java.util.ArrayList;

public class AppGroup {
    ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
    String title;

    public AppGroup(AppEntry app) {
        apps.add(app);
    }
    
    public AppGroup() {

    }
}
