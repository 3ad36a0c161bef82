/*
 * Frames chat payloads as one flag byte followed by a body that is either raw or deflated through
 * ArchiveCipherUtil, and turns JSON objects to and from that form as UTF-8 text. Implementations
 * supply the dispatch and inbound and outbound handling; dispatchBytes is dispatchFrom with a null
 * RemoteChatPeer.
 */
package com.prisarel.chat;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public interface JsonDecoder {

  void dispatch(Object handler, Object chatMessage);

  void handleInbound(Object protocol);

  void handleOutbound(Object protocol);

  default boolean dispatchBytes(ChatMode kind, Object dispatcher, byte[] payload) {
    return this.dispatchFrom(null, kind, dispatcher, payload);
  }

  boolean dispatchFrom(RemoteChatPeer engine, ChatMode kind, Object dispatcher, byte[] payload);

  /**
   * Example: the payload {0, '{', '}'} is unwrapped to the bytes "{}" and parsed into an empty
   * JSONObject.
   */
  static JSONObject decodeJson(byte[] payload) {
    byte[] bytes = JsonDecoder.unwrapBytes(payload);
    String str = new String(bytes, StandardCharsets.UTF_8);
    return new JSONObject(str);
  }

  static byte[] encodeJson(JSONObject json, boolean deflate) {
    // The JSON text's UTF-8 bytes come from ConsumerAdapter.adapt, which is given a lambda that
    // writes them to a stream; those bytes are then framed by encodeBytes.
    return encodeBytes(ConsumerAdapter.adapt(os -> os.write(json.toString().getBytes(StandardCharsets.UTF_8))), deflate);
  }

  // The first byte flags whether the rest of the payload is compressed.
  static byte[] encodeBytes(byte[] bytes, boolean deflate) {
    byte[] encodedBytes;
    if (deflate) {
      byte[] deflated = ArchiveCipherUtil.deflate(bytes);
      encodedBytes = new byte[1 + deflated.length];
      encodedBytes[0] = 1;
      System.arraycopy(deflated, 0, encodedBytes, 1, deflated.length);
    } else {
      encodedBytes = new byte[1 + bytes.length];
      encodedBytes[0] = 0;
      System.arraycopy(bytes, 0, encodedBytes, 1, bytes.length);
    }
    return encodedBytes;
  }

  static byte[] unwrapBytes(byte[] payload) {
    // Only a flag of exactly 1 means deflated; any other value is taken as raw. An empty payload
    // makes payload[0] throw ArrayIndexOutOfBoundsException.
    boolean deflated = payload[0] == 1;
    byte[] bytes = new byte[payload.length - 1];
    System.arraycopy(payload, 1, bytes, 0, bytes.length);
    if (deflated) {
      bytes = ArchiveCipherUtil.inflate(bytes);
    }
    return bytes;
  }
}
