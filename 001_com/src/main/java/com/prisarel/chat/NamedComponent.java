/*
 * Names a chat participant, matches names, and reports player or console from its runtime type.
 */
package com.prisarel.chat;

public interface NamedComponent extends ObjectWrapper {

    default LegacyChatMode getType() {
        // Any implementation that is not a LegacyChatPlayer reports CONSOLE.
        return this instanceof LegacyChatPlayer ?
                LegacyChatMode.PLAYER
                :
                LegacyChatMode.CONSOLE;
    }

    String getName();

    boolean matches(String other);

}
