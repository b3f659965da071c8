/*
 * Opens the feed detail screen for app-scheme links whose path is exactly /feed, using the link's
 * id query value.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

public class CommunitySchemaHandler extends SchemeHandlerBase {

    public CommunitySchemaHandler(String scheme) {
        super(scheme);
    }

    @Override
    public boolean accepts(Uri uri) {
        String path = "";
        if (uri != null) {
            path = uri.getPath();
        }
        LogUtils.e("CommunitySchemaHandler ", "  " + path + "  " + super.accepts(uri));
        // Requires the base scheme match plus an exact /feed path, so /feed/ or /feed/1 are
        // rejected; a null or empty path stops before equals runs.
        return super.accepts(uri) && !TextUtils.isEmpty(path) && path.equals("/feed");
    }

    @Override
    protected void process(Context context, Uri uri) {
        LogUtils.e("CommunitySchemaHandler ", " doProcess " + uri.toString());
        String id = uri.getQueryParameter("id");
        // For example ?id=42 yields feed_id "42"; with no id the link is dropped silently.
        if (id == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("feed_id", id);
        bundle.putBoolean("can_delete", true);
        bundle.putLong("feed_video_play_pos", 0);
        RouteNavigator.navigateToWithContext("/app_second/feed/detail", context, bundle);
    }
}
