package com.prisarel.chat;

import java.io.File;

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
}
