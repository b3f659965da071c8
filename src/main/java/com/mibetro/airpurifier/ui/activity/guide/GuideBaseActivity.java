/*
 * Base screen for the add-device guide. It carries a plugin name from intent to intent and across
 * recreation. onCreate reads the name from saved state or the intent and throws if it is empty,
 * and createIntent passes it on to the next guide screen.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.LogUtils;

public class GuideBaseActivity extends BaseProjectActivity {
    public static final String EXTRA_PLUGIN = "plugin";
    private String plugin;

    /**
     * Every guide screen started through this method gets the current plugin, which its own
     * onCreate requires.
     */
    public Intent createIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
        } else {
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
        }
        // A missing or empty plugin throws IllegalArgumentException, so subclasses can assume
        // getPlugin is non-empty after super.onCreate.
        if (TextUtils.isEmpty(plugin)) {
            LogUtils.d(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PLUGIN, plugin);
    }

    public String getPlugin() {
        return plugin;
    }
}
