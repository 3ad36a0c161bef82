package com.prisarel.chat;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface PluginInfo {
   String getAuthor();

   @Nullable
   String getDescription();

   List<ExportEntry> getDependencies();

   String getName();

   default File resolveDataFile(ChatChannel channel, boolean requiresDecoding) {
      return new File(!this.getDependencies().isEmpty() && !requiresDecoding ? channel.primaryFolder
            : channel.fallbackFolder, this.getFullName(requiresDecoding));
   }

   String getVersion();

   boolean isEnabled();

   default String getVersionedName() {
      return this.getName() + StringDecoderThirteen.decode("", (byte) '^', 70) + this.getVersion();
   }

   default String getFullName(boolean requiresDecoding) {
      String result = this.getName() + StringDecoderA.decode("", (byte)4, 70) + this.getVersion() + ChatStringsC.decode("", (byte)4, 65);
      if (requiresDecoding) {
         result = result + StringDecoderC.decode("", (byte)4, 66);
      }

      return result;
   }
}
