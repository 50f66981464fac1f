package com.GallaVo.WoogiChat.Crash;

import android.content.Context;

import com.GallaVo.WoogiChat.RootActivity;
import com.GallaVo.WoogiChat.tools.HttpRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/** Reports uncaught exceptions to a host, then hands them on to the previous handler. */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final MyCrashHandler INSTANCE = new MyCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mHost;

    public static MyCrashHandler instance() {
        return INSTANCE;
    }

    public void init(Context context, String host) {
        mHost = host;
        // A second init only changes the host: the handler it would keep is this one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        final Map<String, String> params = new HashMap<String, String>();
        params.put("device_info", RootActivity.getDeviceInfo());
        params.put("stack_trace", trace.toString());
        // Android refuses network calls on the main thread, where most crashes happen.
        Thread sender = new Thread(new Runnable() {
            public void run() {
                HttpRequest.sendPost(mHost, params);
            }
        });
        sender.start();
        try {
            sender.join(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
