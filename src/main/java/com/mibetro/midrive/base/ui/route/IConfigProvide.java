package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;

import io.reactivex.Observable;

import java.util.List;

/**
 * An ARouter provider for login state, user and server settings, and two cloud requests, looked up
 * through the router.
 */
public interface IConfigProvide extends IProvider {

    boolean isLogin();

    String getUserId();

    String getCountryCode();

    int getPlatform();

    String getToken();

    String getBaseUrl();

    Observable<MaiCommonResult<List<CloudGalleryFileDetail>>> getCloudGalleryFileDetails(List<String> fileIds);

    Observable<MaiCommonResult<SocketAccessInfo>> requestSocketAccessInfo(String socketDeviceSn);

    /** Whether this build offers the devices' 4G (cellular) features. */
    boolean isSupport4G();

    /** The app's cloud host, handed to devices that talk to the cloud themselves. */
    String getHostInfo();

    /** A file to download for measuring the connection speed; null when the config has none. */
    String getSignalTestUrl();

    /** The H5 page with the devices' user guide; null when the config has none. */
    String getUserGuideUrl();
}
