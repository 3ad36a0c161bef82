/*
 * Declares an empty package-private class that has no members.
 */
package com.prisarel.chat;

class ApiMarker {}
