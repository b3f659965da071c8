/*
 * Lets the user pick a model year as the last step of a vehicle selection driven by
 * CarSelectActivity. setCarInfo stores the brand, series, model name, displacement and a reload
 * flag. When the view is built with that flag set, the list is cleared and loadYears asks
 * VehicleYearService for the years of that series and displacement. The response string is split
 * into a sorted list shown by YearAdapter. Tapping a row, the title bar's skip action, or a null
 * response each hand the selection back through activity.returnResult; the last two leave year id
 * and year null.
 */
package com.mibetro.midrive.app.mine.carguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.CarSelectActivity;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.model.VehicleYear;
import com.mibetro.midrive.base.utils.LogUtils;

import app.service.car.VehicleYearService;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述：选择年份
 */
public class CarYearFragment extends AppBaseActivity {

    private RecyclerView recyclerView;
    private CarSelectActivity activity;
    private List<String> years = new ArrayList<>();
    private VehicleBrand brand;
    private VehicleSeries series;
    private String displacement;
    private String modelName;
    private String yearId;

    /**
     * Set by setCarInfo. When true, createView reloads the years; a successful response clears it,
     * so a later rebuild of the view keeps the current list.
     */
    private boolean needsReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast once here and used by createView, the click handlers and loadYears, so
        // it must be a CarSelectActivity.
        this.activity = (CarSelectActivity)  getActivity();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(R.string.select_vehicle_year);
        // The skip action returns the selection with no year id and no year.
        activity.setTitleBarNextAction(getString(R.string.jump), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.returnResult(brand, series, modelName, displacement, null, null);
            }
        });

        // With a non-null container, inflate attaches the layout to it and returns the container,
        // so the list view is looked up inside the base content area.
        View root = inflater.inflate(R.layout.list, container);
        initRecyclerView(root);
        if(needsReload){
            years.clear();
            loadYears();
        }
    }

    /**
     * Appends to years without clearing, so a caller that reloads must clear first, as createView
     * does; series must already be set, since its id is read when the request is sent.
     */
    public  void loadYears(){
        showCircleProgress();
        VehicleYearService  vehicleYearService = new VehicleYearService(getActivity(), new ResultCallback< VehicleYear>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }

            @Override
            public void onResponse(VehicleYear r) {
                hideCircleProgress();
                // A null response ends the selection without a year, which is the same result as
                // the skip action.
                if(r== null){
                    activity.returnResult(brand, series, modelName, displacement, null, null);
                    return;
                }
                yearId = r.getId();
                // 去掉首尾括号和引号后按逗号拆分
                String year =  r.getYears().substring(1, r.getYears().length() -1);
                // For example, a value of ["2018","2016"] becomes "2018","2016", then 2018,2016,
                // and splits into 2018 and 2016.
                String[] years1 = year.replace("\"","").split(",");
                for(String y:years1){
                    years.add(y);
                }
                // Sorting is by string order, so 2016 comes before 2018; this matches numeric
                // order only while all entries have the same number of digits.
                Collections.sort(years, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });
                refreshList();
                needsReload = false;
            }
        });
        vehicleYearService.getVehicleYear(series.getId(), displacement);
    }


    public void initRecyclerView(View root){
        recyclerView = root.findViewById(R.id.list);
        // Runs at view creation, so rows that are already loaded show again when the view is
        // rebuilt without a reload.
        refreshList();
    }

    /**
     * Must run before createView for the reload flag to take effect; the mode argument is stored
     * as modelName.
     */
    public void setCarInfo(VehicleBrand brand,  VehicleSeries series, String mode, String displacement, boolean reload){
        this.brand = brand;
        this.series = series;
        this.displacement = displacement;
        this.needsReload = reload;
        this.modelName = mode;

    }

    /**
     * Does nothing until initRecyclerView has found the list. Each call installs a fresh layout
     * manager and adapter over the shared years list instead of notifying the old adapter.
     */
    public void refreshList(){
        if(recyclerView != null && years != null) {
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager1);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new YearAdapter());
        }
    }

    public class YearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView yearText;
        private View itemLine;
        private View labelLine;
        private String year;

        public YearViewHolder(View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.text);
            itemLine = itemView.findViewById(R.id.item_line);
            labelLine = itemView.findViewById(R.id.label_line);
            itemView.setOnClickListener(this);
        }

        public void bind(int pos){
            // The first row shows the label line and hides the item divider while still keeping
            // the divider's space.
            labelLine.setVisibility(pos==0? View.VISIBLE : View.GONE);
            itemLine.setVisibility(pos==0? View.INVISIBLE : View.VISIBLE);
            // The bound year is kept so that onClick reports this row's own value.
            year = years.get(pos);
            yearText.setText(year);
        }

        @Override
        public void onClick(View v) {
            if(years.size() != 0){
                    LogUtils.d("mCarBrand" + brand + "mCarSeries" + series + "mDisplacement" + displacement + "mYear" + year);
                    // yearId comes from the last response and applies to every row, so only the
                    // year string differs between rows.
                    activity.returnResult(brand,series, modelName,displacement,yearId,year);
            }
        }
    }

    public class YearAdapter extends RecyclerView.Adapter<YearViewHolder>{

        @Override
        public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new YearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public void onBindViewHolder(YearViewHolder holder, int position) {
              holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return years.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
