/*
 * Declares a BaseAdapter whose subclasses must also report an item count through itemCount().
 */
package com.mibetro.midrive.app.view;

import android.widget.BaseAdapter;

public abstract class ItemCountAdapter extends BaseAdapter {
    public abstract int itemCount();
}
