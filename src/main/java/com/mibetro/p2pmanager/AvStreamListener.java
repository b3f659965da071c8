/*
 * Receives a stream's connection result, video and audio frames with timestamps, stream-stop
 * notices and lost-frame numbers.
 */
package com.mibetro.p2pmanager;

public interface AvStreamListener {
    void onConnectSuccess();

    void onStartFailed();

    void onVideoData(boolean isIFrame, int timestamp, byte[] data, int offset, int length);

    void onAudioData(int timestamp, byte[] data, int offset, int length);

    void onVideoStopped();

    void onAudioStopped();

    void onFrameLost(int frmno);
}
