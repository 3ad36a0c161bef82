package com.prisarel.chat;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the core keeps the libraries it loads ({@link PluginFacade#getCache()}): a folder for
 * libraries other libraries depend on and one for the rest ({@link PluginDescriptor#getDataFile}).
 * No folder held it; written from its callers.
 */
public class DriverLoaderFactory {

    final File defaultFolder;
    final File dependentFolder;

    public DriverLoaderFactory(File folder) {
        this.defaultFolder = folder;
        this.dependentFolder = new File(folder, "dependencies");
    }

    /**
     * Whether the given libraries are loaded for the plug-in's own classes (the SQL sources load
     * their driver by name afterwards). A null entry is a library the plug-in's class path already
     * holds. Fetching a named library and putting it on the plug-in's class path is done by no class
     * of any folder, so a named library is reported as not loaded.
     */
    public boolean load(PluginDescriptor[] libraries) {
        for (PluginDescriptor library : libraries) {
            if (library != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A class loader over the jars of the given libraries in these folders, apart from the
     * server's classes (null entries are skipped).
     */
    public IsolatedClassLoader create(PluginDescriptor[] libraries) {
        List<URL> urls = new ArrayList<>();
        for (PluginDescriptor library : libraries) {
            if (library == null) {
                continue;
            }
            try {
                urls.add(library.getDataFile(this, false).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return new IsolatedClassLoader(urls.toArray(new URL[0]));
    }
}
