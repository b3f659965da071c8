/*
 * Answers other modules' configuration and session questions, registered with ARouter at
 * "/app/config". Login state, user id and token come from LoginManager2. Hosts and remote config
 * come from AppConfigManager, and region, model type and feature flags from AppUtils. Socket
 * access and cloud gallery calls are passed straight to MiDriveApi. The getters backed by
 * AppConfigManager read configManager, which only init sets, so init has to run before them.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.route.IConfigProvide;

import io.reactivex.Observable;

import java.util.List;

@Route(path = "/app/config")
public class ConfigProvide implements IConfigProvide {

    private AppConfigManager configManager;

    @Override
    public Observable<MaiCommonResult<SocketAccessInfo>> requestSocketAccessInfo(String skuModel) {
        // Standard models request the socket access token endpoint and other models the plain
        // socket access one; both take the SKU model.
        return AppUtils.isStandardModel() ? MiDriveApi.getSocketAccessToken(skuModel) : MiDriveApi.getSocketAccess(skuModel);
    }

    @Override
    public boolean isLogin() {
        return LoginManager2.getInstance().isLoggedIn();
    }

    @Override
    public String getUserId() {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        // Null when nobody is logged in or the token has no user id; otherwise the id as text.
        return userToken == null || userToken.getUserID() == null ? null : String.valueOf(userToken.getUserID());
    }

    @Override
    public String getToken() {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        return userToken == null ? null : userToken.getToken();
    }

    @Override
    public String getCountryCode() {
        // The region saved by the region screen; null when none is saved.
        RegionModelSP sp = AppUtils.loadSavedRegion(BaseApplication.getAppContext()).blockingFirst();
        // blockingFirst blocks the calling thread until the saved region is loaded, and throws if
        // the source completes without emitting.
        return sp == null || sp.getRegionModel() == null ? null : sp.getRegionModel().getCountry_code();
    }

    @Override
    public int getPlatform() {
        // The Android client, as the device protocols' client info sends it (platform 0).
        return 0;
    }

    @Override
    public String getBaseUrl() {
        // getBaseUrl, getHost and getHostInfo all return the same configured host.
        return configManager.getHost();
    }

    public String getResourceHost() {
        return configManager.getResourceHost();
    }

    @Override
    public Observable<MaiCommonResult<List<CloudGalleryFileDetail>>> getCloudGalleryFileDetails(List<String> fileIds) {
        return MiDriveApi.getCloudGalleryFiles(fileIds);
    }

    public String getHost() {
        return configManager.getHost();
    }

    @Override
    public void init(Context context) {
        configManager = AppConfigManager.getInstance();
    }

    /**
     * No extra config is provided; callers always get null.
     */
    public String getExtraConfig() {
        return null;
    }

    public String getH5DeviceHelperUrl() {
        // Same value as getUserGuideUrl but without its null checks, so the app configs and their
        // parameter list must already be loaded.
        return configManager.getAppConfigs().appParamList.h5DeviceHelper;
    }

    public int getWxMinProgramEnvironment() {
        return configManager.getWxMinProgramEnvironment();
    }

    @Override
    public boolean isSupport4G() {
        return AppUtils.isFeatureSupported(BaseApplication.getAppContext(), "device_4g");
    }

    @Override
    public String getHostInfo() {
        return configManager.getHost();
    }

    @Override
    public String getSignalTestUrl() {
        AppConfigs configs = configManager.getAppConfigs();
        // Null until the app configs and their parameter list are loaded.
        return configs == null || configs.appParamList == null ? null : configs.appParamList.networkCheckedDownloadUrl;
    }

    @Override
    public String getUserGuideUrl() {
        AppConfigs configs = configManager.getAppConfigs();
        return configs == null || configs.appParamList == null ? null : configs.appParamList.h5DeviceHelper;
    }
}
