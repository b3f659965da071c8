/*
 * Runs a two-step GPS file sync against GpsSyncStateRequest and GpsFileListRequest. synchronize
 * requests state "1", and on any response loads the file list and passes its entries to the
 * consumer. A failed state request only runs the fallback. A failed or empty list load runs the
 * fallback and then requests state "0" through stopSync. Fallback exceptions are printed rather
 * than rethrown.
 */
package com.mibetro.calverel.manager.synchronizedPath.deprecated;

import androidx.core.util.Consumer;

import com.mibetro.calverel.interactor.hisicardvapi.GpsFileListRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GpsSyncStateRequest;
import com.mibetro.calverel.model.hisi.HisiGpsFileNode;
import com.mibetro.calverel.model.hisi.HisiGpsFileNodeList;
import com.mibetro.midrive.base.BaseApplication;

import callback.ResultCallback;
import functions.ThrowingRunnable;

import java.util.List;

@Deprecated
public class HisiPathSynchronizer implements PathSynchronizer {
    public HisiPathSynchronizer() {
    }

    /**
     * Requests state "0" and discards both result and error, so it cannot report failure.
     */
    @Override
    public void stopSync() {
        new GpsSyncStateRequest(BaseApplication.getAppContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(Boolean result) {

            }
        }).request("0");
    }

    @Override
    public void synchronize(Consumer<List<HisiGpsFileNode>> consumer, ThrowingRunnable fallback) {

        new GpsSyncStateRequest(BaseApplication.getAppContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                // A null fallback turns a failed state request into a no-op.
                if (fallback == null) return;
                try {
                    fallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean b) {
                // The returned Boolean is ignored, so a false result still triggers the list load.
                // Passing a null consumer skips the load entirely.
                if (consumer == null) return;
                fetchGpsFileList(consumer, fallback);
            }
        }).request( "1");
    }

    /**
     * Both arguments are used without null checks, so callers must supply them. The fallback runs
     * before stopSync, and a throwing fallback still leads to stopSync.
     */
    public void fetchGpsFileList(Consumer<List<HisiGpsFileNode>> consumer, ThrowingRunnable fallback) {
        new GpsFileListRequest(BaseApplication.getAppContext(), new ResultCallback<HisiGpsFileNodeList>() {
            @Override
            public void onResponse(HisiGpsFileNodeList hisiGpsFileNodeList) {

                // A null list is treated the same as an error callback.
                if (hisiGpsFileNodeList != null) {
                    consumer.accept(hisiGpsFileNodeList.getList());
                }else{
                    try {
                        fallback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSync();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                try {
                    fallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSync();
            }


        }).request();
    }
}
