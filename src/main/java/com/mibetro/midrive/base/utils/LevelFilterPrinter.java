/*
 * An Android log printer that drops any message below the minimum level given to the constructor
 * and passes the rest to the parent printer.
 */
package com.mibetro.midrive.base.utils;

public class LevelFilterPrinter extends com.elvishew.xlog.printer.AndroidPrinter {

    private int minLevel;

    public LevelFilterPrinter(int level) {
        this.minLevel = level;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        if (logLevel < minLevel) {
            return;
        }
        super.println(logLevel, tag, msg);

    }
}
