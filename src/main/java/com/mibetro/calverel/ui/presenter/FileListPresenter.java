/*
 * Presenter contract for a file list screen. The six lifecycle methods carry OnLifecycleEvent
 * annotations, but the interface does not extend LifecycleObserver, so they are called
 * automatically only when an implementation also implements it and is added to a Lifecycle. The
 * naming, size and time helpers take a HisiFileNode, while onFileClick takes a MediaFileItem.
 * onRefresh and setSelectable are called directly by the view.
 */
package com.mibetro.calverel.ui.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.hisi.HisiFileNode;

public interface FileListPresenter {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner);

    void onRefresh();

    void setSelectable(boolean isSelectable);

    String getFileName(HisiFileNode fileItem);

    String getFileSize(HisiFileNode fileItem);

    String getFileTime(HisiFileNode fileItem);

    void onFileClick(MediaFileItem item);

}
