// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.loader;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Lists the classes of one package in the jar (or class folder) a plug-in was loaded from. */
public class PluginClassLoader {
    private final Class<?> anchor;

    public PluginClassLoader(Class<?> anchor) {
        this.anchor = anchor;
    }

    public List<Class<?>> getClasses(String packageName) {
        List<String> names = new ArrayList<>();
        String prefix = packageName.replace('.', '/') + "/";
        try {
            File source = new File(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (source.isDirectory()) {
                Path root = source.toPath();
                Path dir = root.resolve(prefix);
                if (Files.isDirectory(dir)) {
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(source)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(prefix) && name.endsWith(".class")) names.add(name);
                    }
                }
            }
        } catch (IOException | URISyntaxException | NullPointerException e) {
            return new ArrayList<>();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                        anchor.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError ignored) {
                // a class that cannot be linked is left out
            }
        }
        return classes;
    }
}
