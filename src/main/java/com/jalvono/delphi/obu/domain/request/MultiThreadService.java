package com.jalvono.delphi.obu.domain.request;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Like an IntentService, but each start Intent is handed to a pool of up to maxThreads worker
 * threads, so a long request does not hold up the ones started after it. onHandleIntent runs on
 * a worker thread. When no Intent is left to handle, the service stops itself with the id of the
 * last start it got, so a start that is still on its way keeps it running.
 */
public abstract class MultiThreadService extends Service {

    private final int maxThreads;
    private ExecutorService executor;
    /**
     * Intents started and not yet handled. Guarded by this, as is lastStartId.
     */
    private int pendingIntents;
    private int lastStartId;

    public MultiThreadService(final int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /**
     * Makes the worker threads. Override to name them or change their priority.
     */
    protected ThreadFactory getThreadFactory() {
        return Executors.defaultThreadFactory();
    }

    /**
     * Handles one start Intent on a worker thread. Up to maxThreads calls run at the same time.
     */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newFixedThreadPool(maxThreads, getThreadFactory());
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        synchronized (this) {
            pendingIntents++;
            lastStartId = startId;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent);
                } finally {
                    onIntentHandled();
                }
            }
        });
    }

    /**
     * Not sticky: every request carries its own result receiver, which does not outlive the
     * process, so there is nothing to redeliver.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    private synchronized void onIntentHandled() {
        pendingIntents--;
        if (pendingIntents == 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Started only, never bound.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
