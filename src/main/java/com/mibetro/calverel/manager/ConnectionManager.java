/*
 * Runs a connection state machine for a device link, using a main-looper Handler whose delayed
 * messages re-invoke connect, retry and poll. With poll set, connect leads into a heartbeat cycle:
 * the first poll comes after 15 s and later ones every 5 s. Without it, connect leads into a retry
 * cycle that checks every 10 s. Either way, failures lead to repeated reconnect attempts.
 * connectTimed is a single check that reports through a callback. retryCount is shared by the
 * retry and poll cycles, and each request method clears pending timer messages first, so a new
 * request replaces whatever was scheduled. endSession and reset return to STATE_IDLE, which makes
 * poll stop.
 */
package com.mibetro.calverel.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.calverel.interactor.cardvapi.BooleanCommandRequest;
import com.mibetro.calverel.interactor.cardvapi.HeartBeatInteractor;
import com.mibetro.calverel.interactor.cardvapi.NoArgEqualsOkCommand;
import com.mibetro.calverel.interactor.cardvapi.SimpleCommandInteractor;

import java.lang.ref.WeakReference;

import functions.Consumer;
import callback.ResultCallback;

public class ConnectionManager {

    /**
     * STATE_UNKNOWN and STATE_CHECKING are set only by connectTimed; poll() proceeds in any state
     * but STATE_IDLE, while retry() proceeds only in STATE_ONLINE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ONLINE = 1;
    public static final int STATE_OFFLINE = 2;
    public static final int STATE_UNKNOWN = 3;
    public static final int STATE_CHECKING = 4;

    /**
     * Message codes handled by ConnectionHandler; cancelMessages removes all four.
     */
    private static final int MSG_RETRY = 1;
    private static final int MSG_CONNECT = 2;
    private static final int MSG_POLL = 3;
    private static final int MSG_CONNECT_DELAYED = 4;

    /**
     * Application context used for every request; contextRef holds the latest caller context and
     * is read only by poll.
     */
    private Context context;
    private WeakReference<Context> contextRef;

    private Handler handler;
    /**
     * Counts consecutive failed or false checks for both poll and retry; a successful check resets
     * it to 0.
     */
    private int retryCount;

    private static ConnectionManager sInstance;

    private int state = STATE_IDLE;

    private ConnectionManager(Context context) {
        this.context = context.getApplicationContext();
        // The main looper means handleMessage, and so every scheduled connect, retry and poll,
        // runs on the UI thread.
        handler = new ConnectionHandler(Looper.getMainLooper());
    }

    /**
     * Not synchronized, unlike CalveRelManager.getInstance.
     */
    public static ConnectionManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ConnectionManager(context);
        }

        // Each call refreshes contextRef with the caller's context, even when the instance already
        // exists.
        sInstance.setContext(context);

        return sInstance;
    }

    private void poll() {
        // Only a state other than STATE_IDLE keeps the heartbeat going, so reset and endSession
        // end it here.
        if (state == STATE_IDLE) {
            return;
        }

        cancelMessages();

        new HeartBeatInteractor(this.context, contextRef.get(), new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                // With retryCount starting at 0, failures 1 through 4 reschedule after 7.5 s; the
                // fifth sees 4 > 3 and stops polling without changing state.
                if (retryCount > 3) {
                    return;
                }
                retryCount++;
                handler.sendEmptyMessageDelayed(MSG_POLL, 7500);
            }

            @Override
            public void onResponse(Boolean result) {
                // A false heartbeat counts toward the same limit as a failure, but the next poll
                // comes after 5 s instead of 7.5 s.
                if (result) {
                    retryCount = 0;
                } else {
                    if (retryCount > 3) {
                        return;
                    }
                    retryCount++;
                }
                handler.sendEmptyMessageDelayed(MSG_POLL, 5000);
            }
        }).requestOn();
    }

    /**
     * The poll flag selects the cycle. True leads to MSG_POLL after 15 s when online, or
     * MSG_CONNECT_DELAYED after 7.5 s when not. False leads to MSG_RETRY after 10 s or MSG_CONNECT
     * after 5 s. The consumer, if any, gets the result after scheduling, and its exceptions are
     * printed and swallowed.
     */
    public void connect(final Consumer<Boolean> consumer, final boolean poll) {
        cancelMessages();
        new SimpleCommandInteractor(this.context, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                // A failed request marks the link offline and keeps reconnecting with the same
                // poll flag.
                state = STATE_OFFLINE;
                if (poll) {
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_DELAYED, 7500);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_CONNECT, 5000);
                }

                if (null != consumer) {
                    try {
                        consumer.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Boolean result) {
                if (poll) {
                    if (result) {
                        state = STATE_ONLINE;
                        handler.sendEmptyMessageDelayed(MSG_POLL, 15000);
                    } else {
                        state = STATE_OFFLINE;
                        handler.sendEmptyMessageDelayed(MSG_CONNECT_DELAYED, 7500);
                    }
                } else {
                    if (result) {
                        state = STATE_ONLINE;
                        handler.sendEmptyMessageDelayed(MSG_RETRY, 10000);
                    } else {
                        state = STATE_OFFLINE;
                        handler.sendEmptyMessageDelayed(MSG_CONNECT, 5000);
                    }
                }

                if (null != consumer) {
                    try {
                        consumer.accept(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).request();
    }

    public void connectTimed(final functions.ResultCallback<Boolean, Integer> callback, final boolean poll) {
        cancelMessages();
        // The start time lets onFailure hold back the failure report until at least 300 ms have
        // passed.
        final long start = System.currentTimeMillis();
        new NoArgEqualsOkCommand(this.context, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(final int code, String message) {
                // A failure sets STATE_CHECKING and schedules no reconnect; only the callback is
                // posted.
                state = STATE_CHECKING;
                // Example: a failure after 120 ms posts the callback 180 ms later; a failure after
                // 450 ms posts it with no delay.
                long delay = System.currentTimeMillis() - start;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            try {
                                callback.onResult(false, code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // report the failure no sooner than 300 ms after the request started
                handler.postDelayed(runnable, delay < 300 ? 300 - delay : 0);
            }

            @Override
            public void onResponse(Boolean result) {
                // Success is reported at once with code 0 and no minimum delay. It leaves
                // STATE_UNKNOWN rather than STATE_ONLINE, so retry() does nothing afterwards.
                state = STATE_UNKNOWN;

                if (poll) {
                    handler.sendEmptyMessageDelayed(MSG_POLL, 15000);
                }

                if (null != callback) {
                    try {
                        callback.onResult(true, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).send();
    }

    /**
     * Outside STATE_ONLINE this returns at once and the retry cycle stays stopped.
     */
    public void retry() {
        if (state != STATE_ONLINE) {
            return;
        }
        cancelMessages();
        new BooleanCommandRequest(this.context, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                // Failures 1 to 3 reschedule in 10 s. The fourth in a row, with retryCount already
                // at 3, switches to offline and to the 5 s reconnect cycle.
                if (retryCount > 2) {
                    state = STATE_OFFLINE;
                    handler.sendEmptyMessageDelayed(MSG_CONNECT, 5000);
                    return;
                }
                retryCount++;
                handler.sendEmptyMessageDelayed(MSG_RETRY, 10000);
            }

            @Override
            public void onResponse(Boolean result) {
                if (result) {
                    retryCount = 0;
                } else {
                    if (retryCount > 2) {
                        state = STATE_OFFLINE;
                        handler.sendEmptyMessageDelayed(MSG_CONNECT, 5000);
                        return;
                    }
                    retryCount++;
                }
                handler.sendEmptyMessageDelayed(MSG_RETRY, 10000);
            }
        }).sendRequest();
    }

    /**
     * Returns false when the session was online and a closing command was sent, and true when
     * nothing needed sending. Messages are cleared and the state becomes idle either way; the
     * command's outcome is ignored.
     */
    public boolean endSession() {
        cancelMessages();
        if (state == STATE_ONLINE) {
            state = STATE_IDLE;
            new NoArgEqualsOkCommand(this.context, new ResultCallback<Boolean>() {
                @Override
                public void onFailure(int code, String message) {

                }

                @Override
                public void onResponse(Boolean result) {

                }
            }).send();
            return false;
        }
        state = STATE_IDLE;
        return true;
    }

    /**
     * removeMessages by code does not touch the runnables posted by connectTimed.
     */
    public void cancelMessages() {
        handler.removeMessages(MSG_POLL);
        handler.removeMessages(MSG_RETRY);
        handler.removeMessages(MSG_CONNECT);
        handler.removeMessages(MSG_CONNECT_DELAYED);
    }

    /**
     * Like endSession, but sends nothing and reports nothing.
     */
    public void reset() {
        cancelMessages();
        state = STATE_IDLE;
    }

    private void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Inner, non-static class, so each message calls back into this manager's methods.
     */
    public class ConnectionHandler extends Handler {

        public ConnectionHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown message codes are ignored.
            switch (msg.what) {
                case MSG_CONNECT:
                    connect(null, false);
                    break;
                case MSG_RETRY:
                    retry();
                    break;
                case MSG_CONNECT_DELAYED:
                    connect(null, true);
                    break;
                case MSG_POLL:
                    poll();
                    break;
            }
        }
    }
}
