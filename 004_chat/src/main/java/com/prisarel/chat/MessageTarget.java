/*
 * Extends the task-holder contract with an activity check, a refresh step and a text label.
 */
package com.prisarel.chat;

public interface MessageTarget extends TaskHolder {
   boolean isActive();

   void refresh();

   String getLabel();
}
