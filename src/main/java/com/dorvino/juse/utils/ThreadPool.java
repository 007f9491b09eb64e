package com.dorvino.juse.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for the app's background work (requests, image loads).
 */
public class ThreadPool {

	private static final ThreadPool instance = new ThreadPool();

	private final ExecutorService executor = Executors.newFixedThreadPool(4);

	public static ThreadPool getInstance() {
		return instance;
	}

	public void executeTask(Runnable task) {
		executor.execute(task);
	}
}
