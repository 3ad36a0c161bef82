package com.prisarel.chat;

/**
 * Access to the underlying parsed object; the cast to T is unchecked.
 */
public interface LegacyValueHolder {

    <T> T original();

}
