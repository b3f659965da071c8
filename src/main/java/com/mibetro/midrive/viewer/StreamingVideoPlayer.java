/*
 * Abstract fragment contract for stream preview and playback that the host works with. Subclasses
 * implement loading, stopping, pausing, resuming, orientation and controller binding. The host and
 * IMediaController are attached through setters. Native log level, network cache, render measure
 * and low-delay decoding are empty no-op hooks that a subclass overrides only when it supports
 * them.
 */
package com.mibetro.midrive.viewer;

import com.mibetro.midrive.base.ui.BaseFragment;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

/**
 * 用于视频（异步）预览/回放的Fragment
 */
public abstract class StreamingVideoPlayer extends BaseFragment {

    /**
     * @return 界面焦点是否消耗掉了
     */
    public abstract boolean onBackPressed();

    /**
     * 显示默认预览
     */
    public abstract void showDefaultPreview();

    /**
     * 设置媒体地址
     * 
     * @param mediaUrl
     */
    public abstract void setMediaUrl(String mediaUrl);

    /**
     * 设置媒体默认比例
     */
    public abstract void setDefaultRatio(double defaultRatio);

    /**
     * 设置视频显示全/二分屏
     * 
     * @param isFullScreen
     */
    public abstract void setOrientation(boolean isFullScreen);

    /**
     * 播放
     */
    public abstract void load();

    /**
     * 重播
     */
    public abstract void reLoad();

    /**
     * 停止
     */
    public abstract void stop();

    /**
     * 暂停
     */
    public abstract void pauseVideo();

    /**
     * 开始播放
     */
    public abstract void resumeVideo();

    /**
     * 显示或隐藏控制条
     * 
     * @param isShow
     */
    public abstract void showController(boolean isShow);

    /**
     * 把MediaController和Fragment绑定起来.
     * 
     * @param mediaController
     */
    public abstract void setMediaController(IMediaController mediaController);

    /**
     * Host that receives player callbacks such as onPlayerPrepared and exitActivity.
     */
    public abstract void setVideoPalyerActivity(VideoPlayerHost videoPalyerActivity);

    public abstract void setOverTcp();

    /**
     * The default ignores the level.
     */
    public void setNativeLogLevel(int level) {
    }

    /**
     * The default ignores the value.
     */
    public void setNetCache(int cacheMs) {
    }

    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener){}

    public void codecLowDelay() {
    }

    /**
     * Abstract, so every subclass must say how it suppresses and shows its own loading indicator.
     */
    public abstract void disableLoading();

    public abstract void showLoading(boolean show);
}
