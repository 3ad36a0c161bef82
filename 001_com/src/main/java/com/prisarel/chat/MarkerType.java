package com.prisarel.chat;

/**
 * Marker interface without members.
 */
public interface MarkerType {}
