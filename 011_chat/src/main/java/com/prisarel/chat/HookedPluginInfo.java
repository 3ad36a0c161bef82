package com.prisarel.chat;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface HookedPluginInfo {

	boolean isLoaded();

	boolean isEnabled();

	String getIdentifier();

    String getName();

    default String getFullName() {
        return getName() + MessageFormatterHelper.decode("", (byte) 37, 66) + getVersion();
    }

    String getVersion();

    @Nullable
	String getWebsite();

	List<EncryptedLabel> getDependencies();

    default String getLabel(boolean withChannel) {
		String result = getName() + ExceptionMessages2.decode("", (byte) 82, 65) + getVersion() + ChatStringsHelper.decode("", (byte) 82, 68);
		if (withChannel) {
			result += ChatChannelStrings.decode("", (byte) 82, 66);
		}
        return result;
    }

    default File getFile(ClassLoaderFactory loader, boolean withChannel) {
        return new File(loader.directory, getLabel(withChannel));
    }

}
