/*
 * Lists the vehicle series of one brand inside CarSelectActivity and hands a tapped series on to
 * it. setVehicleBrand stores the brand and a reload flag before the view exists. createView then
 * builds the list over the shared seriesList and calls loadSeries only when the flag is set; the
 * reply replaces seriesList and refreshes the adapter. Each row holder keeps the series it was
 * last bound to, so a tap reports that series, with the stored brand, back to the activity.
 */
package com.mibetro.midrive.app.mine.carguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.CarSelectActivity;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;

import app.service.car.VehicleSeriesService;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Second level of CarSelectActivity: the series of the chosen brand; a tap opens the series' models.
 */
public class SeriesListFragment extends AppBaseActivity {

    private RecyclerView recyclerView;
    private CarSelectActivity activity;
    private VehicleBrand brand;
    private final List<VehicleSeries> seriesList = new ArrayList<>();
    /**
     * Set by setGoBack; stays true after a failed load so the next createView retries.
     */
    private boolean needsReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is CarSelectActivity; title changes and row taps both go
        // through this reference.
        this.activity = (CarSelectActivity) getActivity();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(R.string.select_vehicle_series);
        View root = inflater.inflate(R.layout.list, container);
        recyclerView = root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads seriesList directly, so a reply that arrived before this point is
        // shown as soon as the list is laid out.
        recyclerView.setAdapter(new SeriesAdapter());
        // Without the flag the list keeps whatever seriesList already holds, for example when the
        // same brand is shown again with reload false.
        if (needsReload) {
            loadSeries();
        }
    }

    /**
     * Call before the fragment is shown; the flag is read in createView.
     */
    public void setVehicleBrand(VehicleBrand brand, boolean reload) {
        this.brand = brand;
        this.needsReload = reload;
    }

    public void loadSeries() {
        showCircleProgress();
        new VehicleSeriesService(getActivity(), new ResultCallback<List<VehicleSeries>>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }

            @Override
            public void onResponse(List<VehicleSeries> result) {
                hideCircleProgress();
                // The reply replaces the list rather than extending it, and the flag is cleared
                // only here, on success.
                seriesList.clear();
                seriesList.addAll(result);
                needsReload = false;
                // recyclerView is null until createView has run; until then the data waits in
                // seriesList.
                if (recyclerView != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }).getVehicleSeries(brand.getId());
    }

    class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private VehicleSeries series;

        SeriesViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            // Kept on the holder so onClick reports the series of the row as it is currently
            // bound, not the one it was first created for.
            series = seriesList.get(position);
            nameText.setText(series.getVehicleSeries());
        }

        @Override
        public void onClick(View v) {
            activity.showModelList(brand, series, true);
        }
    }

    class SeriesAdapter extends RecyclerView.Adapter<SeriesViewHolder> {
        @Override
        public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SeriesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return seriesList.size();
        }
    }
}
