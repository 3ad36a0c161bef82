package com.prisarel.chat;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public interface PacketCodec {

    static JSONObject decodeJson(byte[] message) {
        byte[] inflated = unwrap(message);
        String json = new String(inflated, StandardCharsets.UTF_8);
        return new JSONObject(json);
    }

    static byte[] encodeJson(JSONObject jsonObject, boolean compress) {
        byte[] payload = ByteEncoder.encode(s -> s.apply(jsonObject.toString().getBytes(StandardCharsets.UTF_8)));
        return wrap(payload, compress);
    }

    static byte[] unwrap(byte[] message) {
        boolean compressed = message[0] == 1;
        byte[] result = new byte[message.length - 1];
        System.arraycopy(message, 1, result, 0, result.length);
        if (compressed) {
            result = ZipCodec.inflate(result);
        }
        return result;
    }

    static byte[] wrap(byte[] message, boolean compress) {
        byte[] result;
        if (compress) {
            byte[] compressed = ZipCodec.deflate(message);
            result = new byte[1 + compressed.length];
            result[0] = 1; // mode: compressed
            System.arraycopy(compressed, 0, result, 1, compressed.length);
        } else {
            result = new byte[1 + message.length];
            result[0] = 0; // mode: uncompressed
            System.arraycopy(message, 0, result, 1, message.length);
        }
        return result;
    }

    default boolean send(MessageSink context, Object channel, byte[] message) {
        return dispatch(null, context, channel, message);
    }

    boolean dispatch(ChatPlayer2 recipient, MessageSink context, Object channel, byte[] buf);

    void receive(Object connection);

    void bind(Object receiver, Object connection);

    void submit(Object sender);
}
