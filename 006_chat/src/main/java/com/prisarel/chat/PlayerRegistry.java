/*
 * Looks up chat users by platform object, UUID or name. findPlayer falls back from an exact name
 * to the closest prefix match that ignores case.
 */
package com.prisarel.chat;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public interface PlayerRegistry extends ValueProvider {

   TextSetter getTextSetter();

   ChatUser getPlayerByObject(Object player);

   ChatUser getPlayerByUuid(UUID uuid);

   ChatUser getPlayerByName(String name);

   /**
    * Without an exact match, it picks the player whose name starts with the text, ignoring case,
    * and whose length is closest. Ties keep the first found, and a difference of 0 stops the
    * search. For example, "ste" against "Steven" and "Steve" picks "Steve" (2 versus 3). Returns
    * null if nothing matches.
    */
   default ChatUser findPlayer(String name) {
      ChatUser player = getPlayerByName(name);
      if (player == null) {
         int min = Integer.MAX_VALUE;
         String lc = name.toLowerCase(Locale.ENGLISH);
         for (ChatUser temp : getPlayers()) {
            String actual = temp.getName();
            if (actual.toLowerCase(Locale.ENGLISH).startsWith(lc)) {
               int diff = Math.abs(actual.length() - lc.length());
               if (diff < min) {
                  player = temp;
                  min = diff;
               }

               if (diff == 0) {
                  break;
               }
            }
         }
      }
      return player;
   }

   boolean hasPlayer(String name);

   Collection<ChatUser> getPlayers();

   Lifecycle getLifecycle(ChatBaseHelper<?> helper);

   ChatUser[] getPlayerArray();

   void clear();
}
