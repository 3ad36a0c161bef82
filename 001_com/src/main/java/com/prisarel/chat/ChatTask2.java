/*
 * Describes a scheduled task wrapper: its identity, the work it runs, its repeat and cancel state,
 * and a way to reset it.
 */
package com.prisarel.chat;

public interface ChatTask2 extends ObjectWrapper {
	int getId();
	
	Runnable getRunnable();
	
	boolean isRepeatTask();
	
	boolean isCancelled();
	
	void reset();
}
