/*
 * Serializes a ChatMessage to JSON by passing only its payload to the Gson context, so the output
 * takes the payload's shape with no wrapper.
 */
package com.prisarel.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class ChatMessageSerializer implements JsonSerializer<ChatMessage>
{
    final ChatSettings settings;

    public JsonElement serialize(ChatMessage src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src.payload);
    }

    ChatMessageSerializer(ChatSettings settings) {
        this.settings = settings;
    }
}
