package com.prisarel.chat.loader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Class loader the platform loaders build their bootstrap through: it loads the named bootstrap
 * class and creates it with the platform loader as the one constructor argument. The plug-in's
 * own classes are defined here from the jar's bytes, so that the core's resource helpers find
 * their jar through this loader; the loaders, the public API, the channel types and the event bases,
 * which other plug-ins share, stay with the parent (the host's plug-in class loader).
 */
public class MemClassLoader extends ClassLoader {

    private static final String OWN_PACKAGE = "com.prisarel.chat.";
    private static final String[] SHARED_PACKAGES = {"com.prisarel.chat.loader.", "com.prisarel.chat.api.", "com.prisarel.chat.channel.",
            "com.prisarel.chat.ncore."};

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

    /** A resource of the plug-in jar, or null when it has none. */
    public InputStream getInJarResourceAsStream(String name) {
        return getParent().getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
    }

    /** The host's class loader of the plug-in, which serves the classes and resources shared with other plug-ins. */
    public ClassLoader getParentLoader() {
        return getParent();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                try (InputStream in = getInJarResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        throw new ClassNotFoundException(name);
                    }
                    byte[] bytes = in.readAllBytes();
                    type = defineClass(name, bytes, 0, bytes.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    private static boolean isOwn(String name) {
        if (!name.startsWith(OWN_PACKAGE)) {
            return false;
        }
        for (String shared : SHARED_PACKAGES) {
            if (name.startsWith(shared)) {
                return false;
            }
        }
        return true;
    }
}
