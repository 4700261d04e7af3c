/*
 * Exposes a single process-wide ReentrantLock through Instance(); a thread may lock again while
 * holding it but must unlock once per lock.
 */
package com.norbelix.mobile.lbs.map;

import java.util.concurrent.locks.ReentrantLock;

/*
 * 全局共享的可重入锁单例
 * */
public class MapScopedLock {
	private ReentrantLock lock = new ReentrantLock();
	private static MapScopedLock instance = new MapScopedLock();

	private MapScopedLock() {
	}

	public static MapScopedLock Instance() {
		return instance;
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}
}
