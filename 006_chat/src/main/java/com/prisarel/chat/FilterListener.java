package com.prisarel.chat;

public interface FilterListener extends FilterComponent {}
