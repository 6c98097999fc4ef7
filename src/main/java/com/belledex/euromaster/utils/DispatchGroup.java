package com.belledex.euromaster.utils;

/**
 * Joins asynchronous work: each enter is paired with one leave, and the block registered with
 * notify runs on the leave that brings the count of open entries to zero.
 */
public class DispatchGroup {

	private int mCount = 0;
	private Runnable mRunnable;

	public synchronized void enter() {
		mCount++;
	}

	public synchronized void leave() {
		// A leave without an open entry is ignored; it does not bring the count to zero.
		if (mCount == 0) {
			return;
		}
		mCount--;
		if (mCount == 0 && mRunnable != null) {
			// Runs on the leaving thread, inside the lock.
			mRunnable.run();
		}
	}

	/**
	 * Replaces any earlier block; it doesn't run at once, even when the count is already zero.
	 */
	public synchronized void notify(Runnable runnable) {
		mRunnable = runnable;
	}
}
