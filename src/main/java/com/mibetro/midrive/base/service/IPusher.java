/*
 * Abstract contract for a push service. It covers a device token, enable and disable with a
 * four-value callback, and alias and tag management in which every operation reports its result
 * through a callback instead of a return value. No state or behavior is defined here.
 */
package com.mibetro.midrive.base.service;

import java.util.Hashtable;
import java.util.List;

import functions.Consumer;
import functions.QuadCallback;
import functions.ResultCallback;

/**
 * Weighted tags are passed as a Hashtable, which accepts no null keys or values. Deleting weighted
 * tags takes only the names, and getWeightedTags returns the names with their weights.
 */
public abstract class IPusher {
    /**
    * Get device token
     */
    public abstract String getDeviceToken();
    /**
     * 启用
     */
    public abstract void enable(QuadCallback<Boolean, String, String, Boolean> callback);
    /**
     * 停用
     */
    public abstract void disable(QuadCallback<Boolean, String, String, Boolean> callback);

    /**
     * 绑定别名
     */
    public abstract void setAlias(String aliasType, String alias, ResultCallback<Boolean, String> callback);

    /**
     * 添加别名
     */
    public abstract void addAlias(String aliasType, String alias, ResultCallback<Boolean, String> callback);

    /**
     * 解绑别名
     */
    public abstract void deleteAlias(String aliasType, String alias, ResultCallback<Boolean, String> callback);

    /**
     * 绑定tag
     */
    public abstract void addTags(Consumer<Boolean> callback, String... tags);

    /**
     * 绑定带权tag
     */
    public abstract void addWeightedTags(Consumer<Boolean> callback, Hashtable<String, Integer> tags);

    /**
     * 解绑tag
     */
    public abstract void deleteTags(Consumer<Boolean> callback, String... tags);

    /**
     * 解绑带权tag
     */
    public abstract void deleteWeightedTags(Consumer<Boolean> callback, String... tags);

    /**
     * 获取tag
     */
    public abstract void getTags(ResultCallback<Boolean, List<String>> callback);

    /**
     * 获取带权tag
     */
    public abstract void getWeightedTags(ResultCallback<Boolean, Hashtable<String, Integer>> callback);
}
