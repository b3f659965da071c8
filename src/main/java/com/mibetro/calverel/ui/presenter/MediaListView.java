/*
 * View contract a media list presenter drives: clearing and refreshing, showing or hiding error
 * and empty states, edit and selection mode, date-range and deletion events, and reading back the
 * selected BrowserFragment list items.
 */
package com.mibetro.calverel.ui.presenter;

import android.view.View;

import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.ui.fragment.BrowserFragment;

import java.util.Date;
import java.util.List;

public interface MediaListView {
    boolean isSelectionMode();

    void clear();

    void onRefresh();

    void onItemSelected(Object item);

    void onDateRange(Date startDate, Date endDate);

    void onFileDeleted(MediaFileItem file);

    void hideError();

    void showError();

    void showEmpty();

    void hideEmpty();

    void onViewClick(View view);

    void onLongClick(View view);

    void onDelete();

    void setEditMode(boolean isEditMode);

    List<BrowserFragment.ListItem> getSelectedItems();

    void onFileSelected(MediaFileItem fileItem);
}
