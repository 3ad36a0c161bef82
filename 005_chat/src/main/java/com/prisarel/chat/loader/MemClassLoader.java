package com.prisarel.chat.loader;

import java.lang.reflect.InvocationTargetException;

/**
 * Class loader the platform loaders build their bootstrap through: it loads the named bootstrap
 * class and creates it with the platform loader as the one constructor argument.
 */
public class MemClassLoader extends ClassLoader {

    public MemClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Creates {@code className} through its constructor taking {@code argType}, passing
     * {@code arg}.
     */
    public <T> LoaderBootstrap createLoader(String className, Class<T> argType, T arg) {
        try {
            Class<? extends LoaderBootstrap> type = loadClass(className).asSubclass(LoaderBootstrap.class);
            return type.getConstructor(argType).newInstance(arg);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("bootstrap class " + className + " is not in this build", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("bootstrap class " + className + " failed to start", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("bootstrap class " + className + " cannot be created", e);
        }
    }
}
