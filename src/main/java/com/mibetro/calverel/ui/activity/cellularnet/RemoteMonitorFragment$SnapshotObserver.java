/*
 * Handles the reply to a remote photo request, which arrives as a pair of a file listing and a
 * snapshot result, and reports it through the owning fragment. On subscribe it stores the
 * disposable in the owner so the fragment can dispose it when its view is torn down, and it opens
 * a non-cancelable capturing dialog.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.model.mstar.SnapshotResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

class SnapshotObserver implements Observer<Pair<HisiFileBrowserResult, SnapshotResult>> {//监听拍照返回

    final RemoteMonitorFragment owner;

    SnapshotObserver(RemoteMonitorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        this.owner.snapshotDisposable = disposable;
        owner.showLoading(owner.getString(R.string.dc_home_capturing));
    }

    @Override
    public void onNext(@NonNull Pair<HisiFileBrowserResult, SnapshotResult> response) {
        List<HisiFileNode> fileNodeList = response.first.getFileNodeList();
        // A photo counts as taken only when the list is non-empty and its first node exists with a
        // positive size; an empty list or a zero-size first file reports failure.
        if (fileNodeList.size() > 0 && fileNodeList.get(0) != null && fileNodeList.get(0).getFileSize() > 0) {
            HisiCommands.setLatestSnapshot(fileNodeList.get(0));
            owner.getP2PActivity().showSnackById(R.string.dc_remote_take_photo_complete);//提示远程拍照成功
        } else {
            owner.getP2PActivity().showSnack(owner.getString(R.string.dc_snapshot_fail));
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // The dialog is closed here and in onComplete, never in onNext; only a CustomException's
        // message reaches the user.
        owner.hideLoading();
        if (e instanceof CustomException) {
            owner.getP2PActivity().showSnack(e.getMessage());//提示拍照失败原因
        } else {
            owner.getP2PActivity().showSnackById(R.string.net_error);
        }
    }

    @Override
    public void onComplete() {
        owner.hideLoading();
    }

}
