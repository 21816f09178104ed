package com.brameno.ad.sdk.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A simple cache for temporarily storing argument sets. Each stored set is
 * identified by a generated String key that is used to retrieve it later.
 */
public final class ArgumentStore {
	/**
	 * Ids start at "1" and only increase, so two stores never share a key unless the counter
	 * overflows.
	 */
	private static final AtomicInteger idCounter = new AtomicInteger(1);                                       
	private static final Map<String, Object[]> argsById =             
			Collections.synchronizedMap(new HashMap<String, Object[]>());

	/**Stores the arguments in the cache
	 *
	 * @param args  The arguments to cache temporarily
	 * @return The id for the argument set
	 */
	public static String storeArgs(Object... args) {
		String id = String.valueOf(idCounter.getAndIncrement());
		// The array is kept by reference, so later changes to it by the caller show up on
		// retrieval.
		argsById.put(id, args);
		return id;
	}

	/**
	 * Retrieves the argument set and removes from the cache
	 *
	 * @param id The id for the argument set
	 * @return The arguments
	 */
	public static Object[] takeArgs(String id) {
		// Each id can be taken once. A second call, or an unknown id, returns null.
		Object[] args = argsById.get(id);
		ArgumentStore.argsById.remove(id);
		return args;
	}
}
