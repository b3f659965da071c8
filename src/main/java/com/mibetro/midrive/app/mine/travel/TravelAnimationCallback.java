/*
 * Keeps the trip-replay screen in step with the map camera's playback. On start it turns the
 * compass on, hides the replay button and details panel, and shows the animation overlay. On each
 * progress tick it writes the mileage. On completion it reverses those view changes. Each callback
 * first checks that the fragment and its view lifecycle are still alive, because it writes
 * straight into the fragment's package-visible views.
 */
package com.mibetro.midrive.app.mine.travel;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.base.utils.LogUtils;

import listener.CameraListener;

import java.util.Locale;

class TravelAnimationCallback implements CameraListener {
    final TravelAnimationFragment fragment;

    TravelAnimationCallback(TravelAnimationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        // Returns early once the fragment reports itself invalid or its view lifecycle is
        // DESTROYED, so no view field is touched after the view is torn down.
        if (fragment.isInValid() || fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        LogUtils.logInfo(TravelAnimationFragment.getLogTag() + "888", "onStart: ");
        fragment.mapFragment.setCompassEnabled(true);
        fragment.replayButton.setVisibility(View.GONE);
        fragment.detailsLayout.setVisibility(View.GONE);
        fragment.animationGroup.setVisibility(View.VISIBLE);
        // The exit text shows only in replay-only mode.
        fragment.exitText.setVisibility(fragment.justPlay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgress(double mileage, float aFloat) {
        if (fragment.isInValid() || fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        // Two decimals with an English locale, so the separator is always a period; for example,
        // 3.456 shows as 3.46.
        fragment.changeKmText.setText(String.format(Locale.ENGLISH, "%.2f", mileage));
    }

    @Override
    public void onComplete() {
        if (fragment.isInValid() || fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        LogUtils.logInfo(TravelAnimationFragment.getLogTag() + "888", "onEnd: ");
        fragment.mapFragment.setCompassEnabled(false);
        fragment.replayButton.setVisibility(View.VISIBLE);
        fragment.detailsLayout.setVisibility(View.VISIBLE);
        fragment.animationGroup.setVisibility(View.GONE);
    }
}
