/*
 * Opens the in-app web view for an app-scheme link, taking the target address from its url query
 * value.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.browser.WebViewActivity;

public class WebSchemaHandler extends SchemeHandlerBase {

    public WebSchemaHandler(String scheme) {
        super(scheme);
    }

    @Override
    protected void process(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        // A link with no url value, or an empty one, does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent webIntent = new Intent(context, WebViewActivity.class);
        webIntent.putExtra("url", url);
        context.startActivity(webIntent);
    }
}
