/*
 * Shows, on one screen, the edog data the device reports together with statuses cached in
 * EdogStatusStore. onCreate builds the views and then refreshCacheViews, which asks the device for
 * versions and fills the cache view from statuses listed under state 0. It then routes deletions
 * through DeleteItemListener and cache-view pushes to the data-push presenter. loadEdogVersion's
 * reply saves each entry under state 1, sets the title and feeds the adapter. The package-visible
 * fields are read and changed by the delete helpers.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogVersionInteractor;
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.model.hisi.HisiEdogVersion;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.adapter.EdogVersionAdapter;
import com.mibetro.calverel.ui.presenter.impl.ElectronicDogDataPushPresenterImpl;
import com.mibetro.calverel.ui.view.ElectronicDogCacheView;

import callback.ResultCallback;

import java.util.List;

public class ElectronicDogCacheProvinceActivity extends BaseDeviceActivity {

    RecyclerView recyclerView;
    TextView titleView;
    EdogVersionAdapter adapter;
    Context context;
    TextView topTipsView;
    ElectronicDogCacheView cacheView;
    private List<EdogStatus> edogStatuses;
    private ElectronicDogDataPushPresenterImpl dataPushPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_edog_loaded_cache);
        setTitle(getString(R.string.dc_electronic_dog_title));
        // Set before refreshCacheViews, whose store lookup reads it. The delete helpers read it as
        // well.
        context = this;
        initViews();
        // Must follow initViews, because it reads the adapter, tips, title and cache view.
        refreshCacheViews();
        setupListeners();
        // The push listener reads this field only when a push happens, so creating the presenter
        // after setupListeners is enough.
        dataPushPresenter = new ElectronicDogDataPushPresenterImpl(this);
        getLifecycle().addObserver(dataPushPresenter);
    }

    private void refreshCacheViews() {
        loadEdogVersion();

        List<EdogStatus> list = EdogStatusStore.getInstance(context).listStatuses(0);
        // When cached statuses exist, the tips and cache view show and the title is left to the
        // device reply. Otherwise the tips and title follow whether the adapter holds any rows.
        if (list != null && list.size() > 0) {
            topTipsView.setVisibility(View.VISIBLE);
            cacheView.setVisibility(View.VISIBLE);
            cacheView.setData(list);
        } else {
            if (adapter.getItemCount() <= 0) {
                topTipsView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            } else {
                topTipsView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupListeners() {
        adapter.setOnDeleteListener(new DeleteItemListener(this));
        if (cacheView != null) {
            cacheView.setOnPushListener(new ElectronicDogCacheView.PushListener() {
                @Override
                public void onPush(EdogStatus edogStatus) {
                    dataPushPresenter.onStatusChanged(edogStatus);
                }
            });
        }
    }

    private void initViews() {
        topTipsView = (TextView) findViewById(R.id.top);
        //根据设备不同，显示不同文案
        if ("Mai16HisDashCam".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName()) || "Mai2400HisiDashCam".equals(getPluginName()) || "Mai2401HisiDashCam".equals(getPluginName())) {
            topTipsView.setText(R.string.electronic_dog_top_tips_dr0016);
        } else {
            topTipsView.setText(R.string.electronic_dog_top_tips_dr0011);
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new EdogVersionAdapter(this);
        recyclerView.setAdapter(adapter);

        cacheView = (ElectronicDogCacheView) findViewById(R.id.cache_view);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ElectronicDogCacheProvinceActivity.class);
    }

    public void setScreenKeepOn(boolean isKeepOn) {
        topTipsView.setKeepScreenOn(isKeepOn);
    }

    /**
     * Runs on open and after each delete. It asks the device for its version list and rebuilds the
     * title and rows from the reply.
     */
    public void loadEdogVersion() {
        HisiEdogVersionInteractor interactor = new HisiEdogVersionInteractor(this, new ResultCallback<HisiEdogVersion>() {
            @Override
            public void onResponse(HisiEdogVersion edogVersion) {
                // A null or empty reply hides the tips and shows the no-data screen only when the
                // cache view is also empty. Either way it returns early, so the adapter keeps its
                // earlier rows.
                if (edogVersion != null && edogVersion.getDatas().size() > 0) {
                    topTipsView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    if (cacheView.getAdapterSize() <= 0) {
                        topTipsView.setVisibility(View.GONE);
                        showFullscreenErrorMessage(getResources().getDrawable(R.mipmap.ic_empty_no_content), getString(R.string.electronic_dog_no_data));
                        return;
                    } else {
                        return;
                    }
                }
                double totalSize = Double.parseDouble(edogVersion.getTotalsize());
                double hasLoadSize = 0;

                //保存已下载的电子狗数据
                for (int i = 0; i < edogVersion.getDatas().size(); i++) {
                    HisiEdogVersion.DatasBean datasBean = edogVersion.getDatas().get(i);
                    EdogStatus edogStatus = new EdogStatus();
                    edogStatus.setVersion(datasBean.getVersion());
                    // Adcode and size must parse as int, or NumberFormatException is thrown here.
                    edogStatus.setAdcode(Integer.parseInt(datasBean.getAdcode()));
                    edogStatus.setSize(Integer.parseInt(datasBean.getSize()));
                    // Every reply saves each entry again, so repeat loads resave the same adcodes.
                    EdogStatusStore.getInstance(ElectronicDogCacheProvinceActivity.this).save(edogStatus, 1);
                    hasLoadSize += Double.parseDouble(datasBean.getSize());
                }

                // For this plugin the title counts entries, for example 2 entries give "(2/3)".
                // Others show sizes, for example 3145728 loaded of 10485760 total gives
                // "(3.0MB/10.0MB)".
                if ("Mai16HisDashCam".equals(getPluginName())) {
                    titleView.setText(getString(R.string.electronic_dog_has_loaded_provinces) + "(" + edogVersion.getDatas().size() + "/3)");
                } else {
                    titleView.setText(getString(R.string.electronic_dog_has_loaded_provinces) + "(" + String.format("%.1f", hasLoadSize / (1024 * 1024)) + "MB/" + String.format("%.1f", totalSize / (1024 * 1024)) + "MB)");
                }
                //显示电子狗列表数据
                adapter.setEdogVersion(edogVersion);
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(ElectronicDogCacheProvinceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        interactor.fetchVersion();
    }
}
