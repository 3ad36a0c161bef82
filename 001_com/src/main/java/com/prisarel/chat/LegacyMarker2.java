package com.prisarel.chat;

/**
 * This class has no members.
 */
class LegacyMarker2 {}
