/*
 * Declares a task with two no-argument operations, run and execute.
 */
package com.prisarel.chat;

public interface Task {

    void run();

    void execute();

}
