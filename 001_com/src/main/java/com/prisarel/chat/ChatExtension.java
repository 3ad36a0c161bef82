/*
 * Interface that adds nothing beyond what TagReplacerBase declares.
 */
package com.prisarel.chat;

public interface ChatExtension extends TagReplacerBase {

}
