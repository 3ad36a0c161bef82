package com.prisarel.chat;

public interface Task2 extends ObjectWrapper {

  /**
   * Get the priority of the task.
   * @return the priority level of the task
   */
  int getPriority();

  /**
   * Get the runnable task to be executed.
   * @return the task to be run
   */
  Runnable getTask();

  /**
   * Execute the task.
   */
  void execute();

  /**
   * Check if the task is done.
   *
   * @return true if the task has been completed, false otherwise
   */
  boolean isDone();

  /**
   * Check if the task is cancelled.
   *
   * @return true if the task has been cancelled, false otherwise
   */
  boolean isCancelled();

}
