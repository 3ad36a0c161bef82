package com.prisarel.chat;

import java.util.Optional;

import org.bukkit.Sound;

/**
 * The sounds played on a private message ({@link PrivateMessageHandler2}) and on a mention
 * ({@link PublicMessageListener}). No folder held it and no caller sets a sound, so both stay empty
 * and nothing is played; {@link ChatListenerRegistry} loads the class early through
 * {@link #values()}.
 */
final class SoundHelper {

    static final Optional<Sound> PRIVATE_MESSAGE = Optional.empty();
    static final Optional<Sound> MENTION_SOUND = Optional.empty();

    private SoundHelper() {
    }

    @SuppressWarnings("unchecked")
    static Optional<Sound>[] values() {
        return new Optional[]{PRIVATE_MESSAGE, MENTION_SOUND};
    }
}
