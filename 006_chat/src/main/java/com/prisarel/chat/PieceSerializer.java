package com.prisarel.chat;

/**
 * Turns message pieces into their JSON form and back ({@link TagSerializer} implements it; its
 * file names it PieceCodec, which here is a string helper). Written from the implementation.
 */
public interface PieceSerializer {

    Object encodePieces(Object pieces);

    Object parseComponentsJson(Object jsonArray);
}
