package com.prisarel.chat;

/**
 * A recipient of chat messages that can be checked for permissions.
 */
public interface ChatSender extends Unwrappable {

   /**
    * Checks a permission of this sender
    *
    * @param perm the permission
    * @return the result of the permission check
    */
   boolean hasPermission(String perm);

   /**
    * Sends this sender a message
    *
    * @param message message to be displayed
    */
   void sendMessage(String message);

   /**
    * Returns the name of this sender
    *
    * @return Name of the sender
    */
   String getName();

   /**
    * @return {@link ChatKind#CONNECTION} for a {@link ChatConnection}, otherwise {@link ChatKind#OTHER}
    */
   default ChatKind getKind() {
      // Decided by runtime type alone, so any ChatConnection reports CONNECTION regardless of its
      // own state.
      return (this instanceof ChatConnection) ? ChatKind.CONNECTION : ChatKind.OTHER;
   }


   /**
    * Method which uses String.format to send the formatted message to the sender
    *
    * @see String#format(String, Object...)
    * @param format message to be formatted
    * @param args To format
    */
   default void sendFormatted(String format, Object... args) {
      // Arguments follow String.format rules; a mismatched pattern throws IllegalFormatException
      // before anything is sent.
      this.sendMessage(String.format(format, args));
   }
}
