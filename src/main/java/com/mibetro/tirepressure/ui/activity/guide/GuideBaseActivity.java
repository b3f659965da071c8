/*
 * Base for the guide screens. It reads the plugin name and category from the saved state or the
 * intent, refuses to start with an empty plugin, and copies both into the intents for the next
 * screens, so every screen in the flow shares them.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.LogUtils;

public class GuideBaseActivity extends BaseProjectActivity {

    public static final String EXTRA_PLUGIN = "plugin";
    public static final String EXTRA_CATEGORY = "category";

    private String plugin;
    /**
     * Stays -1 when no category was passed.
     */
    private Integer category = -1;

    public Intent newIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    /**
     * Switches to another plugin but keeps the current category.
     */
    public Intent newIntentForPlugin(Class<?> cls, String plugin) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
            category = savedInstanceState.getInt(EXTRA_CATEGORY);
        } else {
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
            category = getIntent().getIntExtra(EXTRA_CATEGORY, -1);
        }
        // Null or empty plugins throw during creation, so a subclass can rely on getPlugin
        // returning a non-empty value after super.onCreate.
        if (TextUtils.isEmpty(plugin)) {
            LogUtils.d(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PLUGIN, plugin);
        outState.putInt(EXTRA_CATEGORY, category);
    }

    public int getCategory() {
        return category;
    }

    public String getPlugin() {
        return plugin;
    }
}
