package com.brameno.ad.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A helper class that runs tasks on a shared cached thread pool.
 */
public enum BackgroundExecutor {
	/**
	 * A single-constant enum gives one lazily created, serialization-proof instance.
	 */
	instance;
	
	/**
	 * A cached pool starts threads on demand and reuses idle ones. It is not shut down here.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public final Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
