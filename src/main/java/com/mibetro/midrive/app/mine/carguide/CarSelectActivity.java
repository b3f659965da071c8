/*
 * Hosts a step-by-step vehicle picker: brand, then series, then model/displacement, then year,
 * each shown as a fragment swapped into base_content. The four fragments are created once in
 * onCreate and reused. Each show method gives its fragment the choices made so far before
 * replacing the content. All but the brand list are added to the back stack, so Back returns to
 * the previous step. returnResult packs the complete selection into the result Intent and finishes
 * with RESULT_OK.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.fragment.BrandListFragment;
import com.mibetro.midrive.app.mine.carguide.fragment.CarYearFragment;
import com.mibetro.midrive.app.mine.carguide.fragment.ModelListFragment;
import com.mibetro.midrive.app.mine.carguide.fragment.SeriesListFragment;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;

/**
 * The step fragments call the show methods and returnResult to move through the flow.
 */
public class CarSelectActivity extends BaseActivity {

    /**
     * Reused across steps, so values passed through the setters stay in the fragment between
     * visits.
     */
    private BrandListFragment brandFragment;
    private SeriesListFragment seriesFragment;
    private ModelListFragment modelFragment;
    private CarYearFragment engineFragment;

    private FragmentManager fragmentManager;

    /**
     * The extra keys are read back by the caller, so any key change must be made on the reading
     * side too.
     */
    public void returnResult(VehicleBrand vehicleBrand, VehicleSeries vehicleSeries,
                             String paiLiangId, String displacement,
                             String yearId, String year) {
        Intent intent = new Intent();
        intent.putExtra("vehicleBrand", vehicleBrand);
        intent.putExtra("veHicleSeries", vehicleSeries);
        intent.putExtra("paiLiangId", paiLiangId);
        intent.putExtra("displacement", displacement);
        intent.putExtra("yearId", yearId);
        intent.putExtra("year", year);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Passes the brand before the transaction, so the fragment already holds it when it is shown.
     */
    public void showSeriesList(VehicleBrand brand, boolean goBack) {
        seriesFragment.setVehicleBrand(brand, goBack);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.base_content, seriesFragment);
        // Adding this step to the back stack lets Back return to the brand list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The brand list is the root screen. Unlike the other show methods, this transaction skips the
     * addToBackStack(null) call, and the fragment's go-back flag is always set to true.
     */
    public void showBrandList() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        brandFragment.setGoBack(true);
        transaction.replace(R.id.base_content, brandFragment);
        transaction.commit();
    }

    public void showModelList(VehicleBrand vehicleBrand, VehicleSeries vehicleSeries, boolean goBack) {
        modelFragment.setVehicleSeries(vehicleBrand, vehicleSeries, goBack);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.base_content, modelFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The final step. The full selection returns to the caller through returnResult.
     */
    public void showEngineList(VehicleBrand vehicleBrand, VehicleSeries vehicleSeries,
                               String paiLiangId, String displacement,
                               boolean goBack) {
        engineFragment.setCarInfo(vehicleBrand, vehicleSeries, paiLiangId, displacement, goBack);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.base_content, engineFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandFragment = new BrandListFragment();
        seriesFragment = new SeriesListFragment();
        modelFragment = new ModelListFragment();
        engineFragment = new CarYearFragment();
        // Must be assigned before showBrandList, which uses it to begin the transaction.
        fragmentManager = getSupportFragmentManager();
        // savedInstanceState is not checked, so the brand list replaces the content on every
        // onCreate, including when the activity is recreated.
        showBrandList();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
