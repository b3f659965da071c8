/*
 * Keeps a single app-wide recording state and, while that state is active, keeps running a
 * LocalIpConnectCommand on the main thread as a repeating poll. startRecording and resumePolling
 * switch to STATE_ACTIVE only after their command succeeds, and then they schedule MSG_POLL.
 * CardvPollHandler turns each such message into poll(), which schedules itself again 4 s after a
 * success or 2 s after a failure. stopRecording and reset drop any pending message and return to
 * STATE_IDLE. Each poll callback checks the state again before rescheduling, so a response that
 * arrives after stopping ends the loop. queryStatus and verifyStatus are one-shot checks that
 * report success as true and failure as false.
 */
package com.mibetro.calverel.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.calverel.interactor.hisicardvapi.QueryFlagOneCommand;
import com.mibetro.calverel.interactor.hisicardvapi.LocalIpConnectCommand;

import callback.ResultCallback;
import functions.Consumer;

public class CardvStateManager {

    /**
     * Created lazily; the first call to getInstance builds it with whatever context that call
     * passes.
     */
    private static CardvStateManager instance;

    /**
     * Held as the application context rather than the caller's context, because the singleton
     * lives longer than any single screen.
     */
    private final Context appContext ;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    /**
     * Only STATE_ACTIVE lets poll() run and lets callbacks reschedule; stopRecording and reset
     * both write STATE_IDLE.
     */
    private int state = STATE_IDLE;

    private static final int MSG_POLL = 1;
    /**
     * Bound to the main looper, so each MSG_POLL is handled, and each poll() is started, on the
     * main thread.
     */
    private Handler handler;

    public static CardvStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new CardvStateManager(context);
        }

        return instance;
    }

    private CardvStateManager(Context context) {
        this.appContext = context.getApplicationContext();
        handler = new CardvPollHandler(Looper.getMainLooper());
    }

    /**
     * Runs one poll round. It does nothing unless active, and it clears any queued MSG_POLL so
     * that at most one round is waiting in the queue. The command result then picks the delay
     * before the next round.
     */
    private void poll() {
        if (state != STATE_ACTIVE) {
            return;
        }
        handler.removeMessages(MSG_POLL);
        LocalIpConnectCommand command = new LocalIpConnectCommand(appContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // Checked again because stopRecording or reset may have run while the command was
                // in flight.
                if (state == STATE_ACTIVE) {
                    handler.sendEmptyMessageDelayed(MSG_POLL, 4000);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (state == STATE_ACTIVE) {
                    // Failures retry sooner, after 2 s instead of 4 s.
                    handler.sendEmptyMessageDelayed(MSG_POLL, 2000);
                }
            }
        });
        command.connectWithIp();
    }

    /**
     * Sends a QueryFlagOneCommand without acting on its outcome; in this class it is called only
     * after startRecording succeeds.
     */
    private void stopCardvService() {
        new QueryFlagOneCommand(appContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        }).send();
    }

    /**
     * One-shot check through connectLocal() that touches neither the state nor the poll loop. Any
     * exception thrown by the consumer is caught and printed, so it does not escape the command
     * callback.
     */
    public void queryStatus(Consumer<Boolean> resultCallback) {
        LocalIpConnectCommand command = new LocalIpConnectCommand(appContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (resultCallback != null) {
                    try {
                        resultCallback.accept(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (resultCallback != null) {
                    try {
                        resultCallback.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        command.connectLocal();
    }

    /**
     * Starts the active phase by first clearing any queued poll. Only when connectWithIp()
     * succeeds does it set STATE_ACTIVE, schedule the first poll 4 s later, report (true, 0) and
     * then run stopCardvService. On failure the state is left as it was and (false, errorCode) is
     * reported.
     */
    public void startRecording(functions.ResultCallback<Boolean, Integer> callback) {
        handler.removeMessages(MSG_POLL);
        // Start time used for the minimum 300 ms failure delay below.
        long startTime = System.currentTimeMillis();
        LocalIpConnectCommand command = new LocalIpConnectCommand(appContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                state = STATE_ACTIVE;
                handler.sendEmptyMessageDelayed(MSG_POLL, 4000);
                if (callback != null) {
                    try {
                        callback.onResult(true, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CardvStateManager.this.stopCardvService();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Time elapsed since the start. For example, a failure after 120 ms posts the
                // callback 180 ms later, while a failure after 450 ms posts it with no delay.
                long delay = System.currentTimeMillis() - startTime;
                // 失败回调至少延后到发起后 300ms
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onResult(false, errorCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, delay < 300 ? 300 - delay : 0);
            }
        });
        command.connectWithIp();
    }

    /**
     * Works like startRecording without the result callback or stopCardvService. It re-enters
     * STATE_ACTIVE and restarts polling only if connectWithIp() succeeds, and a failure changes
     * nothing.
     */
    public void resumePolling() {
        handler.removeMessages(MSG_POLL);
        LocalIpConnectCommand command = new LocalIpConnectCommand(appContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                state = STATE_ACTIVE;
                handler.sendEmptyMessageDelayed(MSG_POLL, 4000);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
        command.connectWithIp();
    }

    /**
     * Reports results the same way as queryStatus, but the outcome comes from the command's
     * disconnect() call.
     */
    public void verifyStatus(Consumer<Boolean> resultCallback) {
        LocalIpConnectCommand command = new LocalIpConnectCommand(appContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (resultCallback != null) {
                    try {
                        resultCallback.accept(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (resultCallback != null) {
                    try {
                        resultCallback.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        command.disconnect();
    }

    /**
     * Stops the loop and returns to idle. It returns false when the state was active, after also
     * issuing a connect() whose result is ignored, and true when it was already idle.
     */
    public boolean stopRecording() {
        handler.removeMessages(MSG_POLL);
        if (state == STATE_ACTIVE) {
            state = STATE_IDLE;
            LocalIpConnectCommand command = new LocalIpConnectCommand(appContext, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                }
            });
            command.connect();
            return false;
        }
        state = STATE_IDLE;
        return true;
    }

    /**
     * Drops the loop and the state without issuing any command, unlike stopRecording.
     */
    public void reset() {
        handler.removeMessages(MSG_POLL);
        state = STATE_IDLE;
    }

    /**
     * Non-static inner class so it can call the outer poll(); it acts only on MSG_POLL.
     */
    public class CardvPollHandler extends Handler {
        public CardvPollHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL) {
                poll();
            }
        }
    }
}
