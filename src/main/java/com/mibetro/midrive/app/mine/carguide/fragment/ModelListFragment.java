/*
 * Lists the displacements of one vehicle series inside CarSelectActivity. On a tap it passes the
 * brand, the series, the displacement record id and the chosen displacement to showEngineList.
 * setVehicleSeries must run before createView, because it sets the series whose id the request
 * uses and decides whether createView loads at all. The service's reply carries one id and a
 * bracketed text of displacements, which is split into the displacements list. When the reply has
 * no displacement data, the activity's returnResult is called at once with the brand and series
 * and nulls for the rest.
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
import com.mibetro.midrive.app.model.VehicleDisplacement;
import com.mibetro.midrive.app.model.VehicleSeries;

import app.service.car.VehicleDisplacementService;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Third level of CarSelectActivity: the displacements (models) of the chosen series; a tap opens
 * the years for that displacement.
 */
public class ModelListFragment extends AppBaseActivity {

    private RecyclerView recyclerView;
    private CarSelectActivity activity;
    private VehicleBrand brand;
    /**
     * Its id is read in loadDisplacements, so it must be set before a load starts.
     */
    private VehicleSeries series;
    /**
     * Id of the displacement record, handed on as paiLiangId.
     */
    private String paiLiangId;
    /**
     * Parsed from paiLiangs, with one row per non-empty item.
     */
    private final List<String> displacements = new ArrayList<>();
    /**
     * Set by setGoBack; stays true after a failed load so the next createView retries.
     */
    private boolean needsReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (CarSelectActivity) getActivity();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(R.string.select_vehicle_model);
        View root = inflater.inflate(R.layout.list, container);
        recyclerView = root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter over the same list, so a recreated view shows the last loaded
        // displacements without a new request.
        recyclerView.setAdapter(new ModelAdapter());
        if (needsReload) {
            loadDisplacements();
        }
    }

    /**
     * Call before the fragment is shown; the flag is read in createView.
     */
    public void setVehicleSeries(VehicleBrand brand, VehicleSeries series, boolean reload) {
        this.brand = brand;
        this.series = series;
        this.needsReload = reload;
    }

    public void loadDisplacements() {
        showCircleProgress();
        new VehicleDisplacementService(getActivity(), new ResultCallback<VehicleDisplacement>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                // needsReload stays set, so the next createView fetches again.
                showFullScreenError(0);
            }

            @Override
            public void onResponse(VehicleDisplacement result) {
                hideCircleProgress();
                // With no displacement data the year level is skipped and the car is returned
                // as it is.
                if (result == null || result.getPaiLiangs() == null) {
                    // needsReload also stays set on this path.
                    activity.returnResult(brand, series, null, null, null, null);
                    return;
                }
                // One id for the whole reply, so every row hands on this same paiLiangId.
                paiLiangId = result.getId();
                displacements.clear();
                // paiLiangs is a JSON-style array text such as ["1.6L","2.0T"], read like the years.
                String text = result.getPaiLiangs();
                // Text shorter than two characters has no brackets to strip and leaves the list
                // empty. For example, ["1.6L","2.0T"] loses its brackets to "1.6L","2.0T", then
                // its quotes to 1.6L,2.0T, and splits into 1.6L and 2.0T.
                if (text.length() >= 2) {
                    for (String item : text.substring(1, text.length() - 1).replace("\"", "").split(",")) {
                        // An empty array [] strips to an empty string, whose split yields one
                        // empty item that is skipped here. Spaces around items are not trimmed.
                        if (!item.isEmpty()) {
                            displacements.add(item);
                        }
                    }
                }
                needsReload = false;
                if (recyclerView != null) {
                    // Null when the reply comes before the view exists. createView's new adapter
                    // then shows the list.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }).getVehicleDisplacement(series.getId());
    }

    class ModelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private String displacement;

        ModelViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            // Stored on the holder, so a click sends the displacement of the row bound most
            // recently.
            displacement = displacements.get(position);
            nameText.setText(displacement);
        }

        @Override
        public void onClick(View v) {
            // Brand, series and paiLiangId come from the fragment; only the displacement comes
            // from the row.
            activity.showEngineList(brand, series, paiLiangId, displacement, true);
        }
    }

    class ModelAdapter extends RecyclerView.Adapter<ModelViewHolder> {
        @Override
        public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public void onBindViewHolder(ModelViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return displacements.size();
        }
    }
}
