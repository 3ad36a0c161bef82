package com.prisarel.chat;

/**
 * This class has no members.
 */
class Marker2 {}
