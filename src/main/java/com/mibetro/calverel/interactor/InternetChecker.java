/*
 * Checks internet reachability by sending a HEAD request to one randomly chosen entry of
 * probeHosts on an AsyncTask background thread, then reporting to a CheckCallback on the main
 * thread. start() creates and runs a new task each time, and stop() cancels the latest one. The
 * connect and read timeouts grow with a static counter shared by every instance, so back-to-back
 * checks wait longer before the timeout cycles back.
 */
package com.mibetro.calverel.interactor;

import android.os.AsyncTask;

import com.mibetro.midrive.base.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class InternetChecker {

    public static String[] probeHosts = new String[] {
            "http://wwww.baidu.com",
            "http://www.sina.com.cn",
            "http://www.qq.com/",
    };

    /**
     * Goes 1, 2, 3, 4 and then back to 1 across checks, which gives timeouts of 300, 600, 900 and
     * 1200 ms.
     */
    private static int attemptCount = 0;
    private CheckCallback callback;
    private CheckTask checkTask;

    public InternetChecker() {
    }

    /**
     * Time from the start of doInBackground to the result, written on the background thread and
     * passed to onFailure.
     */
    private long elapsedMillis;

    public void start(CheckCallback callback) {
        checkTask = new CheckTask();
        checkTask.execute();
        this.callback = callback;
    }

    public void stop() {
        // A cancelled AsyncTask skips onPostExecute, so no callback runs after stop().
        checkTask.cancel(true);
    }

    public interface CheckCallback {
        void onSuccess();
        void onFailure(long elapsedMillis);
    }

    public class CheckTask extends AsyncTask<String, Long, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            long startAt = System.currentTimeMillis();
            Random random = new Random();
            String url = probeHosts[random.nextInt(probeHosts.length)];
            LogUtils.debug("ApiInternetCheck:" + url);
            try {
                URL testUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) testUrl.openConnection();
                if (attemptCount > 3) {
                    attemptCount = 0;
                }
                attemptCount++;
                connection.setConnectTimeout(300 * attemptCount);
                connection.setReadTimeout(300 * attemptCount);
                connection.setRequestMethod("HEAD");
                connection.setUseCaches(false);
                connection.connect();
                // getResponseCode sends the request and waits for the reply, and any status code
                // counts as reachable; only a thrown IOException leads to false.
                LogUtils.debug("ApiInternetCheck:" + connection.getResponseCode());
                elapsedMillis = (System.currentTimeMillis() - startAt);
                return true;
            } catch (MalformedURLException e) {
                LogUtils.error("ApiInternetCheck error:", e);
            } catch (IOException e) {
                LogUtils.error("ApiInternetCheck error:", e);
            }
            LogUtils.debug("ApiInternetCheck fail");
            elapsedMillis = (System.currentTimeMillis() - startAt);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onFailure(elapsedMillis);
                }
            }
        }
    }
}
