/*
 * Gson serializer that emits a ChatMessage as whatever the context produces for its content field,
 * so the JSON holds only the content, without a wrapper object around it.
 */
package com.prisarel.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class ChatSerializer implements JsonSerializer<ChatMessage> {

    final ChatAdapter adapter;

    ChatSerializer(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public JsonElement serialize(ChatMessage src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src.content);
    }
    
}
