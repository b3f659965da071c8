/*
 * Turns binding the upload service into an Rx source. Each subscription binds the activity with
 * the stored intent and gives a new connection the emitter. That connection later emits the stored
 * token result once the upload succeeds.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.Context;
import android.content.Intent;

import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.base.model.MaiCommonResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import androidx.annotation.NonNull;

class BindServiceSubscriber implements ObservableOnSubscribe<MaiCommonResult<UploadFileToken>> {
    final UserInfoEditActivity activity;
    final Intent intent;
    final MaiCommonResult result;

    BindServiceSubscriber(UserInfoEditActivity activity, Intent intent, MaiCommonResult result) {
        this.activity = activity;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<MaiCommonResult<UploadFileToken>> source) throws Exception {
        // Nothing unbinds here; the connection unbinds itself after the upload reaches a terminal
        // outcome.
        this.activity.bindService(this.intent,
                new UploadServiceConnection(this, source), Context.BIND_AUTO_CREATE);
    }
}
