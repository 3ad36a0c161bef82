/*
 * Loads classes from the given URLs with the system loader's parent as delegate, bypassing the
 * application class path; parallel capable.
 */
package com.prisarel.chat;

import java.net.URL;
import java.net.URLClassLoader;

public class IsolatedClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    public IsolatedClassLoader(URL[] urls) {
        super(urls, ClassLoader.getSystemClassLoader().getParent());
    }
}
