/*
 * Circular image view that shows a user avatar loaded from a URL.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.ImageLoader2;

public class AvatarView extends CircleImageView {
    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hands the URL to ImageLoader2 with the default avatar image as placeholder.
     */
    public void setAvatar(String avatarUrl) {
        ImageLoader2.loadUrlWithPlaceholder(this, avatarUrl, R.mipmap.ic_avatar_default);
    }
}
