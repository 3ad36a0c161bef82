/*
 * Single-method contract that turns a Request and password string into a CipherPayload.
 */
package com.prisarel.chat;

@FunctionalInterface
public interface RequestHandler {
  CipherPayload doRequest(Request request, String password);
}
