/*
 * Process-wide handler for uncaught exceptions that writes a trace file and then passes the
 * exception to the handler that was installed before it. init stores the context and the previous
 * default handler, then installs this one. uncaughtException writes the log through saveCrashLog,
 * then calls passToDefaultHandler. Older traces are trimmed before each write, so the crash
 * directory ends up with at most MAX_LOG_FILES files.
 */
package com.mibetro.midrive.base.ui.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set by init and used by saveCrashLog to find the log directory and the package information.
     */
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile CrashHandler instance;
    private String crashDirName = "crash";
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static final int MAX_LOG_FILES = 3;

    /**
     * Keeps the newest MAX_LOG_FILES - 1 files, so at most MAX_LOG_FILES remain once the new trace
     * is written. It does nothing unless at least MAX_LOG_FILES exist. Example: 5 files leave the
     * 2 newest.
     */
    private void trimOldLogs(File[] files) {
        if (files == null || files.length < MAX_LOG_FILES) {
            return;
        }
        List<File> fileList = Arrays.asList(files);

        // Sorts newest first. It compares the long times instead of returning their difference, so
        // large gaps are never truncated to int.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() - o2.lastModified() > 0) {
                    return -1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // With newest first, everything from index MAX_LOG_FILES - 1 onward is older and is
        // deleted. For example, with MAX_LOG_FILES 3 it deletes from index 2.
        List<File> needDeleteLogFiles = fileList.subList(MAX_LOG_FILES - 1, fileList.size());

        for (File deleteFile : needDeleteLogFiles) {
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }

    private void logMessage(String message) {
    }

    /**
     * With no previous handler, kills its own process and exits with status 1, so the app does not
     * continue after the crash.
     */
    private void passToDefaultHandler(Thread t, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 获取CrashHandler实例,单例模式
     */
    public static CrashHandler getInstance() {
        // Checked again inside the lock, so two threads racing here create only one instance.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null)
                    instance = new CrashHandler();
            }
        }
        return instance;
    }

    /**
     * Returns an empty string if the package lookup fails, so the trace is still written without
     * device details.
     */
    private String buildDeviceInfo(Context context) {
        PackageInfo packageInfo;
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("APP Version:")
                .append(packageInfo.versionName)
                .append("_")
                .append(packageInfo.versionCode)
                .append("\n");

        stringBuilder.append("OS Version:")
                .append(Build.VERSION.RELEASE)
                .append("_")
                .append(Build.VERSION.SDK_INT)
                .append("\n");

        stringBuilder.append("Vendor:")
                .append(Build.MANUFACTURER)
                .append("\n");

        stringBuilder.append("Model:")
                .append(Build.MODEL)
                .append("\n");

        stringBuilder.append("CUP ABI:")
                .append(Build.CPU_ABI)
                .append("\n");

        return stringBuilder.toString();
    }

    /**
     * 生成Crash日志
     */
    private void saveCrashLog(Throwable ex) {
        try {
            long timestamp = System.currentTimeMillis();
            // The name has one-second resolution. Two crashes in the same second get the same
            // name, and the second write replaces the first because FileWriter truncates.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.ENGLISH).format(new Date(timestamp));
            String fileName = time + ".trace";
            // The log directory depends on the application's silent-mode flag.
            String logsDir = FileUtil.getLogDirPathByStorage(BaseApplication.fromContext(context).isSilentMode());
            File logDir = new File(logsDir);
            if (!logDir.exists()) {
                if (!logDir.mkdirs()) {
                    // Fail on creating logs dir
                    return;
                }
            }
            File crashDir = new File(logDir, crashDirName);
            if (!crashDir.exists()) {
                if (!crashDir.mkdirs()) {
                    // Fail on creating crash dir
                    return;
                }
            } else {
                // Trimming runs only when the crash directory already existed; a directory just
                // created is empty.
                trimOldLogs(crashDir.listFiles());
            }

            File logFile = new File(crashDir, fileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Writes the time, the device info and the stack trace. close flushes the buffered
            // writer so the trace reaches the file.
            PrintWriter traceWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
            traceWriter.println(time);
            traceWriter.println(buildDeviceInfo(context));
            ex.printStackTrace(traceWriter);
            traceWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The previous handler must be read before this one replaces it; otherwise
        // passToDefaultHandler would have nothing to forward to.
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // With a null thread or throwable, nothing is logged and the call is forwarded directly.
        if (t == null || ex == null) {
            passToDefaultHandler(t, ex);
        } else {
            saveCrashLog(ex);
            passToDefaultHandler(t, ex);
        }
    }

}
