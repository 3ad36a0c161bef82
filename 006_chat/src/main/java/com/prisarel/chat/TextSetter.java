/*
 * Declares a command sender whose displayed text can be replaced.
 */
package com.prisarel.chat;

public interface TextSetter extends CommandSender2 {

    void setText(String msg);

}
