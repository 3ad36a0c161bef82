package com.prisarel.chat.api.util;

/**
 * One tagged piece of a parsed format: its tag key and its component.
 */
public interface MessagePiece extends Cloneable {

    String key();

    Component component();

    MessagePiece editText(String text);

    MessagePiece editComponent(Component component);

    MessagePiece clone();
}
