/*
 * Hosts the cloud gallery list in one fragment container and is reachable through the route path
 * declared on it.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

@Route(path = "/app_second/cloudGallery", extras = 1)
public class CloudGalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fragment_container);
        // The existing fragment is looked up first, and a new list fragment is shown only when
        // none is found.
        CloudGalleryListFragment2 fragment = findFragment(CloudGalleryListFragment2.class);
        if (fragment == null) {
            showFragment(R.id.fl_container, CloudGalleryListFragment2.newInstance());
        }
    }
}
