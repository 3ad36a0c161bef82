package com.prisarel.chat;

public interface Task {
   void execute();
}
