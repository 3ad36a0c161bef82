/*
 * Defines a chat transport contract and static helpers that wrap payloads in frames. A frame is
 * one flag byte followed by the payload, which may be deflated. encode writes a JSONObject's UTF-8
 * text through ByteTransformer.collect and then frames it. decode2 reverses this with unframe and
 * a UTF-8 JSON parse.
 */
package com.prisarel.chat;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public interface PacketCodec {

    /**
     * Calls send with a null target and passes message in the sender position, returning whatever
     * send returns.
     */
    default boolean dispatch(ChannelType2 channelType, Object message, byte[] data) {
        return send(null, channelType, message, data);
    }

    void deliver(Object channel, Object frame);

    boolean send(ChatTarget target, ChannelType2 channel, Object sender, byte[] data);

    void onConnect(Object context);

    void onDisconnect(Object context);

    // --- Static helpers ---

    // The first byte of a frame tells whether the rest is compressed (1) or raw (0).
    static byte[] frame(byte[] payload, boolean compress) {
        byte flag;
        byte[] output;
        if (compress) {
            flag = 1;
            byte[] compressed = ZipUtils.deflate(payload);
            output = new byte[compressed.length + 1];
            output[0] = flag;
            System.arraycopy(compressed, 0, output, 1, compressed.length);
        } else {
            flag = 0;
            // For example, payload {7, 8} without compression becomes {0, 7, 8}.
            output = new byte[payload.length + 1];
            output[0] = flag;
            System.arraycopy(payload, 0, output, 1, payload.length);
        }
        return output;
    }

    /**
     * An empty array fails when reading index 0, and a one-byte frame yields an empty payload.
     */
    static byte[] unframe(byte[] frameData) {
        // Only a flag of exactly 1 means deflated; any other value is treated as raw.
        boolean compressed = frameData[0] == 1;
        byte[] payload = new byte[frameData.length - 1];
        System.arraycopy(frameData, 1, payload, 0, payload.length);
        if (compressed) {
            payload = ZipUtils.inflate(payload);
        }
        return payload;
    }

    static byte[] encode(JSONObject data, boolean compress) {
        byte[] payload = ByteTransformer.collect(buffer -> buffer.write(data.toString().getBytes(StandardCharsets.UTF_8)));
        return frame(payload, compress);
    }

    /**
     * Undoes encode by stripping the flag and inflating if needed, then parsing the UTF-8 text as
     * JSON.
     */
    static JSONObject decode2(byte[] frameData) {
        byte[] payload = unframe(frameData);
        String json = new String(payload, StandardCharsets.UTF_8);
        return new JSONObject(json);
    }
}
