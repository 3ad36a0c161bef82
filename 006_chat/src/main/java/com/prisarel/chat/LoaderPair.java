/*
 * Immutable pair of a LoaderBootstrap and a name; Lombok generates the constructor and getters.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor @Getter
public final class LoaderPair {

    private final LoaderBootstrap loader;
    private final String name;

}
