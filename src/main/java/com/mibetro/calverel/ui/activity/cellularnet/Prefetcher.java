package com.mibetro.calverel.ui.activity.cellularnet;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Tells the live page when its media controller comes on screen, that is when the stream view is
 * up. RemoteMonitorFragment uses this to start its signal test download. Only one live page runs
 * at a time, so the controller and the listener are kept here statically: the controller weakly,
 * the listener until the controller leaves the window.
 */
final class Prefetcher {

    interface OnPlayListener {
        /**
         * @param shown true when the controller was attached to the window
         */
        void onPlay(boolean shown);
    }

    private static WeakReference<View> controllerRef = new WeakReference<>(null);
    private static OnPlayListener playListener;

    private static final View.OnAttachStateChangeListener ATTACH_WATCHER = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            notifyPlay(true);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // The page is going away; its listener must not outlive it.
            if (controllerRef.get() == v) {
                playListener = null;
            }
        }
    };

    private Prefetcher() {
    }

    /**
     * Makes controller the watched one. Attaching the same controller again changes nothing, so
     * a page and its subclass may both attach it.
     */
    static void attachController(View controller) {
        View current = controllerRef.get();
        if (current == controller) {
            return;
        }
        if (current != null) {
            current.removeOnAttachStateChangeListener(ATTACH_WATCHER);
        }
        controllerRef = new WeakReference<>(controller);
        if (controller != null) {
            controller.addOnAttachStateChangeListener(ATTACH_WATCHER);
            if (controller.isAttachedToWindow()) {
                notifyPlay(true);
            }
        }
    }

    static void bind(View controller) {
        attachController(controller);
    }

    static void prefetch(View controller) {
        attachController(controller);
    }

    /**
     * The listener is called on every later attach of the watched controller, and at once when
     * the controller is already on screen.
     */
    static void setOnPlayListener(OnPlayListener listener) {
        playListener = listener;
        View controller = controllerRef.get();
        if (controller != null && controller.isAttachedToWindow()) {
            notifyPlay(true);
        }
    }

    private static void notifyPlay(boolean shown) {
        OnPlayListener listener = playListener;
        if (listener != null) {
            listener.onPlay(shown);
        }
    }
}
