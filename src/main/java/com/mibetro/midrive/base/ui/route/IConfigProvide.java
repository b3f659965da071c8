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
}
