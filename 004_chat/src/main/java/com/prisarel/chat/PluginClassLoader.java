/*
 * Class loader over the given URLs, parallel capable, whose parent is the system loader's parent,
 * so application classpath classes aren't delegated.
 */
package com.prisarel.chat;

import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    public PluginClassLoader(URL[] urls) {
        super(urls, ClassLoader.getSystemClassLoader().getParent());
    }
}
