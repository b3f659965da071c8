/*
 * Shows a drawable in an ImageView or hides it. A positive resource id makes the view visible and
 * enabled with that image. Zero or a negative id makes it invisible and disabled, so it keeps its
 * layout space. setIconRes before bindImage only stores the id; after binding, it updates the view
 * at once.
 */
package com.mibetro.midrive.base.ui.helper;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public class IconImageBinder {
    private int iconRes;

    private ImageView imageView;

    public IconImageBinder(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public void bindImage(ImageView imageView) {
        this.imageView = imageView;
        if (iconRes > 0) {
            this.imageView.setEnabled(true);
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImageResource(iconRes);
        } else {
            this.imageView.setEnabled(false);
            this.imageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        if (this.imageView != null) {
            if (this.iconRes > 0) {
                this.imageView.setEnabled(true);
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(this.iconRes);
            } else {
                this.imageView.setEnabled(false);
                this.imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
