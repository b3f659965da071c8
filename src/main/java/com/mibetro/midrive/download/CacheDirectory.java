package com.mibetro.midrive.download;

import com.mibetro.midrive.download.file.EvictionPolicy;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;

/**
 * Groups the directory, the url-to-file-name mapping and the eviction policy that all downloads of
 * one manager share.
 */
class CacheDirectory {

    public final File directory;
    public final FileNameGenerator nameGenerator;
    public final EvictionPolicy evictionPolicy;

    /**
     * 创建信息。
     *
     * @param directory      缓存文件的目录。
     * @param nameGenerator  缓存文件名生成器。
     * @param evictionPolicy 逐出策略。
     */
    CacheDirectory(File directory, FileNameGenerator nameGenerator, EvictionPolicy evictionPolicy) {
        this.directory = directory;
        this.nameGenerator = nameGenerator;
        this.evictionPolicy = evictionPolicy;
    }

    /**
     * 从 url 获取缓存文件。
     *
     * @param url 远程文件的url。
     * @return 缓存文件。
     */
    File getCacheFile(String url) {
        // The file is always inside directory, so two urls with the same generated name share one
        // file.
        String fileName = nameGenerator.generate(url);
        return new File(directory, fileName);
    }

}
