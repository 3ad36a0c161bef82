package com.prisarel.chat;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public interface ChannelBridge {
    
    void send(Object player);

    void sendTo(Object player, Object recipient);

    void receive(Object thiz);

    default boolean process(ChatContext sessionUuid, Object data, byte[] bf) {
        return processWith(null, sessionUuid, data, bf);
    }

    boolean processWith(ChatPlayer player, ChatContext sessionUuid, Object data, byte[] bf);

    /**
     * Input must start with the one-byte flag written by frame; an empty array throws.
     */
    static JSONObject decodeJson(byte[] bytes) {
        byte[] data = unframe(bytes);
        String sData = new String(data, StandardCharsets.UTF_8);
        return new JSONObject(sData);
    }


    /**
     * JSON text is encoded as UTF-8 before framing, matching the decoding in decodeJson.
     */
    static byte[] encodeJson(JSONObject json, boolean useCompression) {
        byte[] bJson = ConsumerAdapter.toBytes(out -> out.write(json.toString().getBytes(StandardCharsets.UTF_8)));
        return frame(bJson, useCompression);
    }

    // The first byte marks whether the remaining payload is compressed (1) or not (0).
    static byte[] frame(byte[] content, boolean useCompression) {
        byte[] fin;
        if (useCompression) {
            byte[] compressed = ZipStringUtils.deflate(content);
            // For example, 10 compressed bytes give an 11-byte result, with the payload from index
            // 1.
            fin = new byte[compressed.length + 1];
            fin[0] = (byte) 1;
            System.arraycopy(compressed, 0, fin, 1, compressed.length);
        } else {
            fin = new byte[content.length + 1];
            fin[0] = (byte) 0;
            System.arraycopy(content, 0, fin, 1, content.length);
        }
        return fin;
    }

    static byte[] unframe(byte[] content) {
        // Any flag byte other than 1 is treated as uncompressed.
        boolean useCompression = content[0] == (byte) 1;
        byte[] data = new byte[content.length - 1];
        System.arraycopy(content, 1, data, 0, data.length);
        return useCompression ? ZipStringUtils.inflate(data) : data;
    }
}
