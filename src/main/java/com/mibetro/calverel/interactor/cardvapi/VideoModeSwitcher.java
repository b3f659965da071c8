package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.ui.presenter.impl.MainLoadPresenterImpl;

import org.reactivestreams.Publisher;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Interactor representing the "query current camera mode" business logic.
 */
public class VideoModeSwitcher extends Completable implements Disposable {

    Context context;
    private boolean exitPlaybackFirst;
    private Disposable disposable;
    private volatile boolean disposed;

    public VideoModeSwitcher(Context context) {
        this.context = context;
    }

    /**
     * Makes the chain exit playback before querying the stream URL and mode.
     */
    public VideoModeSwitcher withExitPlaybackFirst() {
        // Call this before subscribing, because the flag is read only in subscribeActual.
        this.exitPlaybackFirst = true;
        return this;
    }

    @Override
    protected void subscribeActual(CompletableObserver t) {
        // The observer gets this object before any stage starts, so it can dispose the whole chain
        // early.
        t.onSubscribe(this);
        if (disposed) {
            return;
        }
        // 1. Optional: exit playback first
        Completable exitStage;
        if (exitPlaybackFirst) {
            exitStage = exitPlaybackCompletable();
        } else {
            exitStage = Completable.complete();
        }

        // 2. Query the preview stream URL, then the current mode
        this.disposable = exitStage
                .andThen(queryStreamUrlCompletable())
                .andThen(queryRecordStatusSingle())
                // 3. Enter video mode if needed, then apply the mode
                .flatMap(mode -> {
                    return resolveStreamUrl(mode);
                }).subscribe(mode -> {
                    // The mode is stored globally, and a "Videomode" reply also sets deviceMode to
                    // "VIDEO".
                    MainLoadPresenterImpl.currentMode = mode;
                    if (mode.equals("Videomode")) {
                        MainLoadPresenterImpl.deviceMode = "VIDEO";
                    }
                    if (!disposed) {
                        t.onComplete();
                    }
                }, e -> {
                    // Errors that arrive after dispose are dropped, so a disposed observer is
                    // never called.
                    if (!isDisposed()) {
                        t.onError(e);
                    }
                });
        if (disposed) {
            this.disposable.dispose();
        }
    }

    // ---------------- internal methods ----------------

    private SingleSource<String> resolveStreamUrl(String mode) throws Exception {
        // Video or capture modes pass through unchanged. Any other mode switches the camera to
        // video, which then yields "VIDEO".
        if (MainLoadPresenterImpl.isSupportedMode(mode)) {
            return Single.just(mode);
        }
        return enterVideoModeSingle();
    }

    /**
     * Queries the preview stream URL, retried twice 100 ms apart.
     */
    private Completable queryStreamUrlCompletable() {
        return Completable.create(this::requestStreamUrl)
                .retryWhen(new RetryWithDelay(2, 100));
    }

    /**
     * Enters video mode, retried twice 100 ms apart.
     */
    private Single<String> enterVideoModeSingle() {
        return Single.create(this::requestEnterVideoMode)
                .retryWhen(new RetryWithDelay(2, 100));
    }

    /**
     * Exits playback, retried twice 400 ms apart.
     */
    private Completable exitPlaybackCompletable() {
        return Completable.create(this::requestExitPlayback)
                .retryWhen(new RetryWithDelay(2, 400));
    }

    /**
     * Queries the current recording (mode) status, retried twice 100 ms apart.
     */
    private Single<String> queryRecordStatusSingle() {
        return Single.create(this::requestRecordStatus)
                .retryWhen(new RetryWithDelay(2, 100));
    }

    private void requestStreamUrl(CompletableEmitter e) throws Exception {
        new RtspAvRequest(context, new UrlCallback(this, e)).sendRequest();
    }

    private void requestEnterVideoMode(SingleEmitter<String> e) throws Exception {
        new StringEqualsCommandInteractor(context, new VideoModeCallback(this, e)).request();
    }

    private void requestExitPlayback(CompletableEmitter e) throws Exception {
        // A successful connectTimed completes the stage. A failure becomes an error, so
        // RetryWithDelay can retry it.
        ConnectionManager.getInstance(context).connectTimed((ok, errCode) -> {
            if (ok) {
                e.onComplete();
            } else {
                e.onError(new Exception("exitPlayback fail"));
            }
        }, false);
    }

    private void requestRecordStatus(SingleEmitter<String> e) throws Exception {
        new RecordStatusRequest(context, new RecordStatusCallback(this, e)).sendRequest();
    }

    // ---------------- Disposable ----------------

    @Override
    public void dispose() {
        disposed = true;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed || (disposable != null && disposable.isDisposed());
    }

    // ---------------- Retry helper ----------------

    /**
     * Retries up to {@code maxRetries} times, with a fixed {@code delayMillis} between attempts.
     * Used for the VideoModeSwitcher stages.
     */
    public static class RetryWithDelay implements Function<Flowable<Throwable>, Publisher<?>> {
        private int maxRetries;
        private int retryCount;
        private int delayMillis;

        public RetryWithDelay(int maxRetries, int delayMillis) {
            this.maxRetries = maxRetries;
            this.delayMillis = delayMillis;
        }

        @Override
        public Publisher<?> apply(Flowable<Throwable> seq) throws Exception {
            return seq.flatMap(e -> {
                // This lock guards the counter in case errors arrive on different threads.
                synchronized (RetryWithDelay.this) {
                    // The count covers every retry made through this instance. With maxRetries 2
                    // that allows three attempts, and then the last error passes downstream.
                    if (++retryCount <= maxRetries) {
                        return Flowable.timer(delayMillis, TimeUnit.MILLISECONDS);
                    }
                    return Flowable.<Throwable>error(e);
                }
            });
        }
    }
}
