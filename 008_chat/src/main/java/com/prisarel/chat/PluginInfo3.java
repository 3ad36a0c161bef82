/*
 * Describes a plugin's identity, state and channels, and derives from them a display label and the
 * location of a data file.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface PluginInfo3 {

    String getId();

    String getName();

    String getVersion();

    @Nullable
    String getSuffix();

    boolean isEnabled();

    List<ChatPart> getChannels();

    /**
     * Uses fallbackFolder when there are no channels or self is true, and primaryFolder otherwise.
     * The file name is getLabel(self), so self files also get the pretty segment.
     */
    default File resolveFile(DataDirectoryAlt dd, boolean self) {
        return new File(getChannels().isEmpty() || self ? dd.fallbackFolder : dd.primaryFolder, getLabel(self));
    }

    /**
     * Appends the name, a decoded separator, the version and a decoded suffix; pretty adds one
     * more decoded segment.
     */
    default String getLabel(boolean pretty) {
        StringBuilder sb = new StringBuilder();
        sb.append(getName()).append(CipherStringDecoder.A("\u00ae", (byte) 1, 65)).append(getVersion()).append(FormatStringDecoderG.F("\u04eb\u0528\u0520\u0532", (byte) 1, 70));
        if (pretty) sb.append(FormatStringDecoderE.F("\u04eb\u0532\u052c\u0530", (byte) 1, 70));
        return sb.toString();
    }

    default String describe() {
        return getName() + MethodDescriptorDecoder.D("\u04ef\u0546", (byte) 94, 68) + getVersion();
    }

}
