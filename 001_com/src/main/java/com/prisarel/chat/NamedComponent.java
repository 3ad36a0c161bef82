package com.prisarel.chat;

public interface NamedComponent extends MessageSource {

    default ChatMode getType() {
        return this instanceof ChatPlayer ?
                ChatMode.PLAYER
                :
                ChatMode.OTHER;
    }

    String getName();

    boolean matches(String other);

}
