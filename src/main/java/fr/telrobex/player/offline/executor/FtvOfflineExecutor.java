package fr.telrobex.player.offline.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class which define executors.
 *
 */
public abstract class FtvOfflineExecutor {
    private static final int NORMAL_PRIORITY_THREAD_LIVING_TIME_MS = 15_000;

    /**
     * This is an executor using a single thread which didn't dispose when inactivity.
     * You may queue runnable throw this executor.
     */
    public static final ThreadPoolExecutor DOWNLOAD_SERIAL_EXECUTOR =
            new ThreadPoolExecutor(1, 1, NORMAL_PRIORITY_THREAD_LIVING_TIME_MS,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                    new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvOfflineDownloadSerialThread"));

    /**
     * This is an executor running each runnable concurrently on its own thread.
     */
    public static final ThreadPoolExecutor DOWNLOAD_THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    NORMAL_PRIORITY_THREAD_LIVING_TIME_MS, TimeUnit.MILLISECONDS,
                    new SynchronousQueue<Runnable>(),
                    new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvOfflineDownloadConcurentThread"));

    /**
     * Private thread factory to be able to create FTV threads.
     */
    private static class FtvThreadFactory implements ThreadFactory {
        private final int mPriority;
        private final String mThreadName;

        public FtvThreadFactory(int pPriority, String pThreadName){
            mPriority = pPriority;
            mThreadName = pThreadName;
        }

        /**
         * All threads from one factory share the same name, which makes them harder to tell apart
         * in thread dumps.
         */
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, mThreadName);
            thread.setPriority(mPriority);

            return thread;
        }
    }
}
