/*
 * Describes a loadable chat plugin by id, name, version, dependencies, optional source and load
 * state; default methods derive its display name, file name and file location from name and
 * version.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface ChatPlugin {

    String getId();

    default File getFile(BootstrapFactory BootstrapHandle, boolean extension) {
        return new File(BootstrapHandle.directory, getFileName(extension));
    }

    String getName();

    boolean isEnabled();

    List<TextCipher> getDependencies();

    @Nullable
    String getSource();

    boolean isLoaded();

    default String getDisplayName() {
        return getName() + StringDecoderF.decode("\u0159\u01b0", (byte)93, 65) + getVersion();
    }

    String getVersion();

    default String getFileName(boolean extension) {
        String fileName = getName() + ErrorCodec.decode("\u055e", (byte)117, 69) + getVersion() + StringDecoderC.decode("\u055f\u059c\u0594\u05a6", (byte)117, 69);
        // The extra suffix is added only when extension is true, so getFile resolves two different
        // names in the same directory.
        if (extension) fileName += DescriptorDecoder.decode("\u0197\u01de\u01d8\u01dc", (byte)117, 66);
        return fileName;
    }
}
