/*
 * Interface whose single getter exposes an implementer's name.
 */
package com.prisarel.chat;

public interface Named3 {
    public String getName();
}
