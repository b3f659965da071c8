/*
 * Process-wide store of product records keyed by model, created once by init and fetched with get.
 * Construction seeds one built-in product. Lookups by product id scan every record, while a lookup
 * by model reads the map directly.
 */
package com.xiaomi.miot.core.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.config.model.ProductModel;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    private static ConfigManager sInstance;
    private Map<String, ProductModel.Product> mProductMap = new HashMap<>();

    /**
     * A second init throws instead of replacing the instance, so init must run exactly once before
     * any get.
     */
    public static synchronized void init(@NonNull Context context) {
        if (null != sInstance) {
            throw new IllegalStateException("bridge singleton instance already exists");
        }
        sInstance = new ConfigManager(context);
    }

    /**
     * Both methods synchronise on the class, so get sees the instance that init set on any thread.
     */
    public static synchronized ConfigManager get() {
        if (null != sInstance) {
            return sInstance;
        } else {
            throw new IllegalStateException("bridge has not initialized");
        }
    }

    private ConfigManager(Context context) {
        initReservedProducts();
    }

    private void loadProductsFromAsset(Context context) {
    }

    private void initReservedProducts() {
        ProductModel.Product model = new ProductModel.Product();
        model.model = "midr.watch.ds";
        model.pd_id = 1289;
        model.bt_bind_style = 0;
        mProductMap.put("midr.watch.ds", model);
    }

    public String getModelByProductId(int productId) {
        // Zero or negative ids skip the scan and return null, as does an id with no record.
        if (productId > 0) {
            for (ProductModel.Product p : mProductMap.values()) {
                if (productId == p.pd_id) {
                    return p.model;
                }
            }
        }
        return null;
    }

    public ProductModel.Product getProductByProductId(int productId) {
        if (productId > 0) {
            for (ProductModel.Product p : mProductMap.values()) {
                if (productId == p.pd_id) {
                    return p;
                }
            }
        }
        return null;
    }

    public ProductModel.Product getProductByModel(String model) {
        // Returns null for any model that has no record, such as anything but the reserved one.
        return mProductMap.get(model);
    }
}
