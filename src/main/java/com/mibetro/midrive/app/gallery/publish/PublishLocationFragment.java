/*
 * Each choice ends the screen with RESULT_OK and an Intent built for that choice. The map picker
 * is the one step that does not finish at once; this screen finishes only after the REQUEST_MAP
 * result comes back. Typing in the search box schedules MSG_SEARCH through mSafeHandler, and
 * handleMessage then sends the current text to poiManager. The callback refills places for
 * PlaceAdapter, whose rows return the tapped result. The rows' starting states read the same
 * argument keys the results use (noaddress, useGpsLocation, latitude, longitude, poiname and poi),
 * plus gpspoi for the GPS row's label.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.ArrayList;
import java.util.List;

import listener.ResultCallback;
import map.view.MapQueryListener;

/**
 * The post's place, opened by PublishActivity for result: no place, the photo's GPS place, the
 * place chosen before, a place found by name, or one picked on the map (PoiSelectFragment, whose
 * result is handed straight back). Manual places come back as latitude, longitude, poiname and poi.
 */
@Route(path = "/app_third/publish/location")
public class PublishLocationFragment extends AppBaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Request code for the map picker, checked in onActivityResult.
     */
    private static final int REQUEST_MAP = 1;
    /**
     * Message code for a pending search; removeMessages cancels by this code.
     */
    private static final int MSG_SEARCH = 1;

    private EditText searchEdit;
    private final List<PoiEntity> places = new ArrayList<>();
    private PlaceAdapter adapter;
    /**
     * Set in onViewCreated and used by handleMessage, so searches run only once the view exists.
     */
    private MapQueryListener poiManager;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        inflater.inflate(R.layout.fragment_publish_location, parent);
    }

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.publish_add_position);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to an empty Bundle so that missing arguments read as false and null instead
        // of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        poiManager = BaseApplication.fromContext(getContext()).getMapManager().getPoiManager(getContext());

        TextView noAddressView = view.findViewById(R.id.no_address);
        TextView gpsView = view.findViewById(R.id.gps_location);
        TextView currentView = view.findViewById(R.id.current_location);
        noAddressView.setOnClickListener(this);
        gpsView.setOnClickListener(this);
        currentView.setOnClickListener(this);
        view.findViewById(R.id.map_location).setOnClickListener(this);
        noAddressView.setSelected(args.getBoolean("noaddress"));

        // The GPS row is offered only when the photo carries a named place.
        String gpsPoi = args.getString("gpspoi");
        gpsView.setVisibility(TextUtils.isEmpty(gpsPoi) ? View.GONE : View.VISIBLE);
        gpsView.setText(gpsPoi);
        gpsView.setSelected(args.getBoolean("useGpsLocation"));

        String poi = args.getString("poi");
        currentView.setVisibility(TextUtils.isEmpty(poi) ? View.GONE : View.VISIBLE);
        currentView.setText(poi);
        // The earlier-choice row is shown selected whenever it is shown at all, that is, whenever
        // poi is non-empty.
        currentView.setSelected(!TextUtils.isEmpty(poi));

        searchEdit = view.findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(this);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PlaceAdapter();
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (v.getId() == R.id.no_address) {
            Intent data = new Intent();
            // Only the flag is sent, with no coordinates or names; the useGpsLocation result below
            // works the same way.
            data.putExtra("noaddress", true);
            finishWith(data);
        } else if (v.getId() == R.id.gps_location) {
            Intent data = new Intent();
            data.putExtra("useGpsLocation", true);
            finishWith(data);
        } else if (v.getId() == R.id.current_location) {
            // Sends the arguments' own place back unchanged, so the caller keeps its earlier
            // choice.
            finishWith(place(args.getString("latitude"), args.getString("longitude"),
                    args.getString("poiname"), args.getString("poi")));
        } else if (v.getId() == R.id.map_location) {
            RouteNavigator.startCommonPageForFragmentResult(this, "/app_third/publish/poiselector", null, REQUEST_MAP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MAP && resultCode == Activity.RESULT_OK && data != null) {
            // The picker's Intent is passed back as it is, so its extras are whatever that page
            // set; a cancel or null data keeps this screen open.
            finishWith(data);
        }
    }

    /**
     * Null values are still put as extras, so the caller finds each key present even when its
     * value is null.
     */
    private static Intent place(String latitude, String longitude, String poiName, String poi) {
        Intent data = new Intent();
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        data.putExtra("poiname", poiName);
        data.putExtra("poi", poi);
        return data;
    }

    private void finishWith(Intent data) {
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounce: each keystroke cancels the pending search and schedules a new one 100 ms out.
        // Typing "cafe" quickly therefore yields one query for "cafe" rather than four.
        mSafeHandler.removeMessages(MSG_SEARCH);
        if (s.length() > 0) {
            mSafeHandler.sendEmptyMessageDelayed(MSG_SEARCH, 100);
        } else {
            // An empty box clears the list without querying.
            places.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        if (msg.what != MSG_SEARCH) {
            return;
        }
        try {
            // The text is read when the message fires, not when it was scheduled, so the query
            // uses the latest keyword.
            poiManager.addOverlay(searchEdit.getText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(String keyword, List<PoiEntity> pois) {
                    // A result for an older keyword is dropped.
                    if (isInValid() || !keyword.equals(searchEdit.getText().toString())) {
                        return;
                    }
                    // A fresh result replaces the list rather than adding to it.
                    places.clear();
                    places.addAll(pois);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String keyword, int code) {
                    // On failure the earlier list stays on screen.
                    LogUtils.e("PublishLocationFragment", "poi search failed " + code);
                }
            });
        } catch (Exception e) {
            // An exception from starting the query is logged, and the list is left unchanged.
            LogUtils.error("PublishLocationFragment query poi fail", e);
        }
    }

    private class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_location, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PoiEntity entity = places.get(position);
            // The returned poi is the address, or the name when the address is empty.
            String poi = TextUtils.isEmpty(entity.getAddress()) ? entity.getName() : entity.getAddress();
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(entity.getName());
            TextView addressView = holder.itemView.findViewById(R.id.address);
            addressView.setText(entity.getAddress());
            addressView.setVisibility(TextUtils.isEmpty(entity.getAddress()) ? View.GONE : View.VISIBLE);
            // Coordinates go through String.valueOf so they come back as text, the same form as
            // the latitude and longitude strings read from the arguments.
            holder.itemView.setOnClickListener(v -> finishWith(place(String.valueOf(entity.getLat()),
                    String.valueOf(entity.getLng()), entity.getName(), poi)));
        }

        @Override
        public int getItemCount() {
            return places.size();
        }
    }
}
