package com.prisarel.chat;

@FunctionalInterface
public interface RequestHandler {
    ChatResponse doRequest(MessageBuilder builder, String input);
}
