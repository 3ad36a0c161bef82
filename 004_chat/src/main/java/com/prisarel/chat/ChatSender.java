/*
 * Holds a chat sender's name, UUID and optional display name, set once through a package-private
 * constructor.
 */
package com.prisarel.chat;

import java.util.UUID;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ChatSender {

    public final String name;
    public final UUID uuid;
    @Nullable
    public final String displayName;

}
