package com.calleto.yunbiaocontrol.util.manager;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread and hands results back to a Handler.
 */
public class ThreadManager {

    private static ThreadManager instance;

    /**
     * A cached pool reuses idle threads and starts new ones without limit. Threads idle for 60
     * seconds end.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Sends a message with the given what and obj to handler (a primitive obj arrives boxed).
     */
    public void sendMessage(int what, Handler handler, Object obj) {
        // obtainMessage takes a Message from the shared pool instead of allocating one.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
