package com.prisarel.chat;

public interface MessageTarget {
    CallSiteStrings2 getDelegate();
    
    default void sendMessage(ChatWrapper attachment) {
        getDelegate().attach(attachment);
    }
    
    default void sendById(int id) {
        getDelegate().setFlags(id);
    }
}
