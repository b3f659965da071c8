package com.mibetro.midrive.download.file;

import java.io.File;
import java.io.IOException;

/**
 * Decides which cached files to delete. touch is called each time a file in directory is used.
 */
public interface EvictionPolicy {

    void touch(File directory, File file) throws IOException;
}
