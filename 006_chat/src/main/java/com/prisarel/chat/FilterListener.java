package com.prisarel.chat;

public interface FilterListener extends ChatValueReader {}
