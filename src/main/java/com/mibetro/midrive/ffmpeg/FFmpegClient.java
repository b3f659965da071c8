/*
 * Runs ffmpeg commands and media probes in FFmpegCMDService by binding to the service once per
 * call. exec and probe each create a task that binds with BIND_AUTO_CREATE. When the connection
 * arrives, the task calls the service's AIDL interface and passes a callback stub. Each callback
 * posts the listener call onto the main looper and then unbinds, so a task lives from bind until
 * its result or failure. Tasks are independent objects, each with its own connection, and a null
 * listener is allowed.
 */
package com.mibetro.midrive.ffmpeg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.mibetro.midrive.remote.ExecCallback;
import com.mibetro.midrive.remote.FFmpegCMDParam;
import com.mibetro.midrive.remote.FFmpegCMDService;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.IFFmpegCMDService;
import com.mibetro.midrive.remote.ProbeCallback;

public class FFmpegClient {

    /**
     * Returns at once and results arrive later on the main thread. args reaches the service as the
     * full ffmpeg argument array. The listener ends with onSuccess or onFailure, and onProgress
     * values lie between 0 and 100.
     */
    public static void exec(Context context, String[] args, final ExecListener listener) {
        ExecTask task = new ExecTask(context, args, listener);
        task.start();

    }

    /**
     * The listener gets onInfo with the parsed info. It gets null when the call to the service
     * threw, or when the service saw no usable Duration line for path.
     */
    public static void probe(Context context, final String path, final ProbeListener listener) {
        ProbeTask task = new ProbeTask(context, path, listener);
        task.start();
    }

    public interface ExecListener {
        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }

    public interface ProbeListener {
        void onInfo(FFmpegVideoInfo info);
    }

    private abstract static class ServiceTask {

        /**
         * Guards against a second onServiceConnected on the same connection, which the system
         * delivers after a reconnect; only the first delivery runs the task.
         */
        private boolean firstBind = true;

        /**
         * The application context keeps the binding from holding on to the caller's Activity or
         * another short-lived context.
         */
        private Context appContext;

        /**
         * Bound to the main looper, so listener methods run on the main thread whatever thread the
         * service uses for its callbacks.
         */
        private Handler handler;

        ServiceTask(Context context) {
            this.handler = new Handler(Looper.getMainLooper());
            appContext = context.getApplicationContext();
        }

        void runOnMain(Runnable r) {
            handler.post(r);
        }

        /**
         * Binding is asynchronous and the work starts in onServiceConnected. BIND_AUTO_CREATE
         * starts the service if it is not running.
         */
        public void start() {
            appContext.bindService(new Intent(appContext, FFmpegCMDService.class), connection, Context
                    .BIND_AUTO_CREATE);
        }

        /**
         * Called once the task has reported. After this, the system may destroy the service when
         * no clients remain bound and it was not started.
         */
        void stop() {
            appContext.unbindService(connection);
        }

        /**
         * Receives the binder from the first connection only, and is expected to end in stop(),
         * either directly or from a callback.
         */
        abstract void onBound(IBinder service);

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A repeat connection unbinds without running the work again, so a reconnect does
                // not re-issue the command.
                if (!firstBind) {
                    stop();
                    return;
                }
                firstBind = false;
                onBound(service);
            }

            // Disconnection is not acted on here; listeners are driven only by the stub callbacks
            // and the failure paths in onBound.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    private static class ExecTask extends ServiceTask {

        private String[] command;
        private ExecListener listener;

        public ExecTask(Context context, String[] args, final ExecListener listener) {
            super(context);
            this.command = args;
            this.listener = listener;
        }

        @Override
        void onBound(IBinder binder) {
            try {
                FFmpegCMDParam param = new FFmpegCMDParam(command);
                // The service calls these stub methods from its side, so each one hands off to the
                // main thread before touching the listener.
                IFFmpegCMDService.Stub.asInterface(binder).execute(param, new ExecCallback.Stub() {
                    @Override
                    public void onFailure() throws RemoteException {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        });
                        // The posted Runnable still runs after this unbind, because it is queued
                        // on the main looper and does not use the binding.
                        stop();
                    }

                    @Override
                    public void onSuccess() throws RemoteException {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        });
                        stop();
                    }

                    @Override
                    public void onProgress(final int progress) throws RemoteException {
                        // Progress does not unbind; only the two terminal callbacks do.
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(progress);
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Reached when asInterface or execute throws, for example with a RemoteException
                // if the service has died. The listener is told onFailure and the binding is
                // released.
                e.printStackTrace();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
                stop();
            }
        }

    }

    private static class ProbeTask extends ServiceTask {

        private String path;

        private ProbeListener listener;

        public ProbeTask(Context context, String path, ProbeListener listener) {
            super(context);
            this.path = path;
            this.listener = listener;
        }

        @Override
        void onBound(IBinder binder) {
            try {
                // The service calls onInfo once per probe, possibly with null.
                IFFmpegCMDService.Stub.asInterface(binder).probe(path, new ProbeCallback.Stub() {
                    @Override
                    public void onInfo(final FFmpegVideoInfo info) throws RemoteException {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onInfo(info);
                                }
                            }
                        });
                        stop();
                    }
                });
            } catch (Exception e) {
                // null here covers a failed call, the same value the service sends for a probe
                // that found no duration.
                e.printStackTrace();
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInfo(null);
                        }
                    }
                });
                stop();
            }
        }

    }

}
