/*
 * Holds one launcher entry: label, package, class, icon URI, grid position and flags. The icon URI
 * is an android.resource URI built from a package name and a resource id.
 */
package com.galrito.transparent.launcher;

public class AppEntry {

    public String label, iconUri, packageName, className;
    public int position;
    boolean enabled, builtIn;
    /**
     * Set from the app's ApplicationInfo when the entry is built. backgroundColor is the icon's
     * average colour, drawn behind it.
     */
    boolean isSystemApp;
    int backgroundColor;

    public AppEntry(String packageName, String label, String className, boolean enabled, int iconResource, int position) {
        this.label = label;
        this.packageName = packageName;
        this.className = className;
        this.enabled = enabled;
        iconUri = "android.resource://" + packageName + "/" + iconResource;
        this.position = position;

    }

    /**
     * Built-in entry: the given name is used as label, package and class name, and the icon comes
     * from this launcher's own package.
     */
    public AppEntry(String iconName, int iconResource, int position) {
        label = iconName;
        packageName = iconName;
        className = label;
        enabled = true;
        iconUri = "android.resource://com.galrito.transparent/" + iconResource;
        builtIn = true;
        this.position = position;
    }
}
