/*
 * Declares the server's HTTP endpoints for Retrofit, which generates the implementation; calling a
 * method only builds the call, and the request runs when the returned Observable is subscribed.
 * Apart from getTimestamp, which takes no parameters, and getUrlContent, every method is a POST
 * whose caller-built okhttp RequestBody is sent as given. Each of these returns the
 * MaiCommonResult envelope inside a Retrofit Response, so status code and headers stay readable.
 * BaseResultObserver observes MaiCommonResult directly, so it can only follow these after the
 * Response is unwrapped.
 */
package com.mibetro.midrive.app.retrofit;

import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.model.BannerV2;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.CountryCode;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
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
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.model.UserRightModel;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.UserToken;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Body;
import retrofit2.http.Url;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Because results are wrapped in Response, a non-2xx status arrives through onNext with a null
 * body and the error payload in errorBody, not through onError; only network and conversion
 * failures end the stream with an error.
 */
public interface MidriveApiService {

    /**
     * A path that begins with a slash resolves against the host root and replaces any path the
     * base URL has; a path without one is appended to the base URL's path.
     */
    @POST("/offlineTrackApi/getUploadToken")
    Observable<Response<MaiCommonResult<UploadToken>>> getOfflineTrackUploadToken(@Body RequestBody requestJsonBody);

    @POST("/offlineTrackApi/offlineTrackUploaded")
    Observable<Response<MaiCommonResult<Boolean>>> offlineTrackUploaded(@Body RequestBody requestJsonBody);

    @POST("/offlineTrackApi/getOfflineTrackDownloadUrl")
    Observable<Response<MaiCommonResult<String>>> getOfflineTrackDownloadUrl(@Body RequestBody requestJsonBody);

    /**
     * Returns a list inside the envelope, so an empty list and a missing body are separate cases
     * for the caller.
     */
    @POST("/mobiledataApi/V3/simHomestreamSearch")
    Observable<Response<MaiCommonResult<List<SimCardInfo>>>> simHomestreamSearch(@Body RequestBody body);

    @POST("/advertisementApiV2/getHomeLogos")
    Observable<Response<MaiCommonResult<List<BannerV2>>>> getHomeLogos(@Body RequestBody body);

    @POST("/advertisementApiV2/getAdvertisementTargetURL")
    Observable<Response<MaiCommonResult<String>>> getAdvertisementTargetUrl(@Body RequestBody body);

    /**
     * Has no leading slash, so it resolves under the base URL's path: with a base path of /api/ it
     * becomes /api/accountApi/channel/googleLogin, while /offlineTrackApi/getUploadToken above
     * stays at /offlineTrackApi/getUploadToken on the same host. The fully qualified result type
     * is the same ThirdPartyUserToken imported at the top.
     */
    @POST("accountApi/channel/googleLogin")
    Observable<Response<MaiCommonResult<com.mibetro.midrive.app.model.ThirdPartyUserToken>>> googleLogin(@Body RequestBody body);

    @POST("accountApi/channel/facebookLogin")
    Observable<Response<MaiCommonResult<com.mibetro.midrive.app.model.ThirdPartyUserToken>>> facebookLogin(@Body RequestBody body);

    @POST("accountApi/channel/getTwitterAuthUrl")
    Observable<Response<MaiCommonResult<String>>> getTwitterAuthUrl(@Body RequestBody requestJsonBody);

    @POST("accountApi/channel/twitterUnbind")
    Observable<Response<MaiCommonResult<String>>> twitterUnbind(@Body RequestBody requestJsonBody);

    /**
     * Unlike the Google and Facebook logins, this returns UserToken rather than
     * ThirdPartyUserToken, so its result must be read as a different type.
     */
    @POST("accountApi/channel/twitterLogin")
    Observable<Response<MaiCommonResult<UserToken>>> twitterLogin(@Body RequestBody requestJsonBody);

    @POST("accountApi/V3/sendUserVerifyCode")
    Observable<Response<MaiCommonResult<String>>> sendUserVerifyCode(@Body RequestBody body);

    @POST("accountApi/V3/userLogOut")
    Observable<Response<MaiCommonResult<Boolean>>> userLogOut(@Body RequestBody body);

    /**
     * Has a leading slash while its accountApi neighbours do not, so under a base URL with a path
     * the two groups reach different prefixes.
     */
    @POST("/accountApi/logicallyDeleted")
    Observable<Response<MaiCommonResult<Boolean>>> logicallyDeleted(@Body RequestBody body);

    @POST("accountApi/V3/userLoginPwd")
    Observable<Response<MaiCommonResult<UserToken>>> userLoginPwd(@Body RequestBody body);

    @POST("accountApi/V3/emailChange")
    Observable<Response<MaiCommonResult<String>>> emailChange(@Body RequestBody body);

    @POST("accountApi/V3/userRegist")
    Observable<Response<MaiCommonResult<UserToken>>> userRegist(@Body RequestBody body);

    @POST("accountApi/V3/changePwd")
    Observable<Response<MaiCommonResult<String>>> changePassword(@Body RequestBody body);

    @POST("accountApi/V2/addAccountFeedBack")
    Observable<Response<MaiCommonResult<Boolean>>> addAccountFeedBack(@Body RequestBody body);

    /**
     * The V2 path returns a String where the older one returns Boolean; a caller moving between
     * them must change its result type too.
     */
    @POST("accountApi/V2/addAccountFeedBackV2")
    Observable<Response<MaiCommonResult<String>>> addAccountFeedBackV2(@Body RequestBody body);

    /**
     * Both this call and the V4 list below decode into NotifyMsgWrap. Several method names here
     * differ from their paths: getNotifyPage posts to getUnreadAccountNotify and notifyRead posts
     * to accountNotifyRead, so match by path when tracing a request.
     */
    @POST("/accountApi/getAccountNotify")
    Observable<Response<MaiCommonResult<NotifyMsgWrap>>> getAccountNotifyList(@Body RequestBody body);

    @POST("/accountApi/V4/getAccountNotifyList")
    Observable<Response<MaiCommonResult<NotifyMsgWrap>>> getAccountNotifyListV4(@Body RequestBody body);

    @POST("/accountApi/V4/getAccountNotifyOverview")
    Observable<Response<MaiCommonResult<NotifyOverViewWrap>>> getAccountNotifyOverview(@Body RequestBody body);

    @POST("/accountApi/getUnreadAccountNotify")
    Observable<Response<MaiCommonResult<NotifyPage>>> getNotifyPage(@Body RequestBody body);

    @POST("/accountApi/V4/accountNotifyRead")
    Observable<Response<MaiCommonResult<Boolean>>> notifyRead(@Body RequestBody body);

    @POST("/accountApi/V4/getAccountUserPushSwitch")
    Observable<Response<MaiCommonResult<AccountUserPushSwitch>>> getAccountUserPushSwitch(@Body RequestBody body);

    @POST("/accountApi/V4/setAccountUserPushSwitch")
    Observable<Response<MaiCommonResult<Boolean>>> setAccountUserPushSwitch(@Body RequestBody body);

    @POST("/accountApi/V4/getUserCountryCode")
    Observable<Response<MaiCommonResult<CountryCode>>> getUserCountryCode(@Body RequestBody body);

    @POST("/accountApi/V4/synUserConfig")
    Observable<Response<MaiCommonResult<UserConfigResult>>> synUserConfig(@Body RequestBody body);

    @POST("/accountApi/V4/getDeviceTripOverview")
    Observable<Response<MaiCommonResult<WheelPathReDesignBean>>> getDeviceTripOverview(@Body RequestBody body);

    /**
     * Among the face image and FDS calls below, the two info calls yield an UploadFileToken, while
     * the presigned URL call and both uploaded calls yield a bare String.
     */
    @POST("/accountApi/V3/getFaceImageUploadInfo")
    Observable<Response<MaiCommonResult<UploadFileToken>>> getFaceImageUploadInfo(@Body RequestBody body);

    @POST("/accountApi/V3/fdsGetUploadPresignedUrl")
    Observable<Response<MaiCommonResult<String>>> getFdsUploadPresignedUrl(@Body RequestBody body);

    @POST("/accountApi/V3/fdsObjectUploaded")
    Observable<Response<MaiCommonResult<String>>> fdsObjectUploaded(@Body RequestBody body);

    @POST("/accountApi/V3/faceImageUploaded")
    Observable<Response<MaiCommonResult<String>>> faceImageUploaded(@Body RequestBody body);

    @POST("/accountApi/V3/getFaceImageUploadPresignedUrl")
    Observable<Response<MaiCommonResult<UploadFileToken>>> getFaceImageUploadPresignedUrl(@Body RequestBody body);

    /**
     * These five share the userDataSecurityApi prefix; three decode into
     * UserRightModel.DownloadData and the two close calls into UserRightModel.CloseStatus.
     */
    @POST("/userDataSecurityApi/accountDataDownload")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> accountDataDownload(@Body RequestBody body);

    @POST("/userDataSecurityApi/refreshDownloadUrl")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> refreshDownloadUrl(@Body RequestBody body);

    @POST("/userDataSecurityApi/closeAccount")
    Observable<Response<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccount(@Body RequestBody body);

    @POST("/userDataSecurityApi/closeAccountCancel")
    Observable<Response<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccountCancel(@Body RequestBody body);

    @POST("/userDataSecurityApi/createAccountDataDownload")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> createAccountDataDownload(@Body RequestBody body);


    /**
     * Has no leading slash, unlike updateDeviceToken below. The UrlV2 variant returns a list of
     * UploadUrlModel where the one before it returns a single one, so the parsing depends on which
     * method is called.
     */
    @POST("accountApi/V2/getFeedbackAttachmentUploadInfo")
    Observable<Response<MaiCommonResult<UploadFileToken>>> getFeedbackAttachmentUploadInfo(@Body RequestBody body);

    @POST("accountApi/V2/getFeedbackAttachmentUploadUrl")
    Observable<Response<MaiCommonResult<UploadUrlModel>>> getFeedbackAttachmentUploadUrl(@Body RequestBody body);

    @POST("accountApi/V2/getFeedbackAttachmentUploadUrlV2")
    Observable<Response<MaiCommonResult<List<UploadUrlModel>>>> getFeedbackAttachmentUploadUrlV2(@Body RequestBody body);


    @POST("/accountApi/V2/updateDeviceToken")
    Observable<Response<MaiCommonResult<Boolean>>> updateDeviceToken(@Body RequestBody body);

    @POST("accountApi/channel/facebookUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> facebookUnbind(@Body RequestBody body);

    /**
     * The add and delete calls carry a leading slash but the list call does not, so with a base
     * URL path the list request goes under it while the other two go to the host root.
     */
    @POST("/Account3rdPartyAuthApi/add3rdPartyAuth")
    Observable<Response<MaiCommonResult<Boolean>>> add3rdPartyAuth(@Body RequestBody body);

    @POST("/Account3rdPartyAuthApi/delete3rdPartyAuth")
    Observable<Response<MaiCommonResult<Boolean>>> delete3rdPartyAuth(@Body RequestBody body);

    @POST("Account3rdPartyAuthApi/get3rdPartyAuthList")
    Observable<Response<MaiCommonResult<List<com.mibetro.midrive.app.model.ThirdPartyAuth>>>> get3rdPartyAuthList(@Body RequestBody body);

    /**
     * The two paths return the same SocketAccessInfo type, so one handler can process either
     * result.
     */
    @POST("/cardeviceApi/getWebsocketAddressForApp")
    Observable<Response<MaiCommonResult<SocketAccessInfo>>> getWebsocketAddressForApp(@Body RequestBody body);

    @POST("/accountApi/V3/getWebsocketAddressForApp")
    Observable<Response<MaiCommonResult<SocketAccessInfo>>> getWebsocketAddressForAppV3(@Body RequestBody body);

    @POST("/calverelApi/getTutkToken")
    Observable<Response<MaiCommonResult<TutkDeviceInfo>>> getTutkToken(@Body RequestBody body);

    /**
     * The Long inside the envelope is boxed and can be null, and unboxing a null into a long
     * throws a NullPointerException.
     */
    @POST("/carserviceApi/V3/addAccountCar")
    Observable<Response<MaiCommonResult<Long>>> addAccountCar(@Body RequestBody body);

    /**
     * The original and V2 paths both return a String in the envelope; at this layer only the path
     * differs.
     */
    @POST("/carpositionApi/getHistoryDeviceTrackWithTripId")
    Observable<Response<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripId(@Body RequestBody body);

    @POST("/carpositionApi/V2/getHistoryDeviceTrackWithTripId")
    Observable<Response<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripIdV2(@Body RequestBody body);

    @POST("baseServiceApi/V2/getDeviceConfFileUrl")
    Observable<Response<MaiCommonResult<String>>> getDeviceConfFileUrl(@Body RequestBody body);

    /**
     * The parameter named body holds a URL: an absolute one replaces the base URL entirely, and a
     * relative one resolves against it. The result is a raw String with no MaiCommonResult
     * envelope, so code that expects the envelope cannot consume it.
     */
    @GET
    Observable<Response<String>> getUrlContent(@Url String body);

    /**
     * Follow the FDS pair above and return the same String results.
     */
    @POST("/accountApi/V3/s3GetUploadPresignedUrl")
    Observable<Response<MaiCommonResult<String>>> getS3UploadPresignedUrl(@Body RequestBody body);

    @POST("/accountApi/V3/s3ObjectUploaded")
    Observable<Response<MaiCommonResult<String>>> s3ObjectUploaded(@Body RequestBody body);

    /**
     * In the channel calls below, the bind calls return Common3rdAccountBind and the unbind calls
     * return Boolean; twitterUnbind above is the exception and returns a String.
     */
    @POST("/accountApi/channel/userOAuthList")
    Observable<Response<MaiCommonResult<UserOauthList>>> getUserOauthList(@Body RequestBody body);

    @POST("accountApi/channel/googleUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> googleUnbind(@Body RequestBody body);

    @POST("accountApi/channel/googleBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> googleBind(@Body RequestBody body);

    @POST("/accountApi/channel/wechatBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> wechatBind(@Body RequestBody body);

    @POST("/accountApi/channel/wechatLogin")
    Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> wechatLogin(@Body RequestBody body);

    @POST("/accountApi/channel/wechatUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> wechatUnbind(@Body RequestBody body);

    @POST("accountApi/channel/facebookBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> facebookBind(@Body RequestBody body);

    @POST("/accountApi/channel/xiaomiBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> xiaomiBind(@Body RequestBody body);

    @POST("/accountApi/channel/xiaomiUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> xiaomiUnbind(@Body RequestBody body);

    @POST("accountApi/channel/emailAuthentication")
    Observable<Response<MaiCommonResult<UserToken>>> emailAuthentication(@Body RequestBody body);

    @POST("accountApi/channel/oauthRegist")
    Observable<Response<MaiCommonResult<UserToken>>> oauthRegist(@Body RequestBody body);

    @POST("baseServiceApi/V2/getTs")
    Observable<Response<MaiCommonResult<Long>>> getTimestamp();

    @POST("/baseServiceApi/V2/apr")
    Observable<Response<MaiCommonResult<Long>>> apr(@Body RequestBody body);

    /**
     * Three of these user space calls decode into CloudGalleryOverView, recycleFile returns a list
     * of Strings, and the last two return lists of file details and device entries.
     */
    @POST("/UserspaceApi/getUserSpaceBrief")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getUserSpaceBrief(@Body RequestBody body);

    @POST("/UserspaceApi/getFilesByUser")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getFilesByUser(@Body RequestBody body);

    @POST("/UserspaceApi/recycleFile")
    Observable<Response<MaiCommonResult<List<String>>>> recycleFile(@Body RequestBody body);

    @POST("/UserspaceApi/getNearRecycleFiles")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getNearRecycleFiles(@Body RequestBody body);

    @POST("/UserspaceApi/getFilesByFileIdList")
    Observable<Response<MaiCommonResult<List<CloudGalleryFileDetail>>>> getFilesByFileIdList(@Body RequestBody body);

    @POST("/UserspaceApi/getDeviceStats")
    Observable<Response<MaiCommonResult<List<CloudGalleryDevice>>>> getDeviceStats(@Body RequestBody body);

    /**
     * Both version checks return AppOtaInfo, so one handler can serve either result.
     */
    @POST("/versionApi/V2/checkNewRomFromApp")
    Observable<Response<MaiCommonResult<AppOtaInfo>>> checkNewRomFromApp(@Body RequestBody body);
    @POST("/versionApi/V2/checkNewAppVersion")
    Observable<Response<MaiCommonResult<AppOtaInfo>>> checkNewAppVersion(@Body RequestBody body);

    @POST("accountApi/V2/updateUserAgreementVersion")
    Observable<Response<MaiCommonResult<Boolean>>> updateUserAgreementVersion(@Body RequestBody body);

    @POST("accountApi/V2/getUserAgreementVersion")
    Observable<Response<MaiCommonResult<Integer>>> getUserAgreementVersion(@Body RequestBody body);
    /**
     * Has a leading slash, unlike the agreement calls just above, so it resolves at the host root.
     */
    @POST("/accountApi/V2/xiaomiUserLogin")
    Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> xiaomiUserLogin(@Body RequestBody body);

    @POST("/mailApi/getUnsubscribeList")
    Observable<Response<MaiCommonResult<List<SubscribeObj>>>> getUnsubscribeList(@Body RequestBody body);

    @POST("/mailApi/updateUnsubscribeList")
    Observable<Response<MaiCommonResult<Boolean>>> updateUnsubscribeList(@Body RequestBody body);

    /**
     * The two order calls return different shapes: a WechatPayRequestInfo object and a bare
     * String. The aplipayApi segment is part of the request URL exactly as written, so changing
     * its spelling changes the request.
     */
    @POST("/wxpayApi/v2/orderWxpay")
    Observable<Response<MaiCommonResult<WechatPayRequestInfo>>> orderWxpay(@Body RequestBody body);

    @POST("/aplipayApi/v2/orderAlipay")
    Observable<Response<MaiCommonResult<String>>> orderAlipay(@Body RequestBody body);

    @POST("/communityApi/reportFeed")
    Observable<Response<MaiCommonResult<Boolean>>> reportFeed(@Body RequestBody body);

    /**
     * Four community calls below return a boxed Integer that may be null: getMedalCount, pickFeed,
     * shareFeed and viewFeedCount.
     */
    @POST("/communityApi/getMedalDetail")
    Observable<Response<MaiCommonResult<List<Medal>>>> getMedalDetailList(@Body RequestBody body);

    @POST("/communityApi/getMedalCountByUser")
    Observable<Response<MaiCommonResult<Integer>>> getMedalCount(@Body RequestBody body);

    @POST("/communityApi/getFeedList")
    Observable<Response<MaiCommonResult<List<Feed>>>> getFeedList(@Body RequestBody body);

    @POST("/communityApi/userHomePage")
    Observable<Response<MaiCommonResult<List<Feed>>>> userHomePage(@Body RequestBody body);

    @POST("/communityApi/getReplyList")
    Observable<Response<MaiCommonResult<FeedReplyList>>> getReplyList(@Body RequestBody body);

    @POST("/communityApi/getBoardList")
    Observable<Response<MaiCommonResult<List<FeedBoard>>>> getBoardList(@Body RequestBody body);

    @POST("/communityApi/getBoardListForPublish")
    Observable<Response<MaiCommonResult<List<FeedBoard>>>> getBoardListForPublish(@Body RequestBody body);

    @POST("/communityApi/getBannerList")
    Observable<Response<MaiCommonResult<List<DBBanner>>>> getBannerList(@Body RequestBody body);

    /**
     * The result is the nested Feed.FeedUserInfo, not a Feed.
     */
    @POST("/communityApi/getUserInfoById")
    Observable<Response<MaiCommonResult<Feed.FeedUserInfo>>> getUserInfoById(@Body RequestBody body);

    @POST("/communityApi/getUserMedalList")
    Observable<Response<MaiCommonResult<List<MedalGroup>>>> getUserMedalList(@Body RequestBody body);

    @POST("/communityApi/getFeedDetail")
    Observable<Response<MaiCommonResult<Feed>>> getFeedDetail(@Body RequestBody body);

    @POST("/communityApi/pickFeed")
    Observable<Response<MaiCommonResult<Integer>>> pickFeed(@Body RequestBody body);

    @POST("/communityApi/shareFeed")
    Observable<Response<MaiCommonResult<Integer>>> shareFeed(@Body RequestBody body);

    @POST("/communityApi/viewFeedCount")
    Observable<Response<MaiCommonResult<Integer>>> viewFeedCount(@Body RequestBody body);

    @POST("/communityApi/replyFeed")
    Observable<Response<MaiCommonResult<String>>> replyFeed(@Body RequestBody body);

    /**
     * As with every Response-wrapped method here, a failed HTTP status for this call still arrives
     * through onNext.
     */
    @POST("/communityApi/deleteFeed")
    Observable<Response<MaiCommonResult<Boolean>>> deleteFeed(@Body RequestBody body);
}
