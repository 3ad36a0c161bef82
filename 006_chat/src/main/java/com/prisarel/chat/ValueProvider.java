/*
 * Supplies a value whose type the caller chooses through T.
 */
package com.prisarel.chat;

public interface ValueProvider {

    <T> T provide();

}
