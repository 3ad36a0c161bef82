package com.prisarel.chat;

public interface MessageTarget {
    ChatEngine getDelegate();
    
    default void sendMessage(Attachment attachment) {
        getDelegate().attach(attachment);
    }
    
    default void sendById(int id) {
        getDelegate().setFlags(id);
    }
}
