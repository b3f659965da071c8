/*
 * Runs a two-step GPS file sync. synchronize sends an ArgNonNullCommand, and on any response
 * fetches the list through CardGpsFileListRequest and passes its entries to the consumer. A
 * failure at either step runs the fallback, and a failed fetch also calls stopSync. Exceptions
 * from the fallback are printed and swallowed.
 */
package com.mibetro.calverel.manager.synchronizedPath.deprecated;

import androidx.core.util.Consumer;

import com.mibetro.calverel.interactor.cardvapi.ArgNonNullCommand;
import com.mibetro.calverel.interactor.cardvapi.CardGpsFileListRequest;
import com.mibetro.calverel.model.hisi.HisiGpsFileNode;
import com.mibetro.calverel.model.hisi.HisiGpsFileNodeList;
import com.mibetro.midrive.base.BaseApplication;

import callback.ResultCallback;
import functions.ThrowingRunnable;

import java.util.List;

@Deprecated
public class CardvPathSynchronizer implements PathSynchronizer {
    public CardvPathSynchronizer() {
    }


    /**
     * Sends the command with "Start" and ignores both outcomes, so callers never learn whether it
     * succeeded.
     */
    @Override
    public void stopSync() {
        new ArgNonNullCommand(BaseApplication.getAppContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(Boolean result) {

            }
        }).send("Start");
    }

    @Override
    public void synchronize(Consumer<List<HisiGpsFileNode>> consumer, ThrowingRunnable fallback) {
        new ArgNonNullCommand(BaseApplication.getAppContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                // With no fallback, a failed command ends the flow silently.
                if (fallback == null) return;
                try {
                    fallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean isSynchronize) {
                if (consumer == null) return;

                fetchGpsFileList(consumer, fallback);
            }
        }).send("Stop");
    }

    /**
     * Expects a non-null consumer and fallback, since neither is checked here. A null list is
     * handled like an error, and stopSync runs even if the fallback throws.
     */
    public void fetchGpsFileList(Consumer<List<HisiGpsFileNode>> consumer, ThrowingRunnable fallback) {
        new CardGpsFileListRequest(BaseApplication.getAppContext(), new ResultCallback<HisiGpsFileNodeList>() {
            @Override
            public void onResponse(HisiGpsFileNodeList hisiGpsFileNodeList) {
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

        }).loadFileList();
    }
}
