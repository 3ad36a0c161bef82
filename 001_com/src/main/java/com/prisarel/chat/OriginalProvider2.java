package com.prisarel.chat;

public interface OriginalProvider2 {

    /**
     * @return original instance.
     */
    <T> T original();

}
