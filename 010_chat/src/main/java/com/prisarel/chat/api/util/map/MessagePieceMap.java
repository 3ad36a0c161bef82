/*
 * Holds one buffer's message pieces in insertion order, together with the format they were built
 * from. Changing the format to a different string asks the API's internal side to populate this
 * map again. create builds one populated map per format, while fill builds empty maps that have no
 * format.
 */
package com.prisarel.chat.api.util.map;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.MessagePiece;

import java.util.LinkedHashMap;

public final class MessagePieceMap extends LinkedHashMap<String, MessagePiece> implements Cloneable {

    private String format;

    private MessagePieceMap(String format, int index) {
        this.setFormat(format, index);
    }

    private MessagePieceMap() {
    }

    public String getFormat() {
        return format;
    }

    void setFormat(String format, int index) {
        if (format == null) {
            throw new IllegalArgumentException("Format cannot be null! " + index);
        }
        // Setting the same format again is a no-op, so the pieces are not repopulated.
        if (format.equals(this.format)) {
            return;
        }

        this.format = format;
        nChatAPI.getApi().internal().populate(this);
    }

    @Override
    public MessagePieceMap clone() {
        // LinkedHashMap's clone is shallow, so the clone shares its piece objects with the
        // original.
        MessagePieceMap clone = (MessagePieceMap) super.clone();
        return clone;
    }

    public static MessagePieceMap[] create(String... formats) {
        MessagePieceMap[] result = new MessagePieceMap[formats.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new MessagePieceMap(formats[i], i);
        }
        return result;
    }

    /**
     * One empty map per format slot; the events fill each slot as they set its format.
     */
    public static MessagePieceMap[] fill(int size) {
        MessagePieceMap[] result = new MessagePieceMap[size];
        for (int i = 0; i < size; i++) {
            result[i] = new MessagePieceMap();
        }
        return result;
    }

    public MessagePiece[] toMessagePiece() {
        // The array follows the insertion order of the pieces.
        return this.values().toArray(new MessagePiece[0]);
    }
}
