/*
 * Finishes a delete once the device replies. On a true result it drops the row from the shared
 * list, refreshes the activity's list and reloads versions from the device. It then stores the
 * adcode's status fetched with state 2 and adjusts the header views, possibly showing the empty
 * screen. On failure it only shows the error text as a toast.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.model.hisi.HisiEdogVersion;

import callback.ResultCallback;

import java.util.List;

class DeleteResponseCallback implements ResultCallback<Boolean> {

    final DeleteConfirmListener confirmListener;
    @Override
    public void onResponse(Boolean id) {
        // A false or null reply leaves the list and the store untouched.
        if (!Boolean.TRUE.equals(id)) {
            return;
        }
        try {
            // The row is found by the position saved when the dialog opened, then removed by
            // object rather than by index.
            HisiEdogVersion.DatasBean needDeleted = (HisiEdogVersion.DatasBean) confirmListener.list.get(confirmListener.position);
            confirmListener.list.remove(needDeleted);
            confirmListener.itemListener.activity.adapter.notifyDataSetChanged();
            confirmListener.itemListener.activity.recyclerView.requestLayout();
            // This asks the device again, so the title and rows are rebuilt once more when that
            // reply arrives.
            confirmListener.itemListener.activity.loadEdogVersion();

            // Update the locally stored status of the deleted province
            EdogStatus edogStatus = EdogStatusStore.getInstance(confirmListener.itemListener.activity.context).getStatus(needDeleted.getAdcode(), 2);
            EdogStatusStore.getInstance(confirmListener.itemListener.activity.context).update(edogStatus);

            // With no rows left, the title hides. The top tips stay only while the store still
            // lists statuses under state 0, and they keep their current visibility when that list
            // is null.
            if (confirmListener.itemListener.activity.adapter.getItemCount() <= 0) {
                confirmListener.itemListener.activity.titleView.setVisibility(View.GONE);
                List<EdogStatus> list = EdogStatusStore.getInstance(confirmListener.itemListener.activity.context).listStatuses(0);
                if (list != null) {
                    if (list.size() <= 0) {
                        confirmListener.itemListener.activity.topTipsView.setVisibility(View.GONE);
                    } else {
                        confirmListener.itemListener.activity.topTipsView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The empty-screen message appears only when both this list and the cache view have no
            // items.
            if (confirmListener.itemListener.activity.adapter.getItemCount() <= 0 && confirmListener.itemListener.activity.cacheView.getAdapterSize() <= 0) {
                confirmListener.itemListener.activity.showFullscreenErrorMessage(confirmListener.itemListener.activity.getResources().getDrawable(R.mipmap.ic_empty_no_content), "暂无电子狗数据\n请至我的设备-电子狗数据中下载");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("11", e.getMessage());
        }

    }

    DeleteResponseCallback(DeleteConfirmListener deleteConfirmListener) {
        this.confirmListener = deleteConfirmListener;
    }

    @Override
    public void onFailure(int errno, String msg) {
        Toast.makeText(confirmListener.itemListener.activity, msg, Toast.LENGTH_SHORT).show();
    }
}
