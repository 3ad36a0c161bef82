// Stand-in for org.apache.commons.io.input.StreamReader, a reader type named by the maker's library
// com.evvalia.plugins (PluginLoader's constructor); no member of it is called.
package org.apache.commons.io.input;

import java.io.InputStream;

/** Reads a plug-in's resources; the library keeps it for its plug-in loader. */
public class StreamReader {
    private final InputStream in;

    public StreamReader(InputStream in) {
        this.in = in;
    }
}
