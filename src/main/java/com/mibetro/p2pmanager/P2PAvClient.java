/*
 * Opens an AV client on an existing IOTC session channel, asks the device to start streaming, and
 * runs one video and one audio receiver thread that pass frames to a weakly held listener. A
 * watcher thread joins both receivers and, if they end while the client still counts as connected,
 * queues teardown on the shared executor. The connected flag is claimed through takeConnected, so
 * for one successful start either stop() or the watcher runs stopClient, not both. The static
 * avUsers count pairs each avInitialize with one release across all clients, and the stream
 * control methods act only while avClientId is non-negative.
 */
package com.mibetro.p2pmanager;

import android.os.Handler;

import com.mibetro.midrive.base.utils.LogUtils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class P2PAvClient {
    private static final String TAG = "P2PManager|P2PAvClient";
    private final int videoBufferSize;
    private final int audioBufferSize;
    private int channelId;
    private volatile int sessionId = -1;
    private Handler handler;
    /**
     * Held weakly, so the receivers call getListener for each frame and skip delivery once the
     * listener has been collected.
     */
    private WeakReference<AvStreamListener> listener;
    /**
     * Replaced by each startThreads run and cleared by stop; the watcher thread writes these while
     * stop reads them from another thread.
     */
    private volatile VideoReceiver videoTask;
    private volatile AudioReceiver audioTask;
    private ExecutorService executor;
    private volatile boolean connected;
    private boolean resend;
    /**
     * Negative whenever no AV client is running; startClient sets it, stopClient resets it to -1,
     * and the stream control methods check it before sending anything.
     */
    private volatile int avClientId = -1;
    /**
     * Stays false until the video thread sees an I-frame; until then neither video nor audio
     * frames are delivered.
     */
    private volatile boolean firstFrameReceived = false;
    private Object frameLock = new Object();
    /** Number of clients that hold the AV module initialized; only touched on the executor. */
    private static int avUsers = 0;

    P2PAvClient(int sessionId, int channelId, boolean resend, int videoBufferSize, int audioBufferSize, Handler handler, ExecutorService executor) {
        this.sessionId = sessionId;
        this.channelId = channelId;
        this.handler = handler;
        this.resend = resend;
        this.executor = executor;
        this.videoBufferSize = videoBufferSize;
        this.audioBufferSize = audioBufferSize;
    }

    /**
     * Stops the stream and client only when one is running, but always releases its hold on the AV
     * module, which is deinitialized once no client holds it. That pairs it with the avInitialize
     * in startClient even when avClientStartEx failed.
     */
    private void stopClient() {
        if (avClientId >= 0) {
            stopIpcamStream(avClientId);
            AVAPIs.avClientStop(avClientId);
            LogUtils.e(TAG, "avClientStop OK");
            avClientId = -1;
        }
        avUsers--;
        if (avUsers <= 0) {
            avUsers = 0;
            AVAPIs.avDeInitialize();
        }
        LogUtils.e(TAG, "StreamClient exit...");
        connected = false;
    }

    /**
     * Initializes the AV module and counts this client as a user before trying to start, so the
     * later stopClient decrement stays balanced even when the start fails. Returns true only for a
     * non-negative client id.
     */
    private boolean startClient(String account_or_identity, String password_or_token) {
        AVAPIs.avInitialize(3);
        avUsers++;
        LogUtils.e(TAG, String.format("avInitialize()"));
        St_AVClientStartInConfig in = new St_AVClientStartInConfig();
        St_AVClientStartOutConfig out = new St_AVClientStartOutConfig();

        in.iotc_session_id = sessionId;
        in.iotc_channel_id = channelId;
        in.timeout_sec = 20;
        in.account_or_identity = account_or_identity;
        in.password_or_token = password_or_token;
        in.resend = resend ? 1 : 0;
        in.security_mode = 0;
        in.auth_type = 1;
        // A negative result is stored as is, which keeps stopClient from calling stopIpcamStream
        // and avClientStop on it.
        avClientId = AVAPIs.avClientStartEx(in, out);
        LogUtils.e(TAG, String.format("Step 2: call avClientStartEx(%d).......", avClientId));
        if (avClientId < 0) {
            LogUtils.e(TAG, String.format("avClientStartEx failed[%d]", avClientId));
            return false;
        } else {
            // The resend buffer is sized only when resend was requested in the config above.
            if (resend) {
                AVAPIs.avServSetResendSize(
                        avClientId,
                        1048576);
            }
            return true;
        }
    }

    /**
     * Reads and clears the flag under one lock, so after a single successful start at most one
     * caller gets true, whichever of stop() and the watcher thread comes first.
     */
    private synchronized boolean takeConnected() {
        boolean was = connected;
        connected = false;
        return was;
    }

    private AvStreamListener getListener() {
        return listener != null ? listener.get() : null;
    }

    /**
     * Sends one I/O control with an 8-byte payload; a negative result from avSendIOCtrl is logged
     * and returned as false, anything else as true.
     */
    private boolean startIpcamStream(int avClientId) {
        AVAPIs av = new AVAPIs();
        byte[] ioCtrlBuf = new byte[8];
        int ret = av.avSendIOCtrl(avClientId, 511, ioCtrlBuf, 8);
        if (ret < 0) {
            LogUtils.e(TAG, String.format("start_ipcam_stream failed[%d]", ret));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs on its own thread so start returns at once. That thread waits for both receivers to
     * end. If the client still counts as connected, it then queues stopClient on the shared
     * executor.
     */
    private void startThreads() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset before the receivers start so a restarted stream again holds back all
                // frames until its first I-frame.
                firstFrameReceived = false;

                // Both receivers copy avClientId now; a later change to the field does not reach
                // threads that are already running.
                videoTask = new VideoReceiver(avClientId);
                Thread videoThread = new Thread(videoTask, "Video Thread");
                audioTask = new AudioReceiver(avClientId);
                Thread audioThread = new Thread(audioTask, "Audio Thread");
                videoThread.start();
                audioThread.start();

                // Joins video first, then audio; an interrupt while waiting is only logged and the
                // watcher moves on to the next step.
                try {
                    videoThread.join();
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, e.getMessage());
                }

                // False here means stop() already took the flag and ran stopClient itself; true
                // means the receivers ended on their own, for example after
                // AV_ER_SESSION_CLOSE_BY_REMOTE, and teardown is queued so avUsers changes only on
                // the executor.
                if (takeConnected()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            stopClient();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same shape as startIpcamStream but with control type 767; stopClient calls it before
     * avClientStop.
     */
    private boolean stopIpcamStream(int avClientId) {
        AVAPIs av = new AVAPIs();
        byte[] ioCtrlBuf = new byte[8];
        int ret = av.avSendIOCtrl(avClientId, 767, ioCtrlBuf, 8);
        if (ret < 0) {
            LogUtils.e(TAG, String.format("stop_ipcam_stream failed[%d]", ret));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called by the manager from its executor, which is where avUsers may change. The listener
     * argument is held strongly by the two posted runnables, so the start result reaches it on the
     * handler's thread even if the weak reference has cleared. Frame callbacks arrive on the
     * receiver threads, not the handler, so they can come before the posted onConnectSuccess runs.
     * Any failure of the client start or of the start control goes through stopClient to release
     * the AV module.
     */
    void start(String account_or_identity, String password_or_token, AvStreamListener listener) {
        this.listener = new WeakReference<>(listener);

        LogUtils.e(TAG, "StreamClient start...");
        connected = startClient(account_or_identity, password_or_token);
        if (connected && startIpcamStream(avClientId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectSuccess();
                }
            });
            startThreads();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartFailed();
                }
            });
            stopClient();
        }
    }


    /**
     * Claims the connected flag first so the watcher thread will not queue a second stopClient,
     * then sets the receivers' stop flags; each receiver leaves its loop at its next check and
     * still sends its stopped callback.
     */
    void stop() {
        if (takeConnected()) {
            stopClient();
        }
        if (videoTask != null) {
            videoTask.stop();
            videoTask = null;
        }
        if (audioTask != null) {
            audioTask.stop();
            audioTask = null;
        }
    }

    /**
     * Returns true when no client is running, as there is nothing to stop, while startStream
     * returns false in the same case.
     */
    boolean stopStream() {
        if (avClientId >= 0) {
            return stopIpcamStream(avClientId);
        }
        return true;
    }

    boolean startStream() {
        if (avClientId >= 0) {
            return startIpcamStream(avClientId);
        }
        return false;
    }

    /**
     * Sends control type 768 and only logs a negative result; the caller gets no success value.
     */
    public void startAudio() {
        AVAPIs av = new AVAPIs();
        byte[] ioCtrlBuf = new byte[8];
        int ret = av.avSendIOCtrl(avClientId, 768, ioCtrlBuf, 8);
        if (ret < 0) {
            LogUtils.e(TAG, String.format("start_ipcam_audio_stream failed[%d]", ret));
        }
    }

    /**
     * Sends control type 769 and, like startAudio, only logs a negative result.
     */
    public void stopAudio() {
        AVAPIs av = new AVAPIs();
        byte[] ioCtrlBuf = new byte[8];
        int ret = av.avSendIOCtrl(avClientId, 769, ioCtrlBuf, 8);
        if (ret < 0) {
            LogUtils.e(TAG, String.format("stop_ipcam_audio_stream failed[%d]", ret));
        }
    }

    /**
     * Pulls audio frames in a polling loop until stopped or the session ends, then reports
     * onAudioStopped.
     */
    class AudioReceiver implements Runnable {
        static final int HEADER_SIZE = 16;

        private int avIndex;
        private volatile boolean stopped = false;

        public AudioReceiver(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            LogUtils.e(TAG, String.format("[%s] Start",
                    Thread.currentThread().getName()));

            AVAPIs avIns = new AVAPIs();
            byte[] frameInfo = new byte[HEADER_SIZE];
            // One buffer is reused for every frame, so the array given to onAudioData is valid
            // only until that callback returns.
            byte[] data = new byte[audioBufferSize];

            while (!stopped) {
                int ret = avIns.avCheckAudioBuf(this.avIndex);
                if (ret < 0) {
                    LogUtils.e(TAG, String.format("[%s] avCheckAudioBuf() failed: %d",
                            Thread.currentThread().getName(), ret));
                    break;
                }

                if (ret < 3) { // less than 3 frames
                    try {
                        // Polls every 20 ms until at least 3 frames are buffered; an interrupt
                        // ends the receiver.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, e.getMessage());
                        break;
                    }
                    continue;
                }

                int[] frmNo = new int[1];

                // On success ret is the byte count of the frame, passed on as the data length.
                ret = avIns.avRecvAudioData(avIndex, data, audioBufferSize, frameInfo, HEADER_SIZE, frmNo);

                // The three session-ending codes end the loop, while other negative codes skip just
                // this frame.
                if (ret == -20015) {
                    LogUtils.e(TAG, String.format("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE",
                            Thread.currentThread().getName()));
                    break;
                } else if (ret == -20016) {
                    LogUtils.e(TAG, String.format("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT",
                            Thread.currentThread().getName()));
                    break;
                } else if (ret == -20010) {
                    LogUtils.e(TAG, String.format("[%s] Session cant be used anymore",
                            Thread.currentThread().getName()));
                    break;
                } else if (ret < 0) {
                    continue;
                }

                synchronized (frameLock) {
                    // memory barrier on the lock shared with the video thread
                }
                // The timestamp is read from the frame header starting at offset 12; if the
                // conversion throws, 0 is delivered instead.
                int timestamp = 0;
                try {
                    timestamp = TutkUtils.bytesToInt(TutkUtils.copyRange(frameInfo, 12, 15), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Audio is dropped until the video thread has seen its first I-frame, and also
                // once stop() has set the flag during this pass.
                if (firstFrameReceived && !stopped) {
                    try {
                        // Listener exceptions are printed and swallowed, so a throwing callback
                        // does not end the receiver.
                        if (getListener() != null)
                            getListener().onAudioData(timestamp, data, 0, ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sent on every exit from the loop, whether by stop(), an SDK error code or an
            // interrupt.
            try {
                if (getListener() != null)
                    getListener().onAudioStopped();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.e(TAG, String.format("[%s] Exit",
                    Thread.currentThread().getName()));
        }

        public void stop() {
            stopped = true;
        }
    }

    /**
     * Receives video frames and delivers them only from an I-frame onward, both after start and
     * after any lost or incomplete frame.
     */
    class VideoReceiver implements Runnable {
        static final int HEADER_SIZE = 16;

        private int avIndex;
        private volatile boolean stopped = false;
        /**
         * Set when a frame is lost or incomplete and cleared by the next I-frame; while set, video
         * frames are dropped.
         */
        private boolean waitingForIFrame = false;

        public VideoReceiver(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            LogUtils.e(TAG, String.format("[%s] Start",
                    Thread.currentThread().getName()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            AVAPIs avIns = new AVAPIs();
            byte[] frameInfo = new byte[HEADER_SIZE];
            byte[] data = new byte[videoBufferSize];
            // One-element arrays the SDK fills on each receive: outBufSize is passed on as the
            // data length, and outFrmInfoBufSize is checked before header byte 2 is read.
            int[] outBufSize = new int[1];
            int[] outFrmSize = new int[1];
            int[] outFrmInfoBufSize = new int[1];

            while (!stopped) {
                int[] pFrmNo = new int[1];
                int ret = avIns.avRecvFrameData2(avIndex, data, videoBufferSize,
                        outBufSize, outFrmSize, frameInfo, HEADER_SIZE, outFrmInfoBufSize, pFrmNo);
                // -20012 does not end the loop: the thread sleeps 5 ms and tries again, and only
                // an interrupt ends it.
                if (ret == -20012) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == -20014 || ret == -20013) {
                    LogUtils.e(TAG, ret == -20014
                            ? String.format(Locale.getDefault(), "lose frame number[%d]",
                            pFrmNo[0])
                            : String.format(Locale.getDefault(), "incomplete frame number[%d]",
                                    pFrmNo[0]));

                    try {
                        AvStreamListener l = getListener();
                        if (l != null) {
                            l.onFrameLost(pFrmNo[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    waitingForIFrame = true;

                    continue;
                } else if (ret == -20015) {
                    LogUtils.e(TAG, String.format("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName()));
                    break;
                } else if (ret == -20016) {
                    LogUtils.e(TAG, String.format("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT", Thread.currentThread().getName()));
                    break;
                } else if (ret == -20010) {
                    LogUtils.e(TAG, String.format("[%s] Session cant be used anymore", Thread.currentThread().getName()));
                    break;
                }
                boolean isIFrame = false;
                // The size check makes sure byte 2 was filled by this receive before it is read.
                if (outFrmInfoBufSize[0] >= 3) {
                    // frame flag 1 marks an I-frame
                    if (frameInfo[2] == 1) {
                        isIFrame = true;
                    }
                }
                int timestamp = 0;
                try {
                    timestamp = TutkUtils.bytesToInt(TutkUtils.copyRange(frameInfo, 12, 15), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!firstFrameReceived && isIFrame) {
                    synchronized (frameLock) {
                        // memory barrier on the lock shared with the audio thread
                    }
                    firstFrameReceived = true;
                    LogUtils.e(TAG, "recvedFirstIframe");
                }
                if (isIFrame) {
                    waitingForIFrame = false;
                }
                if (firstFrameReceived && !waitingForIFrame && !stopped) {
                    try {
                        if (getListener() != null)
                            getListener().onVideoData(isIFrame, timestamp, data, 0, outBufSize[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Fired on every exit from the loop, just as the audio receiver does.
            try {
                if (getListener() != null)
                    getListener().onVideoStopped();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.e(TAG, String.format("[%s] Exit",
                    Thread.currentThread().getName()));
        }

        public void stop() {
            stopped = true;
        }
    }
}
