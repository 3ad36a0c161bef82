package com.prisarel.chat;

/**
 * Has no members and does nothing.
 */
class Placeholder {}
