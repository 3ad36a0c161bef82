package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public abstract class ServiceLocator {

  /**
   * One shared instance per implementation class; forClass returns null for any class that did not
   * register.
   */
  private static final Map<Class<? extends ServiceLocator>, ServiceLocator> formats = new HashMap<>();

  static {
    // Register the available implementations, skipping those whose dependencies are missing.
    try { formats.put(FileService.class, new FileService()); } catch (NoClassDefFoundError ignored) {}
    // A missing optional dependency raises NoClassDefFoundError while constructing; catching it
    // leaves that format unregistered instead of failing class initialization.
    try { formats.put(GsonDocumentCodec.class, new GsonDocumentCodec()); } catch (NoClassDefFoundError ignored) {}
  }

  public static ServiceLocator forClass(Class<? extends ServiceLocator> clazz) {
    return formats.get(clazz);
  }

  public abstract NativeStoreApi read(InputStream input, NativeStoreApi def);

  public abstract NativeStoreApi read(File file) throws IOException;

  public abstract NativeStoreApi read(Reader reader, NativeStoreApi def);

  public abstract void write(NativeStoreApi node, File file) throws IOException;

  public abstract void write(NativeStoreApi node, Writer writer);

  public abstract NativeStoreApi parse(String dump, NativeStoreApi def);

  public abstract NativeStoreApi read(InputStream input);

  public abstract NativeStoreApi read(Reader reader);

  public abstract NativeStoreApi fromString(String dump);

  public abstract NativeStoreApi read(File file, NativeStoreApi def) throws IOException;
}
