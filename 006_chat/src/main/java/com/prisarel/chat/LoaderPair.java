package com.prisarel.chat;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor @Getter
public final class LoaderPair {

    private final ChatServer loader;
    private final String name;

}
