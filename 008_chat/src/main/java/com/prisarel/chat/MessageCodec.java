/*
 * Declares a packet transport for dispatching, sending, processing and event handling, plus static
 * helpers for framing byte payloads. A frame is a one-byte flag (1 means the rest is deflated, 0
 * means raw) followed by the data. wrapPayload and unwrapPayload are inverses, and encodeJson and
 * decodeJson layer UTF-8 JSON text on top of them.
 */
package com.prisarel.chat;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public interface MessageCodec {

    void dispatch(Object object);

    boolean sendPacket(ChatUser sender, PluginMessageChannel channel, Object readable, byte[] writable);

    /**
     * Passes a null sender, so sendPacket implementations must accept one.
     */
    default boolean sendPacketWithoutSender(
            PluginMessageChannel channel,
            Object readable,
            byte[] writable) {
        return this.sendPacket(null, channel, readable, writable);
    }

    void process(Object packetObject);

    void handleEvent(Object object, Object player);

    /**
     * Needs at least one byte, since an empty array fails on received[0]. Any flag other than 1
     * counts as uncompressed, so {0,5,6} yields {5,6}.
     */
    static byte[] unwrapPayload(byte[] received) {
        // the first byte flags whether the remaining data is compressed
        boolean wasCompressed = received[0] == 0x1;
        byte[] data = new byte[received.length - 1];
        System.arraycopy(received, 1, data, 0, data.length);
        if (wasCompressed) {
            data = StringDecryptor.inflate(data);
        }
        return data;
    }

    /**
     * For example, data {7,8} with compress false becomes {0,7,8}.
     */
    static byte[] wrapPayload(byte[] data, boolean compress) {
        byte[] payload;
        if (compress) {
            byte[] compressed = StringDecryptor.deflate(data);
            payload = new byte[compressed.length + 1];
            payload[0] = 0x1;
            System.arraycopy(compressed, 0, payload, 1, compressed.length);
        } else {
            payload = new byte[data.length + 1];
            payload[0] = 0x0;
            System.arraycopy(data, 0, payload, 1, data.length);
        }
        return payload;
    }

    static byte[] encodeJson(JSONObject json, boolean compress) {
        // Writes the JSON text's UTF-8 bytes with no length prefix, so the whole payload after the
        // flag byte is the JSON.
        return wrapPayload(EditorAdapter.toByteArray(writer -> writer.writeByteArray(json.toString().getBytes(StandardCharsets.UTF_8))), compress);
    }

    /**
     * org.json throws JSONException when the unwrapped text is not a valid JSON object.
     */
    static JSONObject decodeJson(byte[] data) {
        byte[] bytes = unwrapPayload(data);
        String json = new String(bytes, StandardCharsets.UTF_8);
        return new JSONObject(json);
    }
}
