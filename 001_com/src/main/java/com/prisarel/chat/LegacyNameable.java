package com.prisarel.chat;

public interface LegacyNameable {

  String getName();
}
