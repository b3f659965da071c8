/*
 * Builds the app's signed JSON requests to its backend and returns each one as an Observable of
 * MaiCommonResult. Most public methods wrap an ApiCall in new ApiObservable<>(new
 * AuthenticatedRequest<>(...)), and its createCall gets a MidriveApiService and returns the
 * Retrofit Response observable, usually through a private request helper that fills a HashMap.
 * Most bodies pass through buildSignedBody, which adds uuid, channel, ts, token and sig from
 * RetrofitBridge and AppConfigManager state and then serializes the map with fastjson. Some
 * methods fill their map once when they are called and let createCall reuse it, and others build a
 * fresh map inside createCall on each run. requestThirdPartyTokenByCode signs its own body, and
 * fetchUrlContent, getServerTime and postRawJson add no signing fields at all.
 */
package com.mibetro.midrive.app.retrofit;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.model.BannerV2;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.CountryCode;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.base.model.DataTimeOffset;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.model.NotifyMsgWrap;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.model.SimCardInfo;
import com.mibetro.midrive.app.model.SubscribeObj;
import com.mibetro.midrive.app.model.ThirdPartyAuth;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.model.TutkDeviceInfo;
import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.app.model.UploadObject;
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.api.ApiCall;
import com.mibetro.midrive.base.api.ApiObservable;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Holds only static members and no fields of its own. Each request reads the device token, user
 * token, time offset and channel from RetrofitBridge, AppConfigManager and MiDrive at the moment
 * buildSignedBody runs, so whether a body carries a user token depends on the state at that
 * moment, not at the moment the public method was called.
 */
public class MiDriveApi {

    /**
     * Page length sent as count by requestWheelPaths, its only reader in this class; the other
     * paged calls (notifications, gallery, feeds, replies) take their page size from the caller.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Sends the ids under idList to the logicallyDeleted endpoint, and deleteFilesByIds is its
     * public entry. The list is stored by reference and serialized only when buildSignedBody runs,
     * so its contents at that moment are what the server receives.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestDeleteByIds(
            List<String> idList, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("idList", idList);
        return apiService.logicallyDeleted(buildSignedBody(body));
    }

    /**
     * Builds the body for facebookLogin. It is called from inside the lambda, so deviceType is the
     * channel category read from MiDrive.getCurrent() each time createCall runs, and the caller's
     * deviceToken goes under deviceToken alongside the uuid that buildSignedBody adds from
     * RetrofitBridge.
     */
    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> requestFacebookLogin(
            String accessToken, String deviceToken,
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("accessToken", accessToken);
        body.put("deviceToken", deviceToken);
        body.put("deviceType", MiDrive.getCurrent().getChannelCategory());
        return apiService.facebookLogin(buildSignedBody(body));
    }

    /**
     * Builds the map once, when updateDeviceToken is called, and every createCall run signs that
     * same map through requestDeviceTokenUpdate, so the deviceToken passed here is the one sent on
     * each run.
     */
    public static ApiObservable<MaiCommonResult<Boolean>> updateDeviceToken(String deviceToken) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceToken", deviceToken);
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestDeviceTokenUpdate(body, apiService)));
    }

    /**
     * Reports a finished upload to faceImageUploaded with the cdnConfigCode and cdnFileName taken
     * from an UploadFileToken, such as one returned by getUploadFileToken, plus the md5 computed
     * by the caller. The two getters are read each time createCall runs.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestCompleteUpload(
            UploadFileToken request, String md5, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("cdnConfigCode", request.getCdnConfigCode());
        body.put("cdnFileName", request.getCdnFileName());
        body.put("cdnFileMd5", md5);
        return apiService.faceImageUploaded(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<List<ThirdPartyAuth>>>> requestThirdPartyAuths(
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        // authType is 1 here and in requestAuthBind and requestAuthDelete.
        body.put("authType", 1);
        return apiService.get3rdPartyAuthList(buildSignedBody(body));
    }

    /**
     * Reports app and OS details of the handset. Every value, the version name and the Build
     * fields included, is read once when this method is called, and the filled map then travels
     * through each createCall run by way of requestDeviceInfo, which posts it to apiService.apr.
     */
    public static Observable<MaiCommonResult<Long>> submitDeviceInfo() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("system", "android");
        body.put("appVersion", MiDrive.getVersionName(BaseApplication.getAppContext()));
        body.put("manufacturer", android.os.Build.MANUFACTURER);
        body.put("brand", android.os.Build.BRAND);
        body.put("model", android.os.Build.MODEL);
        body.put("product", android.os.Build.PRODUCT);
        body.put("version", android.os.Build.VERSION.RELEASE);
        // SDK_INT goes in as an Integer, so the JSON holds a number here while the other device
        // fields are strings.
        body.put("sdk", android.os.Build.VERSION.SDK_INT);
        // applicationId and appFlavor are fixed literals and are not read from the running
        // package, so switching the build variant does not change what is reported under these two
        // keys.
        body.put("applicationId", "com.example.midrive.app.eu");
        body.put("appFlavor", "all_acme_eu");
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestDeviceInfo(body, apiService)));
    }

    /**
     * Posts to getAccountNotifyListV4 with the caller's status under the key notifyType;
     * requestNotifyByStatus sends the same three values but puts status under status and posts to
     * getAccountNotifyList.
     */
    private static Observable<Response<MaiCommonResult<NotifyMsgWrap>>> requestNotifyMessages(
            Integer status, int pageCount, Long lastTime,
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("notifyType", status);
        body.put("count", pageCount);
        // A null lastTime is dropped from the JSON by buildSignedBody's serialization, which has
        // the same effect as not sending the key.
        body.put("lastTime", lastTime);
        return apiService.getAccountNotifyListV4(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<NotifyMsgWrap>>> requestNotifyByStatus(
            Integer status, int pageCount, Long lastTime,
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("status", status);
        body.put("count", pageCount);
        body.put("lastTime", lastTime);
        return apiService.getAccountNotifyList(buildSignedBody(body));
    }

    /**
     * Starts from an empty map, so the request carries only the fields buildSignedBody adds;
     * requestPushSwitch, requestCloudGalleryDevices, requestGalleryOverview and requestNotifyPage
     * work the same way against their own endpoints.
     */
    private static Observable<Response<MaiCommonResult<NotifyOverViewWrap>>> requestNotifyOverview(
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        return apiService.getAccountNotifyOverview(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<AccountUserPushSwitch>>> requestPushSwitch(
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        return apiService.getAccountUserPushSwitch(buildSignedBody(body));
    }

    /**
     * Reports the user's language tag and time-zone offset. Both are sampled once, when this
     * method runs, and the filled map is reused for each createCall run through requestUserConfig,
     * so a locale or zone change after the call is not seen by a later run.
     */
    public static Observable<MaiCommonResult<UserConfigResult>> getUserConfig() {
        // Calendar.getInstance() uses the default time zone at the current instant, so DST_OFFSET
        // is nonzero only while daylight saving is in force in that zone.
        Calendar calendar = Calendar.getInstance();

        HashMap<String, Object> body = new HashMap<>();
        Locale locale = Locale.getDefault();
        StringBuilder lang = new StringBuilder();
        lang.append(locale.getLanguage());
        // The tag is the language alone when the locale has no country, otherwise
        // language_country: English in the United States gives en_US, a French locale with no
        // country gives fr. This reads Locale.getDefault(), while requestMedals and
        // requestMedalGroups read the resource configuration locale, so the two tags can differ if
        // the resource locale is changed.
        if (!TextUtils.isEmpty(locale.getCountry())) {
            lang.append("_").append(locale.getCountry());
        }
        body.put("lang", lang.toString());
        // Both offsets go from milliseconds to whole quarter-hours by integer division, which
        // truncates toward zero. A zone offset of +5:30 is 19,800,000 ms, which gives 19,800 s,
        // then 330 min, then 22; −3:30 gives −14; a one-hour daylight shift gives 4 and no shift
        // gives 0.
        body.put("timeOffset", new DataTimeOffset(
                calendar.get(Calendar.DST_OFFSET) / 1000 / 60 / 15,
                calendar.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 15
        ));
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestUserConfig(body, apiService)));
    }

    /**
     * Sends uploadType 1 to getFdsUploadPresignedUrl and returns the server's String result;
     * getDefaultUploadToken is its public entry.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestDefaultUploadToken(
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        // uploadType is 1 here and in requestS3ObjectUploaded.
        body.put("uploadType", 1);
        return apiService.getFdsUploadPresignedUrl(buildSignedBody(body));
    }

    /**
     * Sends the local file name under the lowercase key localname, as getImageUploadToken does;
     * the zip upload calls use localName, so each spelling must match its endpoint and the keys
     * cannot be unified here.
     */
    private static Observable<Response<MaiCommonResult<UploadFileToken>>> requestUploadFileToken(
            String localname, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("localname", localname);
        return apiService.getFaceImageUploadInfo(buildSignedBody(body));
    }

    /**
     * Same body as requestDefaultUploadToken, posted to s3ObjectUploaded; reportS3ObjectUploaded
     * is its public entry.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestS3ObjectUploaded(
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("uploadType", 1);
        return apiService.s3ObjectUploaded(buildSignedBody(body));
    }

    /**
     * Empty body; the device list comes back from getDeviceStats.
     */
    private static Observable<Response<MaiCommonResult<List<CloudGalleryDevice>>>> requestCloudGalleryDevices(
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        return apiService.getDeviceStats(buildSignedBody(body));
    }

    /**
     * Asks getFilesByFileIdList for the details of the given files; the list is stored by
     * reference and serialized only when buildSignedBody runs.
     */
    private static Observable<Response<MaiCommonResult<List<CloudGalleryFileDetail>>>> requestCloudGalleryFiles(
            List<String> fileIds, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("fileIds", fileIds);
        return apiService.getFilesByFileIdList(buildSignedBody(body));
    }

    /**
     * The list reference goes into the map now but is serialized on each createCall run, so items
     * added to or removed from updateList before a run are what that run sends.
     */
    public static Observable<MaiCommonResult<Boolean>> updateSubscribeList(
            List<SubscribeObj> updateList) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("updateList", updateList);
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestSubscribeUpdate(body, apiService)));
    }

    /**
     * Builds one page of the user's cloud gallery for the six-argument getCloudGalleryFiles.
     * deviceIds goes in as given, so an empty list is sent as an empty array and a null list drops
     * out of the JSON.
     */
    private static Observable<Response<MaiCommonResult<CloudGalleryOverView>>> requestCloudGalleryOverview(
            List<String> deviceIds, Long startCreateTs, Long endCreateTs, Long lastCreateTs, int pageCount, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceIds", deviceIds);
        // A bound is added only when it is non-null and positive, so 0 or a negative value means
        // no bound: startCreateTs 0 with endCreateTs 500 sends endCreateTs 500 and no
        // startCreateTs.
        if (startCreateTs != null && startCreateTs > 0) {
            body.put("startCreateTs", startCreateTs);
        }
        if (endCreateTs != null && endCreateTs > 0) {
            body.put("endCreateTs", endCreateTs);
        }
        // lastCreateTs and pageCount are put without a check; a null lastCreateTs disappears from
        // the JSON, which acts the same as leaving it out.
        body.put("lastCreateTs", lastCreateTs);
        body.put("pageCount", pageCount);
        return apiService.getFilesByUser(buildSignedBody(body));
    }

    /**
     * Empty body; getUserSpaceBrief returns the gallery summary used by getCloudGalleryOverView.
     */
    private static Observable<Response<MaiCommonResult<CloudGalleryOverView>>> requestGalleryOverview(
            MidriveApiService apiService) {
        return apiService.getUserSpaceBrief(buildSignedBody(new HashMap<>()));
    }

    /**
     * Builds the whole feedback body when submitFeedback is called and reuses it on each
     * createCall run. appVersion comes from the caller and is not read from the package here.
     */
    public static Observable<MaiCommonResult<Boolean>> submitFeedback(
            String attachmentCdnFilename, String attachmentCdnConfigCode, String deviceId,
            String contact, String content, String appVersion) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("appVersion", appVersion);
        // The attachment goes only as a pair: if either the file name or the config code is null
        // or empty, both keys are left out, so a file name with no config code sends no attachment
        // at all.
        if (!TextUtils.isEmpty(attachmentCdnFilename) && !TextUtils.isEmpty(attachmentCdnConfigCode)) {
            body.put("attachmentCdnConfigCode", attachmentCdnConfigCode);
            body.put("attachmentCdnFilename", attachmentCdnFilename);
        }
        body.put("contact", contact);
        body.put("content", content);
        // deviceChannel is the configured appDeviceType.channel, the same value buildSignedBody
        // uses for channel when the map holds no channel key of its own.
        body.put("deviceChannel", AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel);
        body.put("deviceId", deviceId);
        body.put("deviceVersion", RetrofitBridge.requireInstance().getToken());
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Boolean>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> createCall(MidriveApiService apiService) {
                return apiService.addAccountFeedBack(buildSignedBody(body));
            }
        }));
    }

    /**
     * Fetches a page from getNearRecycleFiles for getRecycleFiles; it uses the same lastCreateTs
     * and pageCount keys as requestCloudGalleryOverview but has no device or time filter.
     */
    private static Observable<Response<MaiCommonResult<CloudGalleryOverView>>> requestGalleryPage(
            Long lastCreateTs, int pageCount, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lastCreateTs", lastCreateTs);
        body.put("pageCount", pageCount);
        return apiService.getNearRecycleFiles(buildSignedBody(body));
    }

    /**
     * Builds a trip-overview page for getWheelPaths. The page size is fixed at PAGE_SIZE and the
     * caller pages with lastTs; null time bounds, statistics type or device category drop out of
     * the JSON.
     */
    private static Observable<Response<MaiCommonResult<WheelPathReDesignBean>>> requestWheelPaths(
            List<String> deviceIds, Long lastTs, Long startTimeStamp, Long endTimeStamp, Integer statisticsType, Integer deviceCategory, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        // deviceIds is sent only when it holds at least one id; null and an empty list both leave
        // the key out, unlike requestCloudGalleryOverview, which sends the list as given.
        if (deviceIds != null && deviceIds.size() > 0) {
            body.put("deviceIds", deviceIds);
        }
        body.put("count", PAGE_SIZE);
        body.put("lastTs", lastTs);
        body.put("startTimeStamp", startTimeStamp);
        body.put("endTimeStamp", endTimeStamp);
        body.put("statisticsType", statisticsType);
        body.put("deviceCategory", deviceCategory);
        return apiService.getDeviceTripOverview(buildSignedBody(body));
    }

    /**
     * Counts medals for ownerId. An explicit ownerId is sent as it is, even if it names another
     * user; with null, the current user's userID is sent, and with no user token the key holds
     * null and drops out of the JSON.
     */
    private static Observable<Response<MaiCommonResult<Integer>>> requestMedalCount(
            Long ownerId, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        if (ownerId != null) {
            body.put("ownerId", ownerId);
        } else {
            body.put("ownerId", RetrofitBridge.requireInstance().getUserToken() != null ? RetrofitBridge.requireInstance().getUserToken().userID : null);
        }
        return apiService.getMedalCount(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<UploadFileToken>> getZipUploadToken(String localname) {
        String userToken = null;
        if (RetrofitBridge.requireInstance().getUserToken() != null) {
            userToken = RetrofitBridge.requireInstance().getUserToken().token;
        }
        // localName with a capital N and the fixed content type application/zip go to
        // getFeedbackAttachmentUploadInfo; getZipUploadUrl sends the same body to
        // getFeedbackAttachmentUploadUrl and returns an UploadUrlModel instead of an
        // UploadFileToken.
        HashMap<String, Object> body = new HashMap<>();
        body.put("localName", localname);
        body.put("contentType", "application/zip");
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<UploadFileToken>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadFileToken>>> createCall(MidriveApiService apiService) {
                return apiService.getFeedbackAttachmentUploadInfo(buildSignedBody(body));
            }
        }));
    }

    /**
     * Fetches medal details for getMedals, with the same ownerId rule as requestMedalCount and a
     * language tag built the same way as in getUserConfig.
     */
    private static Observable<Response<MaiCommonResult<List<Medal>>>> requestMedals(
            Long ownerId, long medalId, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        // Same ownerId fallback as requestMedalCount: the current user's id, or nothing when
        // there is no user token.
        if (ownerId != null) {
            body.put("ownerId", ownerId);
        } else {
            body.put("ownerId", RetrofitBridge.requireInstance().getUserToken() != null ? RetrofitBridge.requireInstance().getUserToken().userID : null);
        }
        // medalId is a primitive long, so it is sent on every call, 0 included.
        body.put("medalId", medalId);
        // Reads the locale from the app resources' Configuration when the body is built, which
        // here is each createCall run, because this helper is called from inside the lambda.
        Locale locale = BaseApplication.getAppContext().getResources().getConfiguration().locale;
        StringBuilder lang = new StringBuilder();
        lang.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getCountry())) {
            lang.append("_").append(locale.getCountry());
        }
        body.put("lang", lang.toString());
        return apiService.getMedalDetailList(buildSignedBody(body));
    }


    /**
     * Map is built once and reused by each createCall run; see getZipUploadToken for how the two
     * zip calls differ.
     */
    public static Observable<MaiCommonResult<UploadUrlModel>> getZipUploadUrl(String localname) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("localName", localname);
        body.put("contentType", "application/zip");
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<UploadUrlModel>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadUrlModel>>> createCall(MidriveApiService apiService) {
                return apiService.getFeedbackAttachmentUploadUrl(buildSignedBody(body));
            }
        }));
    }

    /**
     * The trip id goes under the key trackId to getOfflineTrackDownloadUrl, and the result is the
     * String the server returns.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestTrackDownloadUrl(
            String tripId, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("trackId", tripId);
        return apiService.getOfflineTrackDownloadUrl(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<List<UploadUrlModel>>> getUploadUrls(@NonNull UploadObject uploadObject) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("uploadObjects", uploadObject.getUploadFileList());
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<List<UploadUrlModel>>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<UploadUrlModel>>>> createCall(MidriveApiService apiService) {
                return apiService.getFeedbackAttachmentUploadUrlV2(buildSignedBody(body));
            }
        }));
    }

    /**
     * Requests Alipay order data for getAlipayOrderInfo with the order code under orderNo. The
     * secondary-channel check on BaseApplication runs each time createCall runs, since this helper
     * is called from inside the lambda.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestAlipay(
            String orderCode, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("orderNo", orderCode);
        body.put("appType", BaseApplication.fromContext(BaseApplication.getAppContext()).isSecondaryChannel() ? 2 : 4);
        return apiService.orderAlipay(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<WechatPayRequestInfo>>> requestWechatPay(
            String orderCode, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("orderNo", orderCode);
        // Same appType rule as requestAlipay: 2 on the secondary channel, 4 otherwise.
        body.put("appType", BaseApplication.fromContext(BaseApplication.getAppContext()).isSecondaryChannel() ? 2 : 4);
        return apiService.orderWxpay(buildSignedBody(body));
    }

    /**
     * requestSocketAccess and requestSocketAccessToken send the same deviceId body and both return
     * SocketAccessInfo; only the endpoint differs, getWebsocketAddressForApp here and
     * getWebsocketAddressForAppV3 in the other.
     */
    private static Observable<Response<MaiCommonResult<SocketAccessInfo>>> requestSocketAccess(
            String deviceId, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        return apiService.getWebsocketAddressForApp(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<SocketAccessInfo>>> requestSocketAccessToken(
            String deviceId, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        return apiService.getWebsocketAddressForAppV3(buildSignedBody(body));
    }

    /**
     * requestTripFiles and requestTripDetails build identical bodies and differ only in endpoint,
     * getHistoryDeviceTrackWithTripId versus its V2. Null timestamps or page index drop out of the
     * JSON, and the result is the raw String the server returns.
     */
    private static Observable<Response<MaiCommonResult<String>>> requestTripFiles(
            String deviceId, String tripId, Long startTimestamp, Long endTimestamp, Integer pageIndex,
            MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("tripId", tripId);
        body.put("startTimestamp", startTimestamp);
        body.put("endTimestamp", endTimestamp);
        body.put("pageIndex", pageIndex);
        return apiService.getHistoryDeviceTrackWithTripId(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<String>>> requestTripDetails(
            String deviceId, String tripId, Long startTimestamp, Long endTimestamp, Integer pageIndex,
            MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("tripId", tripId);
        body.put("startTimestamp", startTimestamp);
        body.put("endTimestamp", endTimestamp);
        body.put("pageIndex", pageIndex);
        return apiService.getHistoryDeviceTrackWithTripIdV2(buildSignedBody(body));
    }

    /**
     * Empty map, so the body holds only the signing fields.
     */
    private static Observable<Response<MaiCommonResult<NotifyPage>>> requestNotifyPage(MidriveApiService apiService) {
        return apiService.getNotifyPage(buildSignedBody(new HashMap<>()));
    }

    /**
     * Asks getOfflineTrackUploadToken for an upload token for one device's offline track between
     * startTs and endTs; both bounds are Long, so a null bound is left out of the JSON.
     */
    private static Observable<Response<MaiCommonResult<UploadToken>>> requestDeviceUploadToken(
            String localName, String deviceId, Long startTs, Long endTs, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("localName", localName);
        body.put("deviceId", deviceId);
        body.put("startTs", startTs);
        body.put("endTs", endTs);
        return apiService.getOfflineTrackUploadToken(buildSignedBody(body));
    }

    /**
     * Fetches the medal groups for getMedalGroups with the same ownerId and language rules as
     * requestMedals, but sends no medalId.
     */
    private static Observable<Response<MaiCommonResult<List<MedalGroup>>>> requestMedalGroups(Long ownerId, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        // Same ownerId fallback as requestMedalCount: the current user's id, or nothing when
        // there is no user token.
        if (ownerId != null) {
            body.put("ownerId", ownerId);
        } else {
            body.put("ownerId", RetrofitBridge.requireInstance().getUserToken() != null ? RetrofitBridge.requireInstance().getUserToken().userID : null);
        }
        Locale locale = BaseApplication.getAppContext().getResources().getConfiguration().locale;
        StringBuilder lang = new StringBuilder();
        lang.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getCountry())) {
            lang.append("_").append(locale.getCountry());
        }
        body.put("lang", lang.toString());
        return apiService.getUserMedalList(buildSignedBody(body));
    }

    /**
     * Puts MiDrive's channel code under channel, so buildSignedBody sends that code and feeds it
     * to the signature instead of appDeviceType.channel; the value must be a Long for the cast
     * there to succeed.
     */
    private static Observable<Response<MaiCommonResult<UserOauthList>>> requestOauthList(
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("channel", MiDrive.getCurrent().getChannelCode());
        return apiService.getUserOauthList(buildSignedBody(body));
    }

    /**
     * Same body as requestFacebookLogin except that the credential goes under idToken, and it
     * posts to googleLogin.
     */
    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> requestIdTokenLogin(
            String idToken, String deviceToken,
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("idToken", idToken);
        body.put("deviceToken", deviceToken);
        body.put("deviceType", MiDrive.getCurrent().getChannelCategory());
        return apiService.googleLogin(buildSignedBody(body));
    }

    /**
     * Assembles the device feedback body once, reading each UploadObject getter, the app name and
     * the version name when submitDeviceFeedback is called; each createCall run reuses that map.
     * The deviceChanel parameter goes under deviceChannel.
     */
    public static Observable<MaiCommonResult<String>> submitDeviceFeedback(
            @NonNull UploadObject uploadObject, String deviceNumber, Long deviceChanel, Integer deviceModule,
            String firmwareVersion) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceNumber);
        body.put("deviceChannel", deviceChanel);
        // appType here is the channel category, unlike requestAlipay and requestWechatPay, which
        // send 2 or 4 from the secondary-channel check.
        body.put("appType", BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelCategory());
        body.put("appVersion", MiDrive.getVersionName(BaseApplication.getAppContext()));
        body.put("contact", uploadObject.getContact());
        body.put("category", uploadObject.getCategory());
        body.put("content", uploadObject.getContent());
        // The attachment names are sent exactly as UploadObject holds them; any that are null drop
        // out of the JSON.
        body.put("attachmentCdnPictureNames", uploadObject.getAttachmentCdnPictureNames());
        body.put("attachmentCdnVideoName", uploadObject.getAttachmentCdnVideoName());
        body.put("attachmentCdnDeviceLogName", uploadObject.getAttachmentCdnDeviceLogName());
        body.put("attachmentCdnAppLogName", uploadObject.getAttachmentCdnAppLogName());
        body.put("attachmentCdnConfigCode", uploadObject.getAttachmentCdnConfigCode());
        body.put("occurrenceTime", uploadObject.getOccurrenceTime());
        body.put("appName", AppUtils.getAppName(BaseApplication.getAppContext()));
        body.put("deviceModule", deviceModule);
        body.put("firmwareVersion", firmwareVersion);
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<String>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> createCall(MidriveApiService apiService) {
                return apiService.addAccountFeedBackV2(buildSignedBody(body));
            }
        }));
    }

    /**
     * Reports an uploaded offline track to offlineTrackUploaded. fileName goes under
     * storeFileCdnFileName, distance is sent as the caller's String rather than a number, and the
     * primitive startTs and endTs are sent on every call.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestTripUpload(
            String deviceId, String fileName, String distance, long startTs, long endTs, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("storeFileCdnFileName", fileName);
        body.put("tripDistance", distance);
        body.put("startTs", startTs);
        body.put("endTs", endTs);
        return apiService.offlineTrackUploaded(buildSignedBody(body));
    }

    /**
     * Map is built once; each createCall run signs the same map through requestTutkDeviceInfo and
     * posts it to getTutkToken.
     */
    public static Observable<MaiCommonResult<TutkDeviceInfo>> getTutkDeviceInfo(
            String deviceId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestTutkDeviceInfo(body, apiService)));
    }

    /**
     * Posts the ids under fileIdList to recycleFile and returns a List<String> result;
     * requestDeleteByIds uses idList and logicallyDeleted instead.
     */
    private static Observable<Response<MaiCommonResult<List<String>>>> requestDeleteFileList(
            List<String> fileIdList, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("fileIdList", fileIdList);
        return apiService.recycleFile(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<UploadFileToken>> getImageUploadToken(
            String localname) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("contentType", "image/*");
        body.put("localname", localname);
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<UploadFileToken>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadFileToken>>> createCall(MidriveApiService apiService) {
                return apiService.getFaceImageUploadPresignedUrl(buildSignedBody(body));
            }
        }));
    }

    /**
     * Posts the three push switches; a null Boolean drops out of the JSON, so the server receives
     * only the switches the caller set.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> postNotifySwitches(
            Boolean likeSwitch, Boolean replySwitch, Boolean dontDisturbedSwitch, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("likeSwitch", likeSwitch);
        body.put("replySwitch", replySwitch);
        body.put("dontDisturbedSwitch", dontDisturbedSwitch);
        return apiService.setAccountUserPushSwitch(buildSignedBody(body));
    }

    /**
     * Asks checkNewRomFromApp about firmware for this app's channel category and subcode, starting
     * from deviceVersion; baseSubversion is the fixed string a. Channel values are read once, when
     * this method is called.
     */
    public static Observable<MaiCommonResult<AppOtaInfo>> getOtaInfo(String deviceVersion) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceType", MiDrive.getCurrent().getChannelCategory());
        body.put("deviceModule", MiDrive.getCurrent().getChannelSubcode());
        body.put("baseVersion", deviceVersion);
        body.put("baseSubversion", "a");
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestOtaInfo(body, apiService)));
    }

    /**
     * Sends the device id to simHomestreamSearch and returns the SIM card list; getSimCards is its
     * public entry.
     */
    private static Observable<Response<MaiCommonResult<List<SimCardInfo>>>> requestSimCards(
            String deviceId, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);
        return apiService.simHomestreamSearch(buildSignedBody(body));
    }

    /**
     * The empty map is created once and shared by each createCall run, so after the first run it
     * already holds the signing fields that buildSignedBody wrote into it.
     */
    public static Observable<MaiCommonResult<CountryCode>> getCountryCodes() {
        HashMap<String, Object> body = new HashMap<>();
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestCountryCodes(body, apiService)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestFacebookUnbind(
            UserOauthList.OauthListBean oauthListBean, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("channelUserId", oauthListBean.getChannelUserId());
        body.put("channelType", oauthListBean.getChannelType());
        // Setting channel here replaces appDeviceType.channel in buildSignedBody, so the channel
        // that is sent and the one fed to the signature are both MiDrive's channel code; with code
        // 7, token abc and device token dev1, the signature source string is abcdev17.
        body.put("channel", MiDrive.getCurrent().getChannelCode());
        return apiService.facebookUnbind(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestGoogleUnbind(
            UserOauthList.OauthListBean oauthListBean, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("channelUserId", oauthListBean.getChannelUserId());
        body.put("channelType", oauthListBean.getChannelType());
        // Same override as requestFacebookUnbind: the channel code replaces the configured channel, and
        // it must be a Long.
        body.put("channel", MiDrive.getCurrent().getChannelCode());
        return apiService.googleUnbind(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestWechatUnbind(
            UserOauthList.OauthListBean oauthListBean, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("channelUserId", oauthListBean.getChannelUserId());
        body.put("channelType", oauthListBean.getChannelType());
        // Same override as requestFacebookUnbind: the channel code replaces the configured channel, and
        // it must be a Long.
        body.put("channel", MiDrive.getCurrent().getChannelCode());
        return apiService.wechatUnbind(buildSignedBody(body));
    }

    /**
     * The caller's value, named notifyId in markNotifyRead, is sent under the key notifyType to
     * notifyRead.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestNotifyRead(
            Integer notifyType, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("notifyType", notifyType);
        return apiService.notifyRead(buildSignedBody(body));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestXiaomiUnbind(
            UserOauthList.OauthListBean oauthListBean, MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("channelUserId", oauthListBean.getChannelUserId());
        body.put("channelType", oauthListBean.getChannelType());
        // Same override as requestFacebookUnbind: the channel code replaces the configured channel, and
        // it must be a Long.
        body.put("channel", MiDrive.getCurrent().getChannelCode());
        return apiService.xiaomiUnbind(buildSignedBody(body));
    }

    // Adds uuid, channel, timestamp, user token and signature, then serializes the body as JSON.
    private static RequestBody buildSignedBody(HashMap<String, Object> body) {
        // ts is the local clock plus RetrofitBridge's time offset: with currentTimeMillis
        // 5,000,000 and an offset of −200, the body's ts is 4,999,800. The same value goes into
        // the signature, so ts and sig must be taken from this one variable.
        long time = System.currentTimeMillis() + RetrofitBridge.requireInstance().getTimeOffset();
        String accessToken = null;
        // With no user token, accessToken stays null: the token key then holds null, which
        // fastjson's toJSONString leaves out by default, and the signature source starts with an
        // empty string instead.
        if (RetrofitBridge.requireInstance().getUserToken() != null) {
            accessToken = RetrofitBridge.requireInstance().getUserToken().token;
        }
        String deviceToken = RetrofitBridge.requireInstance().getToken();
        long channel;
        // A caller-supplied channel wins over the configured one. The value is cast to Long and
        // unboxed, so an Integer there throws ClassCastException and a null value throws
        // NullPointerException.
        if (body.containsKey("channel")) {
            channel = (Long) body.get("channel");
        } else {
            channel = AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel;
        }

        // These four puts overwrite any same-named keys the caller set, and they write into the
        // caller's own map. Some methods build the map before createCall and reuse it on every
        // run: updateDeviceToken, submitDeviceInfo, getUserConfig, updateSubscribeList, getTutkDeviceInfo,
        // getOtaInfo, getCountryCodes, getSubscribeList, submitFeedback, getZipUploadToken,
        // getZipUploadUrl, getUploadUrls, submitDeviceFeedback and getImageUploadToken. If
        // createCall runs again for one of them, it finds the "channel" stored by the first run
        // and reuses it. The values of ts, token and sig are replaced.
        body.put("uuid", deviceToken);
        body.put("channel", channel);
        body.put("ts", time);
        body.put("token", accessToken);

        // The source string is token, device token and channel joined with no separator: token
        // abc, device token dev1 and channel 7 give abcdev17. A null device token is joined as the
        // four letters null.
        String src = (accessToken == null ? "" : accessToken) +
                deviceToken +
                channel;
        MibetroKeyUtils keyUtils = new MibetroKeyUtils();
        // The signature is what keyUtils.b returns for the channel, the ts value above and src; a
        // new MibetroKeyUtils is made for each request.
        String signed = keyUtils.b(channel, time, src);
        body.put("sig", signed);
        // Serialization runs after sig is stored, so the JSON holds the caller's fields plus uuid,
        // channel, ts, token and sig, and the caller's map keeps those five keys afterwards.
        String json = JSON.toJSONString(body);
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    /**
     * Binds a third-party authorization code via add3rdPartyAuth; bindAuthCode is its public
     * entry.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestAuthBind(
            String code, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("authType", 1);
        body.put("code", code);
        return apiService.add3rdPartyAuth(buildSignedBody(body));
    }

    /**
     * Maps the car fields to the server's names: carModel to carName, carNum to carLicenseCode,
     * mileage to mile and purchaseTime to shoppingTime. Null mileage or purchase time drops out of
     * the JSON.
     */
    private static Observable<Response<MaiCommonResult<Long>>> requestSubmitCar(
            String carModel, String carNum, Long mileage, Long purchaseTime,
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("carName", carModel);
        body.put("carLicenseCode", carNum);
        body.put("mile", mileage);
        body.put("shoppingTime", purchaseTime);
        return apiService.addAccountCar(buildSignedBody(body));
    }

    /**
     * Sends the WeChat code for binding to the signed-in account; the user token comes from
     * buildSignedBody.
     */
    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestWechatBind(
            String code, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("code", code);
        return apiService.wechatBind(buildSignedBody(body));
    }

    /**
     * Binds a Facebook account to the signed-in user. userId is read from MiDrive's current user
     * token when createCall runs, so a user token must be present at that moment.
     */
    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestFacebookBind(
            String accessToken, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("accessToken", accessToken);
        body.put("userId", MiDrive.getCurrent().getUserToken().getUserID());
        return apiService.facebookBind(buildSignedBody(body));
    }

    /**
     * Exchanges an authorization code for a user token via wechatLogin. buildSignedBody is not
     * called: this body is signed here with the configured channel only, carries no token key, and
     * is serialized by toJsonBody.
     */
    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> requestThirdPartyTokenByCode(
            String code, MidriveApiService apiService) {
        // ts uses the same local clock plus time offset as buildSignedBody.
        long time = System.currentTimeMillis() + RetrofitBridge.requireInstance().getTimeOffset();
        long channel = AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel;
        String deviceToken = RetrofitBridge.requireInstance().getToken();

        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceType", MiDrive.getCurrent().getChannelCategory());
        body.put("code", code);
        body.put("channel", channel);
        body.put("ts", time);
        body.put("uuid", deviceToken);
        // The source string leaves out the access token: device token dev1 and channel 7 give
        // dev17.
        String src = deviceToken +
                channel;
        MibetroKeyUtils keyUtils = new MibetroKeyUtils();
        String signed = keyUtils.b(channel, time, src);
        body.put("sig", signed);
        return apiService.wechatLogin(toJsonBody(body));
    }

    /**
     * Sends the idToken for binding to googleBind; the user token comes from buildSignedBody.
     */
    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestIdTokenBind(
            String idToken, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("idToken", idToken);
        return apiService.googleBind(buildSignedBody(body));
    }

    /**
     * Sends the access token under xiaomiAccessToken plus the caller's deviceToken to
     * xiaomiUserLogin; unlike requestFacebookLogin it adds no deviceType.
     */
    private static Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> loginByXiaomiToken(
            String accessToken, String deviceToken,
            MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("xiaomiAccessToken", accessToken);
        body.put("deviceToken", deviceToken);
        return apiService.xiaomiUserLogin(buildSignedBody(body));
    }

    /**
     * Sends the access token for binding to xiaomiBind, with no userId key, unlike
     * requestFacebookBind.
     */
    private static Observable<Response<MaiCommonResult<Common3rdAccountBind>>> requestXiaomiBind(
            String accessToken, MidriveApiService apiService) {

        HashMap<String, Object> body = new HashMap<>();
        body.put("accessToken", accessToken);
        return apiService.xiaomiBind(buildSignedBody(body));
    }

    /**
     * Removes the third-party authorization via delete3rdPartyAuth; deleteThirdPartyAuth is its
     * public entry.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestAuthDelete(
            MidriveApiService apiService) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("authType", 1);
        return apiService.delete3rdPartyAuth(buildSignedBody(body));
    }

    /**
     * Builds a fresh map inside createCall, so each run signs a new body; only boardType is
     * captured from the call.
     */
    public static Observable<MaiCommonResult<List<DBBanner>>> getBannersByType(int boardType) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<List<DBBanner>>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<DBBanner>>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("boardType", boardType);
                return apiService.getBannerList(buildSignedBody(body));
            }
        }));
    }

    /**
     * The FeedReply fields are read when createCall runs, not when replyToFeed is called. mediaId
     * goes under mediaID and ownerId under feedOwnerId.
     */
    public static Observable<MaiCommonResult<String>> replyToFeed(FeedReply feedReply, Integer fileType, long ownerId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<String>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("text", feedReply.text);
                body.put("feedOwnerId", ownerId);
                body.put("toUserId", feedReply.toUserId);
                body.put("feedId", feedReply.feedId);
                body.put("mediaID", feedReply.mediaId);
                body.put("fileType", fileType);
                return apiService.replyFeed(buildSignedBody(body));
            }
        }));
    }

    /**
     * Fresh empty map on each run, posted to getHomeLogos.
     */
    public static Observable<MaiCommonResult<List<BannerV2>>> getBannersV2() {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<List<BannerV2>>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<BannerV2>>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                return apiService.getHomeLogos(buildSignedBody(body));
            }
        }));
    }

    /**
     * Passes finalUrl straight to getUrlContent with no body and no signing fields, and the result
     * is the raw String response rather than a MaiCommonResult.
     */
    public static Observable<String> fetchUrlContent(String finalUrl) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<String, MidriveApiService>() {
            @Override
            public Observable<Response<String>> createCall(MidriveApiService apiService) {
                return apiService.getUrlContent(finalUrl);
            }
        }));
    }

    /**
     * Reports a feed with the caller's text; the map is rebuilt on each createCall run.
     */
    public static Observable<MaiCommonResult<Boolean>> reportFeed(String feedId, String text) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Boolean>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("feedId", feedId);
                body.put("text", text);
                return apiService.reportFeed(buildSignedBody(body));
            }
        }));
    }

    /**
     * Public entries below that wrap a request helper in a lambda build their map when createCall
     * runs, so each run gets new signing fields.
     */
    public static Observable<MaiCommonResult<String>> getDefaultUploadToken() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestDefaultUploadToken(apiService)));
    }

    public static Observable<MaiCommonResult<UploadFileToken>> getUploadFileToken(String localname) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestUploadFileToken(localname, apiService)));
    }

    public static Observable<MaiCommonResult<Boolean>> updateNotifySwitches(
            Boolean likeSwitch, Boolean replySwitch, Boolean dontDisturbedSwitch) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> postNotifySwitches(likeSwitch, replySwitch, dontDisturbedSwitch, apiService)));
    }

    public static Observable<MaiCommonResult<String>> reportS3ObjectUploaded() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestS3ObjectUploaded(apiService)));
    }

    /**
     * Records a share of the feed and returns the server's Integer result.
     */
    public static Observable<MaiCommonResult<Integer>> shareFeed(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Integer>, MidriveApiService>() {

            @Override
            public Observable<Response<MaiCommonResult<Integer>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("feedId", feedId);
                return apiService.shareFeed(buildSignedBody(body));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<CloudGalleryDevice>>> getCloudGalleryDevices() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestCloudGalleryDevices(apiService)));
    }

    public static Observable<MaiCommonResult<List<SimCardInfo>>> getSimCards(String deviceId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestSimCards(deviceId, apiService)));
    }

    public static Observable<MaiCommonResult<List<CloudGalleryFileDetail>>> getCloudGalleryFiles(
            List<String> fileIds) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestCloudGalleryFiles(fileIds, apiService)));
    }

    /**
     * Overload of getCloudGalleryFiles: with a list of file ids it returns file details, and with
     * device ids and time bounds it returns a CloudGalleryOverView page.
     */
    public static Observable<MaiCommonResult<CloudGalleryOverView>> getCloudGalleryFiles(
            List<String> deviceIds, Long startCreateTs, Long endCreateTs, Long lastCreateTs, int pageCount) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestCloudGalleryOverview(deviceIds, startCreateTs, endCreateTs, lastCreateTs, pageCount, apiService)));
    }

    public static Observable<MaiCommonResult<Boolean>> facebookUnbind(UserOauthList.OauthListBean oauthListBean) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestFacebookUnbind(oauthListBean, apiService)));
    }

    public static Observable<MaiCommonResult<CloudGalleryOverView>> getCloudGalleryOverView() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestGalleryOverview(apiService)));
    }

    public static Observable<MaiCommonResult<Boolean>> googleUnbind(UserOauthList.OauthListBean oauthListBean) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestGoogleUnbind(oauthListBean, apiService)));
    }

    /**
     * Public entry for requestGalleryPage, which reads the recycle list from getNearRecycleFiles.
     */
    public static Observable<MaiCommonResult<CloudGalleryOverView>> getRecycleFiles(
            Long lastCreateTs, int pageCount) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestGalleryPage(lastCreateTs, pageCount, apiService)));
    }

    public static Observable<MaiCommonResult<Boolean>> wechatUnbind(UserOauthList.OauthListBean oauthListBean) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestWechatUnbind(oauthListBean, apiService)));
    }

    /**
     * Sends the caller's JSON string unchanged to getDeviceConfFileUrl; buildSignedBody is not
     * used, so no uuid, channel, ts, token or sig is added.
     */
    public static Observable<MaiCommonResult<String>> postRawJson(String json) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<String>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> createCall(MidriveApiService apiService) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                return apiService.getDeviceConfFileUrl(requestBody);
            }
        }));
    }

    public static Observable<MaiCommonResult<Boolean>> xiaomiUnbind(UserOauthList.OauthListBean oauthListBean) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestXiaomiUnbind(oauthListBean, apiService)));
    }

    /**
     * Public entry for requestWheelPaths; the page size is not a parameter here because that
     * helper sends PAGE_SIZE.
     */
    public static Observable<MaiCommonResult<WheelPathReDesignBean>> getWheelPaths(
            List<String> deviceIds, Long lastTs, Long startTimeStamp, Long endTimeStamp, Integer statisticsType, Integer deviceCategory) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestWheelPaths(deviceIds, lastTs, startTimeStamp, endTimeStamp, statisticsType, deviceCategory, apiService)));
    }

    public static Observable<MaiCommonResult<List<FeedBoard>>> getFeedBoards() {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<List<FeedBoard>>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<FeedBoard>>>> createCall(MidriveApiService apiService) {
                return apiService.getBoardList(buildSignedBody(new HashMap<>()));
            }

        }));
    }

    /**
     * agreementVersion is an int, so it is sent even when 0.
     */
    public static Observable<MaiCommonResult<Boolean>> acceptAgreementVersion(int agreementVersion) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Boolean>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("agreementVersion", agreementVersion);
                return apiService.updateUserAgreementVersion(buildSignedBody(body));
            }

        }));
    }

    /**
     * Same empty body as getFeedBoards, posted to getBoardListForPublish.
     */
    public static Observable<MaiCommonResult<List<FeedBoard>>> getFeedBoardTree() {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<List<FeedBoard>>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<FeedBoard>>>> createCall(MidriveApiService apiService) {
                return apiService.getBoardListForPublish(buildSignedBody(new HashMap<>()));
            }
        }));
    }

    public static Observable<MaiCommonResult<Feed>> getFeedDetail(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Feed>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Feed>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("feedId", feedId);
                return apiService.getFeedDetail(buildSignedBody(body));
            }
        }));
    }

    public static Observable<MaiCommonResult<Integer>> viewFeed(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Integer>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("feedId", feedId);
                return apiService.viewFeedCount(buildSignedBody(body));
            }
        }));
    }

    /**
     * A null page or size drops out of the JSON.
     */
    public static Observable<MaiCommonResult<FeedReplyList>> getFeedReplies(
            String feedId, Integer page, Integer size) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<FeedReplyList>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<FeedReplyList>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("feedId", feedId);
                body.put("page", page);
                body.put("size", size);
                return apiService.getReplyList(buildSignedBody(body));
            }
        }));
    }

    public static Observable<MaiCommonResult<Common3rdAccountBind>> wechatBind(String code) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestWechatBind(code, apiService)));
    }

    /**
     * Keys differ from the parameter names: firstLevelBoardId becomes firstLevelBoard,
     * secondLevelBoardId becomes secondLevelBoard and count becomes pageSize. A null lastFeedId
     * drops out of the JSON.
     */
    public static Observable<MaiCommonResult<List<Feed>>> getFeedStream(
            String streamId, int firstLevelBoardId, int secondLevelBoardId, String lastFeedId, int count) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<List<Feed>>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<Feed>>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("streamId", streamId);
                body.put("firstLevelBoard", firstLevelBoardId);
                body.put("secondLevelBoard", secondLevelBoardId);
                body.put("lastFeedId", lastFeedId);
                body.put("pageSize", count);
                return apiService.getFeedList(buildSignedBody(body));
            }
        }));
    }

    /**
     * Public entry for requestThirdPartyTokenByCode, whose body carries no user token.
     */
    public static Observable<MaiCommonResult<ThirdPartyUserToken>> getThirdPartyToken(String code) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestThirdPartyTokenByCode(code, apiService)));
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> getXiaomiToken(
            String accessToken, String deviceToken) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> loginByXiaomiToken(accessToken, deviceToken, apiService)));
    }

    /**
     * Serializes any object with fastjson as application/json and adds no signing fields; in this
     * class only requestThirdPartyTokenByCode uses it.
     */
    private static <T> RequestBody toJsonBody(T data) {
        return RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(data));
    }

    public static Observable<MaiCommonResult<Integer>> getMedalCount(Long ownerId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestMedalCount(ownerId, apiService)));
    }

    public static Observable<MaiCommonResult<List<Medal>>> getMedals(Long ownerId, long medalId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestMedals(ownerId, medalId, apiService)));
    }

    public static Observable<MaiCommonResult<String>> getTrackDownloadUrl(String tripId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestTrackDownloadUrl(tripId, apiService)));
    }

    /**
     * Receives the shared map from getSubscribeList and signs it on each run.
     */
    private static Observable<Response<MaiCommonResult<List<SubscribeObj>>>> requestSubscribes(
            HashMap<String, Object> body, MidriveApiService apiService) {

        return apiService.getUnsubscribeList(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<String>> getAlipayOrderInfo(String orderCode) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestAlipay(orderCode, apiService)));
    }

    public static Observable<MaiCommonResult<WechatPayRequestInfo>> getWechatPayInfo(String orderCode) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestWechatPay(orderCode, apiService)));
    }

    /**
     * A null ownerId drops out of the JSON rather than being replaced by the current user, unlike
     * the medal requests.
     */
    public static Observable<MaiCommonResult<List<Feed>>> getHomeFeeds(
            Long ownerId, Integer homePageType, String lastFeedId, int count) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<List<Feed>>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<Feed>>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("ownerId", ownerId);
                body.put("homePageType", homePageType);
                body.put("lastFeedId", lastFeedId);
                body.put("pageSize", count);
                return apiService.userHomePage(buildSignedBody(body));
            }
        }));
    }

    private static Observable<Response<MaiCommonResult<TutkDeviceInfo>>> requestTutkDeviceInfo(HashMap<String, Object> body, MidriveApiService apiService) {
        return apiService.getTutkToken(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<Feed.FeedUserInfo>> getFeedUserInfo(Long userId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Feed.FeedUserInfo>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Feed.FeedUserInfo>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("userId", userId);
                return apiService.getUserInfoById(buildSignedBody(body));
            }
        }));
    }

    /**
     * getTimestamp takes no body, so this call carries no signing fields.
     */
    public static Observable<MaiCommonResult<Long>> getServerTime() {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Long>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Long>>> createCall(MidriveApiService apiService) {
                return apiService.getTimestamp();
            }
        }));
    }

    public static Observable<MaiCommonResult<SocketAccessInfo>> getSocketAccess(String deviceId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestSocketAccess(deviceId, apiService)));
    }

    private static Observable<Response<MaiCommonResult<CountryCode>>> requestCountryCodes(
            HashMap<String, Object> body, MidriveApiService apiService) {

        return apiService.getUserCountryCode(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<SocketAccessInfo>> getSocketAccessToken(String deviceId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestSocketAccessToken(deviceId, apiService)));
    }

    /**
     * Public entry for requestMedalGroups; a null ownerId there means the current user.
     */
    public static Observable<MaiCommonResult<List<MedalGroup>>> getMedalGroups(Long ownerId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestMedalGroups(ownerId, apiService)));
    }

    public static Observable<MaiCommonResult<Boolean>> markNotifyRead(Integer notifyId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestNotifyRead(notifyId, apiService)));
    }

    public static Observable<MaiCommonResult<List<SubscribeObj>>> getSubscribeList() {

        HashMap<String, Object> body = new HashMap<>();
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestSubscribes(body, apiService)));
    }

    public static Observable<MaiCommonResult<Boolean>> bindAuthCode(String code) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestAuthBind(code, apiService)));
    }

    public static Observable<MaiCommonResult<String>> getTripFiles(
            String deviceId, String tripId, Long startTime, Long endTime, Integer page) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestTripFiles(deviceId, tripId, startTime, endTime, page, apiService)));
    }

    public static Observable<MaiCommonResult<String>> getTripDetails(
            String deviceId, String tripId, Long startTime, Long endTime, Integer page) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestTripDetails(deviceId, tripId, startTime, endTime, page, apiService)));
    }

    public static Observable<MaiCommonResult<Long>> submitCarInfo(
            @NonNull String carModel, String carNum, Long mileage, Long purchaseTime) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestSubmitCar(carModel, carNum, mileage, purchaseTime, apiService)));
    }

    public static Observable<MaiCommonResult<Common3rdAccountBind>> facebookBind(
            String accessToken) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestFacebookBind(accessToken, apiService)));
    }

    public static Observable<MaiCommonResult<NotifyPage>> getNotifyPage() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestNotifyPage(apiService)));
    }

    /**
     * Signs the map built by updateDeviceToken; the same map object comes back on each run.
     */
    private static Observable<Response<MaiCommonResult<Boolean>>> requestDeviceTokenUpdate(HashMap<String, Object> body, MidriveApiService apiService) {

        return apiService.updateDeviceToken(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<Common3rdAccountBind>> bindByIdToken(
            String idToken) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestIdTokenBind(idToken, apiService)));
    }

    public static Observable<MaiCommonResult<UploadToken>> getDeviceUploadToken(String localName, String deviceId, Long startTs, Long endTs) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestDeviceUploadToken(localName, deviceId, startTs, endTs, apiService)));
    }

    private static Observable<Response<MaiCommonResult<Long>>> requestDeviceInfo(
            HashMap<String, Object> body, MidriveApiService apiService) {

        return apiService.apr(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<Common3rdAccountBind>> xiaomiBind(
            String accessToken) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestXiaomiBind(accessToken, apiService)));
    }

    public static Observable<MaiCommonResult<Integer>> getAgreementVersion() {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Integer>, MidriveApiService>() {

            @Override
            public Observable<Response<MaiCommonResult<Integer>>> createCall(MidriveApiService apiService) {
                return apiService.getUserAgreementVersion(buildSignedBody(new HashMap<>()));
            }
        }));
    }

    public static Observable<MaiCommonResult<Boolean>> deleteThirdPartyAuth() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestAuthDelete(apiService)));
    }

    private static Observable<Response<MaiCommonResult<UserConfigResult>>> requestUserConfig(
            HashMap<String, Object> body, MidriveApiService apiService) {
        return apiService.synUserConfig(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<Boolean>> deleteFeed(String feedId) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Boolean>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("feedId", feedId);
                return apiService.deleteFeed(buildSignedBody(body));
            }
        }));
    }

    /**
     * Public entry for requestDeleteByIds; deleteFileList is the other delete path, through
     * recycleFile.
     */
    public static Observable<MaiCommonResult<Boolean>> deleteFilesByIds(List<String> idList) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestDeleteByIds(idList, apiService)));
    }

    public static Observable<MaiCommonResult<UserOauthList>> getUserOauthList() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestOauthList(apiService)));
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> facebookLogin(
            String accessToken, String deviceToken) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestFacebookLogin(accessToken, deviceToken, apiService)));
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> loginWithIdToken(
            String idToken, String deviceToken) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestIdTokenLogin(idToken, deviceToken, apiService)));
    }

    public static Observable<MaiCommonResult<String>> completeCdnUpload(UploadFileToken imageUploadToken, String md5) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestCompleteUpload(imageUploadToken, md5, apiService)));
    }

    private static Observable<Response<MaiCommonResult<Boolean>>> requestSubscribeUpdate(
            HashMap<String, Object> body, MidriveApiService apiService) {
        return apiService.updateUnsubscribeList(buildSignedBody(body));
    }

    public static Observable<MaiCommonResult<List<ThirdPartyAuth>>> getThirdPartyAuths() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestThirdPartyAuths(apiService)));
    }

    /**
     * The public parameters are (status, lastMsgTime, pageCount) while requestNotifyMessages takes
     * (status, pageCount, lastTime), so the call reorders them; keep that order if either
     * signature changes. getNotifyByStatus does the same.
     */
    public static Observable<MaiCommonResult<NotifyMsgWrap>> getNotifyMessages(
            Integer status, Long lastMsgTime, int pageCount) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestNotifyMessages(status, pageCount, lastMsgTime, apiService)));
    }

    public static Observable<MaiCommonResult<NotifyMsgWrap>> getNotifyByStatus(
            Integer status, Long lastMsgTime, int pageCount) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestNotifyByStatus(status, pageCount, lastMsgTime, apiService)));
    }

    public static Observable<MaiCommonResult<NotifyOverViewWrap>> getNotifyOverview() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestNotifyOverview(apiService)));
    }

    /**
     * A like sends actionStatus 1 and anything else 0. mediaId goes under mediaID and ownerId
     * under the key owenId.
     */
    public static Observable<MaiCommonResult<Integer>> submitFeedAction(
            String feedId, boolean isLike, String mediaId, Long ownerId, Integer fileType) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<Integer>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("feedId", feedId);
                body.put("mediaID", mediaId);
                body.put("owenId", ownerId);
                body.put("fileType", fileType);
                body.put("actionStatus", isLike ? 1 : 0);
                return apiService.pickFeed(buildSignedBody(body));
            }
        }));
    }

    public static Observable<MaiCommonResult<AccountUserPushSwitch>> getPushSwitch() {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestPushSwitch(apiService)));
    }

    private static Observable<Response<MaiCommonResult<AppOtaInfo>>> requestOtaInfo(HashMap<String, Object> body, MidriveApiService apiService) {
        return apiService.checkNewRomFromApp(buildSignedBody(body));
    }

    /**
     * Public entry for requestTripUpload; startTs and endTs are primitive longs, so both are sent
     * on every call.
     */
    public static Observable<MaiCommonResult<Boolean>> uploadTripRecord(
            String deviceId, String fileName, String distance, long startTs, long endTs) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestTripUpload(deviceId, fileName, distance, startTs, endTs, apiService)));
    }

    /**
     * adCode goes under advertisementId to getAdvertisementTargetUrl; the map is built fresh
     * inside createCall.
     */
    public static Observable<MaiCommonResult<String>> getAdvertisement(String adCode) {
        return new ApiObservable<>(new AuthenticatedRequest<>(new ApiCall<MaiCommonResult<String>, MidriveApiService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> createCall(MidriveApiService apiService) {
                HashMap<String, Object> body = new HashMap<>();
                body.put("advertisementId", adCode);
                return apiService.getAdvertisementTargetUrl(buildSignedBody(body));
            }
        }));
    }

    /**
     * Public entry for requestDeleteFileList; the List<String> result comes from recycleFile.
     */
    public static Observable<MaiCommonResult<List<String>>> deleteFileList(List<String> fileIdList) {
        return new ApiObservable<>(new AuthenticatedRequest<>(apiService -> requestDeleteFileList(fileIdList, apiService)));
    }
}
