package com.xiaomi.miot.core.config.model;

/**
 * The product table's entries.
 */
public class ProductModel {

    /** One product: its model string, product id and how its devices bind over Bluetooth. */
    public static class Product {
        public String model;
        public int pd_id;
        public int bt_bind_style;
    }
}
