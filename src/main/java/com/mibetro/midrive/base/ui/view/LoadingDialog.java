/*
 * Loading dialog centered on screen that ignores outside touches and plays an animated GIF, loaded
 * with Glide, in its image view.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class LoadingDialog extends BaseDialog {

    private ImageView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);
    }


    @Override
    public int getLayoutId() {
        return R.layout.base_bear_loading_dialog;
    }

    @Override
    public void setupWindow(Window window) {
        // setupWindow runs after BaseDialog's onCreate has set the stored gravity, so this centers
        // the dialog instead.
        getWindow().setGravity(Gravity.CENTER);
        loadingView = window.findViewById(R.id.ivLoading);
        setCanceledOnTouchOutside(false);
        // loadingView must be looked up before the load starts, since the Glide callback draws
        // into it.
        loadLoadingGif();
    }

    private void loadLoadingGif(){
        Glide.with(getContext()).asGif().load(R.mipmap.bear_loading)
                .into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        // A drawable handed to a custom target is only set on the view, so start
                        // is needed to begin the animation.
                        loadingView.setImageDrawable(resource);
                        resource.start();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

}
