/*
 * Requests a file listing for each media source node in turn and hands each result to the
 * presenter of the matching fragment, or shows a network error in that fragment. onRefresh starts
 * the chain after a 300 ms delay unless the previous chain left loaded true. browseFrom moves to
 * the next node only after the current request answers, so the requests within one chain never
 * overlap.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.interactor.hisicardvapi.FileListTask;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.presenter.RefreshListener;

import callback.ResultCallback;

import java.util.ArrayList;

public class FileBrowserPresenter implements RefreshListener {

	private ArrayList<MediaSourcesNode> nodes;
	private BrowserActivity activity;
	private MediaSourcesNode currentNode;
	private boolean loaded;

	public FileBrowserPresenter(BrowserActivity activity, ArrayList<MediaSourcesNode> nodes) {
		this.nodes = nodes;
		this.activity = activity;
	}

	// Loads the nodes one after another, starting at the given index
	private void browseFrom(final int index) {
		// This check ends the chain after the last node; with an empty list, no request is made.
		if (index >= nodes.size()) {
			return;
		}
		final MediaSourcesNode node = nodes.get(index);
		currentNode = node;
		FileListTask fileListTask = new FileListTask(activity, new ResultCallback<HisiFileBrowserResult>() {
			@Override
			public void onFailure(int errorCode, String msg) {
				// Only the first node's reply closes the progress dialog that onRefresh opened;
				// later nodes load without a dialog.
				if (index == 0) {
					activity.dismissProgressDialog();
				}
				// loaded ends up reflecting only the last node's outcome. With three nodes where
				// only the last fails, loaded is false, and the next refresh reloads all three.
				loaded = false;
				// node is this index's own, so another chain setting currentNode does not move it.
				activity.getFragmentForSource(node).showNetError();
				browseFrom(index + 1);
			}

			@Override
			public void onResponse(HisiFileBrowserResult obj) {
				if (index == 0) {
					activity.dismissProgressDialog();
				}
				loaded = true;
				activity.getFragmentForSource(node).getPresenter().onItemSelected(obj);
				browseFrom(index + 1);

			}
		});
		fileListTask.requestRange(node.mDirectory, 1, 30);
	}

	@Override
	public void onRefresh() {
		if (loaded) {
			return;
		}
		// The dialog is shown before the delay so that it covers the 300 ms wait as well as the
		// first request.
		activity.showDefaultProgressDialog();
		activity.handler.postDelayed(()->{browseFromStart();}, 300);
	}

	private void browseFromStart() {
		browseFrom(0);
	}
}
