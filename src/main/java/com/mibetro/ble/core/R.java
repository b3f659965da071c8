package com.mibetro.ble.core;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820747;

        private string() {
        }
    }
}
