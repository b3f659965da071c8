/*
 * Pairs a tab title with its page fragment. The no-argument constructor leaves both null until the
 * setters run, so readers must handle a missing title or page.
 */
package com.mibetro.calverel.model;

/**
 * One tab of the device album: its title and page.
 */
public class TabInfo {

    private String title;

    private androidx.fragment.app.Fragment fragment;

    public TabInfo() {
    }

    /**
     * Keeps the given fragment reference itself, not a copy.
     */
    public TabInfo(String title, androidx.fragment.app.Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public androidx.fragment.app.Fragment getFragment() {
        return fragment;
    }

    public void setFragment(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }
}
