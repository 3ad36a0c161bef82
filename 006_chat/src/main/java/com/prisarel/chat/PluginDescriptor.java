/*
 * Describes a plugin through its name, version, prefix, dependencies and enabled flag, and derives
 * a display name, a label and a data file from them; getDataFile picks a folder and names the file
 * with getDisplayName.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface PluginDescriptor {
   String getName();

   String getVersion();

   @Nullable
   String getDescription();

   List<PluginDescriptor> getDependencies();

   String getPrefix();

   default File getDataFile(DriverLoaderFactory connectionHolder, boolean isApi) {
      // The dependent folder is used only when the plugin has at least one dependency and isApi is
      // false; every other case uses the default folder.
      return new File(
         !this.getDependencies().isEmpty() && !isApi ? connectionHolder.dependentFolder : connectionHolder.defaultFolder,
         this.getDisplayName(isApi)
      );
   }

   boolean isEnabled();

   default String getDisplayName(boolean api) {
      String prefix = this.getPrefix() + NameSeparatorText.decode("", (byte)96, 66);
      String suffix = prefix + this.getVersion() + SuffixDecoder.unscramble("", (byte)96, 65);
      if (api) {
         suffix = suffix + ApiSuffixText.unscramble("", (byte)96, 65);
      }

      return suffix;
   }

   default String getLabel() {
      return this.getPrefix() + CommonTextDecoder.unwrap("", (byte)26, 69) + this.getVersion();
   }
}
