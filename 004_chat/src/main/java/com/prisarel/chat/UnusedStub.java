/*
 * An empty package-private class with no declared members.
 */
package com.prisarel.chat;

class UnusedStub {}
