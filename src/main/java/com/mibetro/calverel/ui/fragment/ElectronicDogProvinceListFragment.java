/*
 * Lists provinces with their electronic-dog data packages, lets the user download one, and keeps
 * each row's download state in step with what EdogStatusStore holds. createView builds the list,
 * loads statuses from the store and creates the downloader. onViewCreated registers a local
 * broadcast receiver and asks for location permission, and a location fix then moves the matching
 * province to the top. statusList is one list shared by the fragment and its adapter, so sorting
 * and state changes made through either show in both. Row names come from two parallel resource
 * arrays, one of codes and one of names.
 */
package com.mibetro.calverel.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.EdogDataDownloader;
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.ui.activity.ElectronicDogDataActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.MapLocation;

import listener.LocationListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogProvinceListFragment extends BaseFragment {
    /**
     * Local broadcast action the receiver listens for. A KEY_TYPE extra of TYPE_DELETE makes it
     * recompute every row's state, and the receiver does not act on TYPE_UPDATE.
     */
    public static final String ACTION_FILTER = "FragmentEdogProvinceList_filter0";

    public static final String KEY_DATA = "key_data";

    public static final String KEY_AD_CODE = "key_ad_code";

    private static final String TAG = ElectronicDogProvinceListFragment.class.getSimpleName();

    public static final String KEY_INDEX = "index";
    public static final String KEY_TYPE = "key_Type";
    public static final String TYPE_DELETE = "delete";
    public static final String TYPE_UPDATE = "update";

    private View rootView;

    private ElectronicDogDataActivity activity;

    private String[] adNames;

    private String[] adCodes;

    private ProvinceAdapter adapter;

    /**
     * Read from the KEY_INDEX argument in onCreate; getInt gives 0 when the key is absent.
     */
    private int pageIndex;

    private LinearLayout topLayout;

    private EdogDataDownloader downloadManager;

    /**
     * Passed to the adapter at construction and again through updateStatuses, so the adapter's
     * list and this field are the same object.
     */
    private List<EdogStatus> statusList = new ArrayList<EdogStatus>();

    public static ElectronicDogProvinceListFragment newInstance(int index) {
        ElectronicDogProvinceListFragment instance = new ElectronicDogProvinceListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INDEX, index);
        instance.setArguments(bundle);
        return instance;
    }

    private void showStatuses(List<EdogStatus> statuses) {
        if (!statusList.isEmpty()) {
            statusList.clear();
        }
        topLayout.setVisibility(View.VISIBLE);

        List<EdogStatus> extendStorages = EdogStatusStore.getInstance(activity).listStatuses(0);
        for (int i = 0; i < statuses.size(); i++) {
            EdogStatus status = statuses.get(i);
            // Every row starts as not downloaded (6) and takes the state of any stored entry with
            // the same adcode; with several matches the last one wins. For example, a row with
            // adcode 44 and a stored entry for 44 in state 1 shows as downloaded.
            status.setDownloadState(6);
            if (extendStorages != null && extendStorages.size() > 0) {
                for (int j = 0; j < extendStorages.size(); j++) {
                    EdogStatus edogStatus = extendStorages.get(j);
                    int downloadState = edogStatus.getDownloadState();
                    if (status.getAdcode() == edogStatus.getAdcode()) {
                        status.setDownloadState(downloadState);
                    }
                }

            }
        }
        statusList.addAll(statuses);
        adapter.updateStatuses(statusList);
    }

    private void loadStatuses() {
        List<EdogStatus> statuses = EdogStatusStore.getInstance(activity).listStatuses(2);
        // A null or empty result hides the top bar and shows the full-screen error instead of an
        // empty list.
        if (statuses != null && statuses.size() > 0) {
            showStatuses(statuses);
        } else {
            topLayout.setVisibility(View.GONE);
            showFullScreenError(0);
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        adapter = new ProvinceAdapter(statusList);
        recyclerView.setAdapter(adapter);
    }

    // Moves the province of the current location to the top of the list
    private void sortByLocation(MapLocation location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Goes on when at least one coordinate is positive. Only a fix with both values at or
            // below zero, such as 0,0, is skipped, and then the adapter is not notified.
            if (!(latitude <= 0) || !(longitude <= 0)) {
                String adCode = location.getAdCode();
                // A fix without an adcode, as LocationTracker gives, leaves the order as it is.
                if (adCode == null) {
                    return;
                }
                // The first two characters are compared with each row's adcode. For example
                // "110105" gives "11", which matches a row whose adcode is 11. adCode must be at
                // least two characters long.
                String provinceAdCode = adCode.substring(0, 2);
                if (statusList != null && statusList.size() > 0) {
                    for (int index = 0; index < statusList.size(); index++) {
                        EdogStatus item = statusList.get(index);
                        int ad = item.getAdcode();
                        if (provinceAdCode.equals(String.valueOf(ad))) {
                            // Inserting at 0 shifts the matched row to index + 1, which the next
                            // line removes. For example, [31, 11, 44] with "11" becomes [11, 31,
                            // 11, 44], then [11, 31, 44], and the loop goes on at index 2.
                            statusList.add(0, item);
                            statusList.remove(index + 1);
                        }
                    }
                }
                // Called for any fix that passes the coordinate check, even when no row matched.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edog_privince_list, container, true);
        // Has to run before loadStatuses, which uses topLayout and the adapter. activity is
        // already set here, since onAttach comes before the view is created.
        initRecyclerView();
        loadStatuses();
        downloadManager = new EdogDataDownloader(activity, rootView);
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it receives only while the
     * view exists.
     */
    private BroadcastReceiver statusReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(ACTION_FILTER)) {
                return;
            }
            String type = intent.getStringExtra(KEY_TYPE);
            if (TYPE_DELETE.equals(type)) {
                // Works on the adapter's list, which is statusList. Rows whose adcode is in the
                // stored list become downloaded (1) and all others become not downloaded (6), so a
                // row whose entry has left the store shows its download icon again.
                List<EdogStatus> statuses = adapter.getStatuses();
                List<EdogStatus> edogStatuses = EdogStatusStore.getInstance(activity).listStatuses(0);
                for (int i = 0; i < statuses.size(); i++) {
                    EdogStatus status = statuses.get(i);
                    status.setDownloadState(6);
                    for (int j = 0; j < edogStatuses.size(); j++) {
                        EdogStatus edogStatus = edogStatuses.get(j);
                        if(edogStatus.getAdcode() == status.getAdcode()){
                            status.setDownloadState(1);
                        }
                    }
                }
                adapter.updateStatuses(statuses);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an ElectronicDogDataActivity. The
        // field serves the store lookups, the receiver registration and the permission request.
        activity = (ElectronicDogDataActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getInt(KEY_INDEX);
        }

        // The two arrays are indexed in parallel: indexOfAdCode finds a position in adCodes, and
        // onBindViewHolder reads the name at that position in adNames.
        adNames = getResources().getStringArray(R.array.edog_ad_name);
        adCodes = getResources().getStringArray(R.array.edog_ad_code);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated. activity is still set here because
        // onDetach comes later.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with onAttach, so a view rebuilt while still attached keeps its host.
        activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(ACTION_FILTER);
        LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, intentFilter);
        // requestLocation, which sorts the list when a fix arrives, is the first callback, and
        // showLocationError, which only shows a toast, is the second. Both location permissions
        // are asked for together.
        activity.requestPermissions(
                ElectronicDogProvinceListFragment.this::requestLocation,
                ElectronicDogProvinceListFragment.this::showLocationError,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Linear search over adCodes by string equality. With no match it returns 0, so an unknown
     * adcode shows the first name in adNames.
     */
    public int indexOfAdCode(String adcode){
        for(int i = 0,len = adCodes.length; i < len; i++){
            if(adCodes[i].equals(adcode)){
                return i;
            }
        }
        return 0;
    }

    private class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder> {

        private List<EdogStatus> statuses = new ArrayList<>();

        public ProvinceAdapter(List<EdogStatus> statuses) {
            this.statuses = statuses;
        }

        /**
         * Replaces the reference and redraws every row. In this file callers pass statusList or
         * the adapter's own list, so the list never changes identity.
         */
        public void updateStatuses(List<EdogStatus> statuses) {
            this.statuses = statuses;
            notifyDataSetChanged();
        }

        public List<EdogStatus> getStatuses() {
            return statuses == null ? new ArrayList<>() : statuses;
        }

        private class ProvinceViewHolder extends RecyclerView.ViewHolder {
            private TextView provinceText;
            private TextView stateText;
            private TextView sizeText;
            private ImageView downloadIcon;

            public ProvinceViewHolder(@NonNull View itemView) {
                super(itemView);
                provinceText = (TextView) itemView.findViewById(R.id.tv_province);
                stateText = (TextView) itemView.findViewById(R.id.tv_state);
                sizeText = (TextView) itemView.findViewById(R.id.tv_size);
                downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            }
        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }

        @NonNull
        @Override
        public ProvinceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ProvinceViewHolder(inflater.inflate(R.layout.item_edog_province, parent, false));
        }

        private void startDownload(@NonNull ProvinceViewHolder holder, EdogStatus status) {
            String downloadUrl = status.getDownloadUrl();
            int adcode = status.getAdcode();
            // Keeps the text after the last slash, so ".../edog/11.dat" gives "11.dat". A URL with
            // no slash gives the whole string, because lastIndexOf returns -1.
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            status.setFileName(fileName);
            EdogStatus edogStatus = EdogStatusStore.getInstance(activity).getStatus(String.valueOf(adcode), 0);
            // The download starts only when the entry returned for this adcode has adcode 0;
            // otherwise the click does nothing.
            if (edogStatus.getAdcode() == 0) {
                downloadManager.startDownload(status, new EdogDataDownloader.EdogDownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // Updates the holder captured at click time and marks the status
                        // downloaded, so a later rebind also shows state 1.
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.stateText.setVisibility(View.VISIBLE);
                        holder.stateText.setText(R.string.electronic_dog_downloaded);
                        status.setDownloadState(1);
                    }
                    @Override
                    public void onCleanup() {
                    }
                });
            }
        }

        private void onDownloadClick(@NonNull ProvinceViewHolder holder, EdogStatus status) {
            // Without internet access the click stops here with a snackbar, before any dialog or
            // download.
            if (!WifiNetworkUtils.hasInternetAccess()) {
                showSnack(getString(R.string.net_error));
                return;
            }

            boolean wifiEnabled = WifiNetworkUtils.isWifiEnabled(getContext());
            // Off Wi-Fi, whether Wi-Fi is disabled or just not connected, the user must confirm a
            // mobile-data download; cancel only dismisses the dialog.
            if (!wifiEnabled || !WifiNetworkUtils.hasWifiNetwork(getContext())) {
                ActionDialog dialog = new ActionDialog(getContext());
                dialog.setMessage(getString(R.string.download_4g_alert));
                dialog.setLeftButton(getString(R.string.cancel), (v) -> {
                    dialog.dismiss();
                });
                dialog.setRightButton(getString(R.string.confirm), (v) -> {
                    startDownload(holder, status);
                });
                dialog.show();
                return;
            }
            startDownload(holder, status);

        }

        @Override
        public void onBindViewHolder(@NonNull ProvinceViewHolder holder, @SuppressLint("RecyclerView") int position) {
            EdogStatus status = statuses.get(position);
            int adcode = status.getAdcode();
            int i = indexOfAdCode(String.valueOf(adcode));
            String provinceName = adNames[i];
            holder.provinceText.setText(provinceName);
            // Divides by 1024 twice and labels the result MB with one decimal, so 5,242,880 shows
            // as 5.0. The format uses the default locale's decimal mark.
            double size = status.getSize() / (1024.0 * 1024.0);

            int downloadState = status.getDownloadState();
            holder.sizeText.setText(getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size) + "MB");
            // Only states 1 and 6 set the row's views; any other state leaves them as they were.
            switch (downloadState) {
                // downloaded
                case 1:
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText(R.string.electronic_dog_downloaded);
                    break;
                // not downloaded yet
                case 6:
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.GONE);
                    holder.downloadIcon.setOnClickListener((v) -> {
                        onDownloadClick(holder, status);
                    });
                    break;
            }
        }

    }

    private void requestLocation() throws Exception {
        // Each fix the listener receives goes to sortByLocation, which reorders statusList and
        // redraws the list.
        BaseApplication.fromContext(activity).getMapManager().getLocationManager(activity).render(new LocationListener() {
            @Override
            public void onLocated(MapLocation mapLoc) {
                sortByLocation(mapLoc);
            }
        }, true);
    }

    private void showLocationError() throws Exception {
        // Uses the host activity as context, so the fragment must still be attached.
        Toast.makeText(activity, R.string.electronic_dog_cannot_location, Toast.LENGTH_LONG).show();
    }

}
