/*
 * Refreshes the file lists of several media sources in turn after reconnecting to the camera.
 * onRefresh shows a progress dialog, waits 300 ms, connects through ConnectionManager and calls
 * browseSource(0). Each source's first page then goes to its fragment's presenter, or on failure
 * that fragment shows a network error, before the next index is requested.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.interactor.cardvapi.FileListRequest;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.model.FileBrowserResult;
import com.mibetro.calverel.model.FileNode;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.presenter.RefreshListener;
import com.mibetro.calverel.utils.CalveRelUtils;

import callback.ResultCallback;

import java.util.ArrayList;

public class BrowserPresenter implements RefreshListener {

    private BrowserActivity activity;
    private ArrayList<MediaSourcesNode> sources;
    private boolean loading;
    private MediaSourcesNode currentSource;

    public BrowserPresenter(BrowserActivity activity, ArrayList<MediaSourcesNode> sources){
        this.activity = activity;
        this.sources = sources;
    }

    @Override
    public void onRefresh() {
        // loading is true from the start of a refresh until the last source has answered. Refresh is
        // ignored while it is true.
        if(loading){
            return;
        }
        loading = true;
        activity.showDefaultProgressDialog();

        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The second argument tells ConnectionManager whether the plugin is an Mstar
                // model.
                ConnectionManager.getInstance(activity).connect(b -> {
                    browseSource(0);
                }, CalveRelUtils.isMstarModel(activity.getPluginName()));
            }
        }, 300L);
    }

    // Loads the sources one after another, starting at the given index
    public void browseSource(final int index){
        // Past the last source the chain ends and loading clears, allowing the next refresh; with
        // no sources this happens at once.
        if(index >= sources.size()) {
            loading = false;
            return;
        }

        final MediaSourcesNode source = sources.get(index);
        currentSource = source;
        new FileListRequest(activity, true, new ResultCallback<FileBrowserResult>() {
            @Override
            public void onResponse(FileBrowserResult result) {
                // The dialog is dismissed on the first source's answer, success or error, so later
                // sources load without it.
                if(index == 0){
                    activity.dismissProgressDialog();
                }
                activity.getFragmentForSource(source).getPresenter().onItemSelected(result);

                browseSource(index + 1);
            }

            @Override
            public void onError(int errorCode, String message) {
                if(index == 0){
                    activity.dismissProgressDialog();
                }
                activity.getFragmentForSource(source).showNetError();

                // Errors do not stop the chain, so every source is tried once per refresh.
                browseSource(index + 1);
            }
        }).requestFirstPage(source, FileNode.Format.all, 0);
    }
}
