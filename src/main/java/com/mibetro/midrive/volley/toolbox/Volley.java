package com.mibetro.midrive.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import java.io.File;

/**
 * Builds Volley request queues over a given HttpStack, with a disk cache named after the queue
 * and the app's {@link BasicNetwork}. The queue is returned unstarted: callers call start().
 */
public class Volley {

    /** Volley's own defaults: four network threads and a "volley" cache directory. */
    private static final int DEFAULT_THREAD_POOL_SIZE = 4;
    private static final String DEFAULT_CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        return newRequestQueue(context, stack, DEFAULT_THREAD_POOL_SIZE, DEFAULT_CACHE_DIR);
    }

    /**
     * @param threadPoolSize number of network dispatcher threads
     * @param name           cache directory under the app's cache dir, so queues keep separate caches
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int threadPoolSize, String name) {
        File cacheDir = new File(context.getCacheDir(), name);
        return new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack), threadPoolSize);
    }
}
