package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public abstract class DataFormat {
   private static final Map<Class<? extends DataFormat>, DataFormat> INSTANCES;

   public abstract ConfigSection parseString(String contents);

   public abstract ConfigSection getOrAdd(String value, ConfigSection defaultValue);

   public abstract void writeTo(ConfigSection section, Writer writer);

   public abstract ConfigSection readFile(File file) throws IOException;

   public abstract ConfigSection readStream(InputStream stream);

   public abstract void writeFile(ConfigSection section, File file) throws IOException;

   public abstract ConfigSection readReaderInto(Reader reader, ConfigSection section);

   public abstract ConfigSection readFileInto(File file, ConfigSection section) throws IOException;

   public abstract ConfigSection readStreamInto(InputStream stream, ConfigSection section);

   public abstract ConfigSection readReader(Reader reader);

   public static DataFormat forClass(Class<? extends DataFormat> type) {
      return INSTANCES.get(type);
   }

   public DataFormat() {
   }

   static {
      INSTANCES = new HashMap<>();

      // A format whose library is missing from the classpath is skipped
      try {
         INSTANCES.put(YamlConfig.class, new YamlConfig());
      } catch (NoClassDefFoundError noClassDefFoundError) {
      }

      try {
         INSTANCES.put(SecondDataFormat.class, new SecondDataFormat());
      } catch (NoClassDefFoundError noClassDefFoundError1) {
      }

   }
}
