package com.prisarel.chat;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface CommandRegistry {

    SqlDatabase2 findCommand(@NonNull String commandString, @NonNull String... args);

    SqlDatabase2 executeCommand(@NonNull String commandString, @NonNull String... args);

    void unload();

    default void onEnable() {

    }

    @CheckReturnValue
    DatabaseTable getCommand(@NonNull String cmd);

}
