/*
 * Class loader that delegates past the application class path, so only JDK classes and the given
 * URLs are visible.
 */
package com.prisarel.chat;

import java.net.URL;
import java.net.URLClassLoader;

public class IsolatedClassLoader extends URLClassLoader {

    static {
        // Registering here, in the subclass's static initializer, lets different classes load
        // concurrently under per-class locks.
        registerAsParallelCapable();
    }

    public IsolatedClassLoader(URL[] urls) {
        // The parent is the system loader's parent, so classes on the application class path are
        // not found through delegation.
        super(urls, getSystemClassLoader().getParent());
    }

}
