package com.prisarel.chat;

public interface Nameable {

  String getName();
}
