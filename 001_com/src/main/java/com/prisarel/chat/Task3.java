/*
 * Schedulable task contract: a delay, a repeat flag, its Runnable, and direct execution.
 */
package com.prisarel.chat;

public interface Task3 extends ObjectWrapper {
	
	int getDelay();
	
	void execute();
	
	Runnable getRunnable();
	
	boolean isRepeating();
}
