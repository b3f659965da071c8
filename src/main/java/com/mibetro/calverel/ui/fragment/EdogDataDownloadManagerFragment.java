/*
 * Shows two lists of stored edog data statuses, a pushed list in havePushView and a downloaded
 * list in downloadFinishView, and switches to a full-screen "no data" error when both are empty.
 * createView binds the views and fills both lists from EdogStatusStore, and onActivityCreated
 * relies on those bound views. A local broadcast receiver, registered in onActivityCreated and
 * unregistered in onDestroyView, feeds each incoming EdogStatus into the finished view. The
 * finished view's update callback looks up a matching status and opens an ElectronicDogDialog that
 * either starts a download or confirms a delete, which refreshes the downloaded list and notifies
 * other listeners by broadcast.
 */
package com.mibetro.calverel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.EdogDataDownloader;
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.ui.activity.ElectronicDogDataActivity;
import com.mibetro.calverel.ui.view.ElectronicDogDialog;
import com.mibetro.calverel.ui.view.ElectronicDogDownloadFinishView;
import com.mibetro.calverel.ui.view.ElectronicDogHavePushView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.List;

public class EdogDataDownloadManagerFragment extends BaseFragment {
    /**
     * Action string the receiver filters on; senders must use it together with EXTRA_EDOG_DATA.
     */
    public final static String ACTION_DOWNLOAD_STATUS = "EdogDataDownLoadManagerFragment";
    /**
     * Extra key under which senders put a Serializable EdogStatus.
     */
    public final static String EXTRA_EDOG_DATA = "EdogDataDownLoadManagerFragment_key_data";
    public static final String ARG_INDEX = "index";
    private static final String TAG = EdogDataDownloadManagerFragment.class.getSimpleName();

    private int pageIndex;
    private ElectronicDogDataActivity dataActivity;
    private View rootView;
    private ElectronicDogHavePushView havePushView;
    private ElectronicDogDownloadFinishView downloadFinishView;
    private TextView topText;

    /**
     * Handles status updates that arrive while the view exists; the broadcast must carry extras,
     * or getExtras() returns null before the cast.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the download-status action is handled; any other action is ignored.
            if (action.equals(ACTION_DOWNLOAD_STATUS)) {
                EdogStatus data = (EdogStatus) intent.getExtras().getSerializable(EXTRA_EDOG_DATA);
                // Re-shows the finished list and header if refreshDownloadedList hid them for an
                // empty list, so the first incoming status becomes visible.
                if (downloadFinishView.getVisibility() == View.GONE) {
                    topText.setVisibility(View.VISIBLE);
                    downloadFinishView.setVisibility(View.VISIBLE);
                }
                // Any received status means there is now data, so the empty-state error is
                // removed.
                if (isFullScreenErrorShowing()) {
                    hideFullScreenError();
                }
                downloadFinishView.updateStatus(data);
            }
        }
    };

    /**
     * Returns true only for a non-empty list from status list 0. An empty list clears and hides
     * the finished view but leaves the header and error untouched. A null list changes nothing and
     * returns false.
     */
    private boolean refreshDownloadedList() {
        List<EdogStatus> list = EdogStatusStore.getInstance(dataActivity).listStatuses(0);
        if (list != null) {
            // Example: 3 stored entries show the header and view with those 3 rows and return
            // true.
            if (list.size() > 0) {
                hideFullScreenError();
                topText.setVisibility(View.VISIBLE);
                downloadFinishView.setVisibility(View.VISIBLE);
                downloadFinishView.setData(list);
                return true;
            } else {
                // The view is given the empty list before hiding so it drops any rows it showed
                // earlier, such as after a delete.
                downloadFinishView.setData(list);
                downloadFinishView.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Same as the downloaded refresh but for status list 1; a null or empty list leaves
     * havePushView as it was and returns false.
     */
    private boolean refreshPushedList() {
        List<EdogStatus> list = EdogStatusStore.getInstance(dataActivity).listStatuses(1);
        if (list != null && list.size() > 0) {
            hideFullScreenError();
            topText.setVisibility(View.VISIBLE);
            havePushView.setVisibility(View.VISIBLE);
            havePushView.setData(list);
            return true;
        }
        return false;
    }

    private void initViews() {
        topText = rootView.findViewById(R.id.top);
        havePushView = rootView.findViewById(R.id.have_push_view);
        downloadFinishView = rootView.findViewById(R.id.have_download_view);
    }

    /**
     * Stores the index in the arguments so onCreate can read it back after the fragment is
     * re-created.
     */
    public static EdogDataDownloadManagerFragment newInstance(int index) {
        EdogDataDownloadManagerFragment fragment =
                new EdogDataDownloadManagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns container itself, so rootView is the container
        // and initViews searches inside it.
        rootView = inflater.inflate(R.layout.fragment_edog_download_manager, container, true);
        initViews();

        // Both refreshes always run, so each list is set up even when the other already has data.
        boolean hasPushData = refreshPushedList();
        boolean hasDownloadData = refreshDownloadedList();

        // The error shows only when both lists are empty or null; for example 0 pushed and 2
        // downloaded returns true from the second call, so no error appears.
        if (!hasPushData && !hasDownloadData) {
            showFullScreenError(1, getString(R.string.no_data));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_STATUS);
        // dataActivity is set in onAttach, which runs before this point.
        LocalBroadcastManager.getInstance(dataActivity).registerReceiver(downloadReceiver, filter);
        downloadFinishView.setOnUpdateElectronicDogDataListener(new ElectronicDogDownloadFinishView.UpdateListener() {
            @Override
            public void onUpdate(EdogStatus data) {
                // Looks up the status stored for this item's adcode with type 2; no dialog is
                // shown unless that status exists and has a non-empty version.
                EdogStatus newDataStatus = EdogStatusStore.getInstance(dataActivity).getStatus(String.valueOf(data.getAdcode()), 2);
                if (newDataStatus != null && !TextUtils.isEmpty(newDataStatus.getVersion())) {
                    // The boolean tells the dialog whether the item's version already equals the
                    // found version.
                    ElectronicDogDialog dogDialog = new ElectronicDogDialog(dataActivity, data.getVersion().equals(newDataStatus.getVersion()), newDataStatus, new ElectronicDogDialog.ElectronicDogListener() {
                        @Override
                        public void onSizeClicked() {
                            // Downloads the looked-up status, not the clicked item, with rootView
                            // passed to the downloader.
                            new EdogDataDownloader(dataActivity, rootView).startDownload(newDataStatus, null);
                        }

                        @Override
                        public void onDelete() {
                            // Asks for confirmation with a message naming the area derived from
                            // the item's adcode; cancel only dismisses.
                            final ActionDialog dialog = new ActionDialog(getContext());
                            dialog.setMessage(getString(R.string.electreonic_dog_delete_cache_data, CalveRelUtils.getEdogAdName(getContext(), String.valueOf(data.getAdcode()))));
                            dialog.setLeftButton(getString(R.string.cancel), v -> dialog.dismiss());
                            dialog.setRightButton(getString(R.string.confirm), v -> deleteStatus(data, v));
                            dialog.show();
                        }

                        // Writes the status back through insert, re-reads the downloaded list so
                        // the removed row disappears or the view hides, and then broadcasts.
                        private void deleteStatus(EdogStatus status, View v) {
                            EdogStatusStore.getInstance(dataActivity).insert(status);
                            refreshDownloadedList();
                            // Carries a "delete" type extra so receivers registered for this
                            // action can refresh their own lists.
                            Intent intent = new Intent("FragmentEdogProvinceList_filter0");
                            intent.putExtra("key_Type", "delete");
                            LocalBroadcastManager.getInstance(dataActivity).sendBroadcast(intent);
                        }
                    });
                    dogDialog.show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ElectronicDogDataActivity, or this cast throws ClassCastException.
        this.dataActivity = (ElectronicDogDataActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments pageIndex stays 0.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt(ARG_INDEX);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated so no status update reaches views that
        // have been destroyed.
        LocalBroadcastManager.getInstance(dataActivity).unregisterReceiver(downloadReceiver);
    }
}
