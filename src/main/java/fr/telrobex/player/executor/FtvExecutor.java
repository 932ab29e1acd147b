package fr.telrobex.player.executor;

import android.support.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides ThreadPoolExecutor for use by Player and Offline using custom names and priorities.
 */
public abstract class FtvExecutor {

	// Thread constants
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Core size is clamped to the range 2..4: one CPU gives 2, eight CPUs give 4, so a small
	 * device still runs two tasks at once.
	 */
	private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
	/**
	 * Extra threads beyond the core size are only created once the bounded queue is full; eight
	 * CPUs give 17 threads at most.
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * With 128 queued tasks and all threads busy, further submissions to the core and UI executors
	 * are rejected by the default policy and throw.
	 */
	private static final int QUEUE_CAPACITY = 128;
	/**
	 * Idle time before a thread above the core size ends; the tracking executors have no such
	 * threads, as core equals maximum.
	 */
	private static final int LOW_PRIORITY_THREAD_LIVING_TIME_MS = 5000;
	private static final int NORMAL_PRIORITY_THREAD_LIVING_TIME_MS = 15000;

	/**
	 * Singleton for processing jobs that needs to be done right away but on a background thread. Better suited for short
	 * operations.
	 * Implemented using ThreadPoolExecutor. Thread priority is set to {@link Thread#NORM_PRIORITY}.
	 */
	public static final ThreadPoolExecutor PLAYER_CORE_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
			MAXIMUM_POOL_SIZE, NORMAL_PRIORITY_THREAD_LIVING_TIME_MS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY),
			new FtvThreadFactory(Thread.NORM_PRIORITY, "FtvPlayerCoreThread"));


	/**
	 * Singleton for processing all jobs that needs to be done right away but on a background thread. Better suited for
	 * short operations.
	 * Implemented using ThreadPoolExecutor. Thread priority is set to {@link Thread#NORM_PRIORITY}.
	 * Used for all UI background work.
	 */
	public static final ThreadPoolExecutor PLAYER_UI_BACKGROUND_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
			MAXIMUM_POOL_SIZE, NORMAL_PRIORITY_THREAD_LIVING_TIME_MS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY),
			new FtvThreadFactory(Thread.NORM_PRIORITY, "FtvPlayerUiBackgroundThread"));

    /**
     * Singleton for processing jobs that needs to be done right away but on a background thread. Better suited for
     * short operations.
     * Implemented using ThreadPoolExecutor. Thread priority is set to {@link Thread#MIN_PRIORITY} and
     * time out set to {@value #LOW_PRIORITY_THREAD_LIVING_TIME_MS} MS.
     * Used for ad tracking work
     */
    public static final ThreadPoolExecutor AD_TRACKING_EXECUTOR = new ThreadPoolExecutor(1, 1,
            LOW_PRIORITY_THREAD_LIVING_TIME_MS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
            new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvAdTrackingThread"));

    /**
     * Singleton for processing jobs that needs to be done right away but on a background thread. Better suited for
     * short operations.
     * Implemented using ThreadPoolExecutor. Thread priority is set to {@link Thread#MIN_PRIORITY} and
     * time out set to {@value #LOW_PRIORITY_THREAD_LIVING_TIME_MS} MS.
     * Used for local tracking work
     */
    public static final ThreadPoolExecutor LOCAL_TRACKING_EXECUTOR = new ThreadPoolExecutor(1, 1,
            LOW_PRIORITY_THREAD_LIVING_TIME_MS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
            new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvLocalTrackingThread"));

	/**
	 * {@link ThreadFactory} for creating named threads with specified priority.
	 */
	private static class FtvThreadFactory implements ThreadFactory {
		private final int mPriority;
		private final String mThreadName;

		/**
		 * Constructor
		 * @param priority Priority of the new thread 
		 * @param threadName Name of the thread
		 */
		FtvThreadFactory(int priority, String threadName) {
			mPriority = priority;
			mThreadName = threadName;
		}

		@Override
		public Thread newThread(@NonNull Runnable runnable) {
			// Every thread from one factory shares the same name, so threads of one pool cannot be
			// told apart by name.
			Thread result = new Thread(runnable, mThreadName);
			// The priority is applied on the new thread only; the runnable can still change it
			// while running.
			result.setPriority(mPriority);
			return result;
		}
	}
}
