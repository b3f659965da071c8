package com.mibetro.calverel.ui.view.glide;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide shortcuts for the guide pages' local pictures and animations.
 */
public class GlideImageLoader {

    private GlideImageLoader() {
    }

    /** Loads a drawable into the view, tied to the fragment's lifecycle. */
    public static void loadImage(Fragment fragment, @DrawableRes int resId, ImageView view) {
        Glide.with(fragment).load(resId).into(view);
    }

    /** Plays a GIF resource in the view; the decoded frames are kept in the disk cache. */
    public static void loadGif(Context context, @RawRes int resId, ImageView view) {
        Glide.with(context).asGif().load(resId).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(view);
    }
}
