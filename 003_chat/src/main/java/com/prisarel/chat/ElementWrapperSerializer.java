package com.prisarel.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class ElementWrapperSerializer implements JsonSerializer<ConfigSection> {
	final SecondDataFormat wrapped;

	ElementWrapperSerializer(SecondDataFormat wrapped) {
		super();
		this.wrapped = wrapped;
	}

	@Override
	public JsonElement serialize(ConfigSection src,
			Type typeOfSrc,
			JsonSerializationContext context) {
		return context.serialize(src.content);
	}
}
