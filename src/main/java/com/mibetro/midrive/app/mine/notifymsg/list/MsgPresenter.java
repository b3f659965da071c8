/*
 * Presenter that turns MiDriveApi notification requests into MsgView calls. loadFirstPage fetches
 * a type's first page with no cursor and hands it to showFirstPage. loadMoreMsgs, and the
 * status-based loadOlderMsgs and refreshMsgs, feed showMorePage, while markAllRead reports success
 * through onAllRead. A response with no body or no list never reaches the view, and only
 * loadFirstPage reports errors, as a snack with the exception message.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import com.mibetro.midrive.app.model.NotifyMsgWrap;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;

public class MsgPresenter extends RxPresenter<MsgView> {

    @Override
    protected void onViewAttached() {

    }

    //load the first page of messages of the given type
    public void loadFirstPage(int type, int pageSize) {
        // A null cursor requests the first page, and the list goes to showFirstPage, which
        // replaces the screen's content.
        subscribeWithObserver(true, MiDriveApi.getNotifyMessages(type, null, pageSize), new RequestCallback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSuccess(MaiCommonResult<NotifyMsgWrap> result) {
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().showFirstPage(result.resultBodyObject.getList());
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                getView().showSnack(t.getMessage());
            }
        });

    }

    public void refreshMsgs(int lastHistoryCount) {
        // Both the type-like first argument and the cursor are null, and lastHistoryCount is sent
        // in the page-size position; results are appended through showMorePage.
        subscribeWithObserver(false, MiDriveApi.getNotifyByStatus(null, null, lastHistoryCount), new RequestCallback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSuccess(MaiCommonResult<NotifyMsgWrap> result) {
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().showMorePage(result.resultBodyObject.getList());
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    //load the next page of messages of the given type, starting from lastTimeStamp
    public void loadMoreMsgs(int type, Long lastTimeStamp, int pageSize) {
        // lastTimeStamp is the createTimeStamp of the last shown item, which the request uses as
        // its cursor; errors are not passed on to the view.
        subscribeWithObserver(false, MiDriveApi.getNotifyMessages(type, lastTimeStamp, pageSize), new RequestCallback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSuccess(MaiCommonResult<NotifyMsgWrap> result) {
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().showMorePage(result.resultBodyObject.getList());
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }
        });

    }

    //load the next page, starting from lastTimeStamp
    public void loadOlderMsgs(Long lastTimeStamp, int pageSize) {
        // Like loadMoreMsgs but uses the status-based endpoint with a null first argument instead
        // of a type.
        subscribeWithObserver(false, MiDriveApi.getNotifyByStatus(null, lastTimeStamp, pageSize), new RequestCallback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSuccess(MaiCommonResult<NotifyMsgWrap> result) {
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().showMorePage(result.resultBodyObject.getList());
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }
        });

    }

    //mark all messages of the given type as read
    public void markAllRead(Integer type) {
        subscribeWithObserver(true, MiDriveApi.markNotifyRead(type), new RequestCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                // onAllRead fires only when the result reports success; a failed result or an
                // error leaves the view unchanged.
                if (result.isSuccess()) {
                    getView().onAllRead();
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }
}
