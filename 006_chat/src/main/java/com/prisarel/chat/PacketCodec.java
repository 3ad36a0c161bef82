/*
 * Converts packets to and from a framed byte form: one flag byte, 1 when the payload is deflated
 * by ArchiveCrypto and 0 when it is raw, followed by the payload. JSON helpers sit on top of the
 * framing, and stamp prefixes a relayed frame with the sending server's name. Implementations
 * supply dispatching, forwarding and the send and receive hooks.
 */
package com.prisarel.chat;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public interface PacketCodec {

    boolean dispatch(ChatUser player, ChatMode mode, Object packet, byte[] bytes);

    void forward(Object sender, Object packet);

    void onSend(Object packet);

    void onReceive(Object packet);

    /**
     * Dispatches without a player by passing null to the full overload.
     */
    default boolean dispatch(ChatMode mode, Object packet, byte[] bytes) {
        return dispatch(null, mode, packet, bytes);
    }

    static byte[] decodeFrame(byte[] encoded) {
        // Any first byte other than 1 counts as uncompressed, so {0, 65, 66} yields {65, 66}; an
        // empty array throws ArrayIndexOutOfBoundsException here.
        boolean compressed = encoded[0] == 1;
        byte[] data = new byte[encoded.length - 1];
        System.arraycopy(encoded, 1, data, 0, data.length);
        return compressed ? ArchiveCrypto.inflate(data) : data;
    }

    static JSONObject decodeJson(byte[] encoded) {
        byte[] data = decodeFrame(encoded);
        String jsonData = new String(data, StandardCharsets.UTF_8);
        return new JSONObject(jsonData);
    }

    static byte[] encodeFrame(byte[] data, boolean compress) {
        byte[] finalOut;
        if (compress) {
            byte[] compressed = ArchiveCrypto.deflate(data);
            finalOut = new byte[1 + compressed.length];
            finalOut[0] = 1;
            System.arraycopy(compressed, 0, finalOut, 1, compressed.length);
        } else {
            finalOut = new byte[1 + data.length];
            finalOut[0] = 0;
            System.arraycopy(data, 0, finalOut, 1, data.length);
        }
        return finalOut;
    }

    static byte[] encodeJson(JSONObject json, boolean compress) {
        // The JSON text is encoded as UTF-8 and written through ByteEncoder, and the collected
        // bytes are then framed with the compression flag.
        return encodeFrame(ByteEncoder.collectBytes(processor -> {
            byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
            processor.writeByteArray(data);
        }), compress);
    }

    /**
     * A frame as the relay hands it on: the proxy's name of the server that sent it ahead of the frame
     * (as the older form puts the origin server on each frame it passes on), read by the servers'
     * {@link ChatMessageListener}.
     */
    static byte[] stamp(String server, byte[] frame) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // writeUTF puts a two-byte length before the name, so a reader can take the name with
        // readUTF and treat every remaining byte as the frame.
        out.writeUTF(server);
        out.write(frame);
        return out.toByteArray();
    }
}
