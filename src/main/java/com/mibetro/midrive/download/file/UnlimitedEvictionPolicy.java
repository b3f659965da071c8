package com.mibetro.midrive.download.file;

import java.io.File;
import java.io.IOException;

/**
 * Never deletes anything; only records the use time.
 */
public class UnlimitedEvictionPolicy implements EvictionPolicy {

    @Override
    public void touch(File directory, File file) throws IOException {
        LruEvictionPolicy.setLastModifiedNow(file);
    }
}
