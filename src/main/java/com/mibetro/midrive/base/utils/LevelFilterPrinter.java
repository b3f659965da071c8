package com.mibetro.midrive.base.utils;

public class LevelFilterPrinter extends com.elvishew.xlog.printer.a_2 {

    private int minLevel;

    public LevelFilterPrinter(int level) {
        this.minLevel = level;
    }

    @Override
    public void a(int logLevel, String tag, String msg) {
        // Levels below minLevel are dropped. Equal or higher levels reach the parent printer.
        if (logLevel < minLevel) {
            return;
        }
        super.a(logLevel, tag, msg);

    }
}
