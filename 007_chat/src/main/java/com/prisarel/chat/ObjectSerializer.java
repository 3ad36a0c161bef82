/*
 * Gson serializer that writes a ChatMessage2 as its content field alone. The content goes through
 * the supplied context, so Gson's registered adapters handle the content's own type.
 */
package com.prisarel.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class ObjectSerializer implements JsonSerializer<ChatMessage2> {
    final GsonDocumentCodec holder;

    public JsonElement serializeMessage(ChatMessage2 m, Type type, JsonSerializationContext context) {
        return context.serialize(m.content);
    }

    ObjectSerializer(GsonDocumentCodec holder) {
        this.holder = holder;
    }

    @Override
    public JsonElement serialize(ChatMessage2 object, Type t, JsonSerializationContext context) {
        return this.serializeMessage(object, t, context);
    }
}
