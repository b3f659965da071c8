/*
 * Runs a queue of Toast2 popups on a Handler, so one toast is on screen at a time and the rest
 * wait in order. enqueue adds a toast and calls showNext, which posts MSG_SHOW for the queue head
 * if the head is not already shown. startShow displays it and posts MSG_HIDE after its duration;
 * startHide plays the hide animation and, when it ends, removes the head and posts MSG_NEXT. The
 * head stays in the queue while on screen, so later enqueues see it shown and only wait.
 */
package com.mibetro.midrive.base.ui.toast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public class ToastManager extends Handler {
    private final static int MSG_SHOW = 0x123;
    private final static int MSG_HIDE = 0x456;
    private final static int MSG_NEXT = 0x789;

    private static ToastManager instance;

    private final Queue<Toast2> queue;

    private ToastManager() {
        // The no-argument Handler constructor binds to the looper of the thread that first calls
        // getInstance, so all message handling runs on that thread.
        super();

        queue = new LinkedList<>();
    }

    public synchronized static ToastManager getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new ToastManager();

        return instance;
    }

    private void startHide(final Toast2 toast) {
        AnimatorSet set = toast.getHideAnimator();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toast.getContainer().removeView(toast.getView());

                // This runs after the view is removed and before onHidden, so the head polled here
                // is the toast that just hid, and a toast that onHidden enqueues, and showNext, see
                // the following one.
                queue.poll();

                final Toast2.ToastListener listener = toast.getListener();
                if (listener != null) {
                    listener.onHidden(toast);
                }

                sendEmptyMessage(MSG_NEXT);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    private void startShow(Toast2 toast) {
        // Guards against a second MSG_SHOW for the same head, which showNext posts again if
        // another enqueue arrives before the first MSG_SHOW is handled.
        if (toast.isShown()) {
            return;
        }

        toast.getContainer().removeAllViews();
        toast.getContainer().addView(toast.getView());

        toast.getShowAnimator().start();

        // onShown fires as soon as the show animation starts, not when it ends.
        final Toast2.ToastListener listener = toast.getListener();
        if (listener != null) {
            listener.onShown(toast);
        }

        Message msg = Message.obtain();
        msg.what = MSG_HIDE;
        msg.obj = toast;
        // The hide is timed from the start of the show animation, so an 1800 ms toast stays about
        // 1500 ms after its 300 ms entrance.
        sendMessageDelayed(msg, toast.getDuration());
    }

    public void enqueue(Toast2 toast) {
        queue.offer(toast);

        showNext();
    }

    public void showNext() {
        if (queue.isEmpty()) {
            return;
        }

        final Toast2 toast = queue.peek();

        if (toast != null && !toast.isShown()) {
            Message msg = Message.obtain();
            msg.what = MSG_SHOW;
            msg.obj = toast;
            sendMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        final Toast2 toast = (Toast2) msg.obj;
        switch (msg.what) {
            case MSG_SHOW:
                startShow(toast);
                break;
            case MSG_HIDE:
                startHide(toast);
                break;
            case MSG_NEXT:
                showNext();
                break;
            default:
                break;
        }
    }
}
