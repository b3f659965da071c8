/*
 * Lists all vehicle brands in a RecyclerView inside CarSelectActivity and, on a tap, hands the
 * chosen brand to the activity's showSeriesList. VehicleBrandService fetches the brands only when
 * setGoBack(true) was called before createView. The results live in a list field that outlives the
 * view, so a recreated view shows the last loaded brands without a new request. A successful load
 * clears the reload flag; a failed load leaves it set.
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

import app.service.car.VehicleBrandService;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * First level of CarSelectActivity: every vehicle brand; a tap opens that brand's series.
 */
public class BrandListFragment extends AppBaseActivity {

    private RecyclerView recyclerView;
    /**
     * Host activity, cast in onCreate. Hosting this fragment in any other activity fails at that
     * cast.
     */
    private CarSelectActivity activity;
    /**
     * Backs the adapter. It is kept across view recreation, and each successful load replaces its
     * contents as a whole.
     */
    private final List<VehicleBrand> brands = new ArrayList<>();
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
        activity.setTitle(R.string.select_vehicle_brand);
        View root = inflater.inflate(R.layout.list, container);
        recyclerView = root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter over the same brands list, so previously loaded rows show at once.
        recyclerView.setAdapter(new BrandAdapter());
        if (needsReload) {
            loadBrands();
        }
    }

    /**
     * Call before the fragment is shown; the flag is read in createView.
     */
    public void setGoBack(boolean reload) {
        this.needsReload = reload;
    }

    public void loadBrands() {
        showCircleProgress();
        new VehicleBrandService(getActivity(), new ResultCallback<List<VehicleBrand>>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                // needsReload is not cleared, so the list is fetched again the next time the view
                // is created.
                showFullScreenError(0);
            }

            @Override
            public void onResponse(List<VehicleBrand> result) {
                hideCircleProgress();
                brands.clear();
                brands.addAll(result);
                needsReload = false;
                if (recyclerView != null) {
                    // Null when the reply arrives before createView has run. The new rows then
                    // show when createView builds the adapter.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }).getAllVehicleBrands();
    }

    class BrandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private VehicleBrand brand;

        BrandViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            // The brand is kept on the holder, so a click sends the brand bound to that row most
            // recently, even after recycling.
            brand = brands.get(position);
            nameText.setText(brand.getBrand());
        }

        @Override
        public void onClick(View v) {
            activity.showSeriesList(brand, true);
        }
    }

    class BrandAdapter extends RecyclerView.Adapter<BrandViewHolder> {
        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public void onBindViewHolder(BrandViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }
    }
}
