// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.loader;

import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;

/** Creates a plug-in's bootstrap by class name, handing its constructor the platform loader. */
public final class BootstrapFactory {
    private BootstrapFactory() {
    }

    public static <L> LoaderBootstrap create(String bootstrapClass, Class<L> loaderType, L loader) {
        try {
            return (LoaderBootstrap) Class.forName(bootstrapClass, true, loader.getClass().getClassLoader())
                    .getConstructor(loaderType).newInstance(loader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + bootstrapClass, e);
        }
    }
}
