package com.prisarel.chat;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface ServerEntry {
    boolean isEnabled();

    @Nullable
    String getDescription();

    String getId();

    String getName();

    String getVersion();

    List<ChatChild> getSessions();

    default File getFile(ClassVerifier fluxus, boolean write) {
        // With no sessions, or when writing, the file goes in the base folder; otherwise reads
        // come from the session folder.
        if (getSessions().isEmpty() || write) return new File(fluxus.baseFolder, describe(write));
        return new File(fluxus.sessionFolder, describe(write));
    }

    /**
     * The write variant appends an extra suffix, so read and write names never coincide.
     */
    default String describe(boolean isWrite) {
        String name = getName() + StringDecoder14.decode("\u0433", (byte) 27, 68) + getVersion() + StringDecoder06.decode("\u0434\u0471\u0469\u047b", (byte) 27, 68);
        if (isWrite) {
            name += StringDecoderM.decode("\u0505\u054c\u0546\u054a", (byte) 27, 70);
        }
        return name;
    }

    default String getTitle() {
        return getName() + StringDecoder18.decode("\u03d5\u042c", (byte) 0, 67) + getVersion();
    }

}
