package com.prisarel.chat;

/**
 * The first line of the resource {@link ResourceStringDecoder#readResourceLine()} reads from the
 * loader's jar. No folder held it (004 calls it LineParser, 003 ResourceEntry; neither file
 * exists); written from its caller, which only creates it.
 */
public final class ResourceLine {

    private final String line;

    private ResourceLine(String line) {
        this.line = line;
    }

    public static ResourceLine create(String line) {
        return new ResourceLine(line);
    }
}
