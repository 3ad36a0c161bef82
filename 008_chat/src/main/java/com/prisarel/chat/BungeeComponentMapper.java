/*
 * Turns BungeeCord chat components into legacy formatted strings. Each component's colour and
 * style codes are written before its text, and the full form then recurses into the extra children
 * in order. A component without its own colour takes the nearest ancestor's colour, read through a
 * reflective parent field. The static block resolves that field at class load: it fills the key
 * and size fields, calls initStrings to load the encrypted table, then gets the field name through
 * a lazily linked call site whose target decrypts and caches table entries. Linkage keeps each
 * linked handle or linking failure in a shared atomic array, so every later call reuses the first
 * stored result.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class BungeeComponentMapper {
  /**
   * Builds the full string, including every descendant, by filling one shared builder through
   * appendLegacyText.
   */
  public static String toLegacyText(BaseComponent component) {
    StringBuilder builder = new StringBuilder();
    appendLegacyText(component, builder);
    return builder.toString();
  }
  
  // Links a call site to the string decryption method.
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // The found handle is adapted with asType to the requested type, because Linkage.site
      // rejects a call site whose target type differs from its type argument.
      return new MutableCallSite(lookup.findStatic(BungeeComponentMapper.class,
          new String(new byte[] { 97 }, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(BootstrapDescriptorText.decode("", (byte) 92, 65),
            BungeeComponentMapper.class.getClassLoader()))
          .asType(type));
    } catch (Exception e) {
      // Any lookup or descriptor failure is rewrapped with the requested name and type in the
      // message, keeping the original exception as the cause.
      throw new RuntimeException(BootstrapErrorText.decode("", (byte) 92, 70) + name
          + BootstrapErrorTypeText.decode("", (byte) 92, 70) + type.toString(), e);
    } 
  }
  
  /**
   * Stops at this component: children in getExtra are ignored, and a component that is not a
   * TextComponent yields only its formatting codes.
   */
  public static String toLegacyTextWithoutExtra(BaseComponent component) {
    StringBuilder builder = new StringBuilder();
    appendFormatting(component, builder);
    if (component instanceof TextComponent)
      builder.append(((TextComponent)component).getText()); 
    return builder.toString();
  }
  
  /**
   * Pre-order walk: this component's codes and text come first, then each child in list order, and
   * each child writes its own codes again. A child with no colour of its own repeats its parent's
   * colour code, because getColor climbs to the parent.
   */
  private static void appendLegacyText(BaseComponent component, StringBuilder builder) {
    appendFormatting(component, builder);
    if (component instanceof TextComponent)
      builder.append(((TextComponent)component).getText()); 
    List<BaseComponent> extra = component.getExtra();
    if (extra != null)
      extra.forEach(child -> appendLegacyText(child, builder)); 
  }
  
  /**
   * Colour goes before the style flags because in legacy text a colour code clears earlier styles,
   * so writing bold and then the colour would lose the bold.
   */
  private static void appendFormatting(BaseComponent component, StringBuilder builder) {
    ChatColor color = getColor(component);
    if (color != null)
      builder.append(color); 
    if (component.isBold())
      builder.append(ChatColor.BOLD); 
    if (component.isItalic())
      builder.append(ChatColor.ITALIC); 
    if (component.isUnderlined())
      builder.append(ChatColor.UNDERLINE); 
    if (component.isStrikethrough())
      builder.append(ChatColor.STRIKETHROUGH); 
    if (component.isObfuscated())
      builder.append(ChatColor.MAGIC); 
  }
  
  // Decrypts the encrypted string at the given index once and caches it.
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The seed is XORed with two constants to give the 64-bit key for this call.
    long key = seed ^ 0x14L ^ 0xd00a9f759acbfc50L;
    // Each index is decrypted only on its first request and later calls return the cached string.
    // If decryption throws, the slot stays null and the next call tries again.
    if (decryptedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(CipherErrorText.decode("", (byte) 124, 67));
      } 
      // The key is split big-endian into eight bytes: byte 0 is the top 8 bits, and for i from 1
      // the left shift by 8*i drops the higher bytes so the unsigned shift by 56 leaves byte i.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; i++)
        keyBytes[i] = (byte) (int) (key << i * 8 >>> 56); 
      // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The table entry is Base64-decoded, decrypted, and read as UTF-8.
      decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    } 
    return decryptedCache[index];
  }
  
  @Nullable
  public static ChatColor getColor(BaseComponent component) {
    // A colour set on the component itself wins; otherwise the lookup walks up the parent chain.
    if (component.getColorRaw() != null)
      return component.getColorRaw(); 
    BaseComponent parent;
    try {
      // The parent is read reflectively, and the recursion ends at a component with its own colour
      // or at a null parent, which gives null.
      parent = (BaseComponent)parentField.get(component);
    } catch (Exception e) {
      // The error message comes from errorSite with index errorSiteIndex & errorSiteMask, which is
      // 0 & -1 = 0.
      throw new RuntimeException(errorSite(errorSiteIndex & errorSiteMask, errorSiteKey), e);
    } 
    return (parent != null) ? getColor(parent) : null;
  }
  
  private static void initStrings() {
    try {
      keySeed = -1909480663432315815L;
      long key = keySeed ^ 0xd00a9f759acbfc50L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; i++)
        keyBytes[i] = (byte) (int) (key << i * 8 >>> 56); 
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // With count at 1 the loop body runs once, for index 0, which fills both slots of the
      // two-slot encryptedStrings table.
      int count = 1;
      for (int index = 0; index < count; index++) {
        switch (index) {
          case 0:
            encryptedStrings[0] = PrimaryCipherText.decode("", (byte) 69, 68);
            encryptedStrings[1] = SecondaryCipherText.decode("", (byte) 69, 70);
            break;
          case 1:
            encryptedStrings[0] = AlternatePrimaryCipherText.decode("", (byte) 69, 66);
            encryptedStrings[1] = AlternateSecondaryCipherText.decode("", (byte) 69, 66);
            break;
          case 2:
            encryptedStrings[0] = FallbackCipherText.decode("", (byte) 69, 65);
            break;
          case 4:
            encryptedStrings[0] = SecondaryCipherText.decodeAlternate("", (byte) 69, 65);
            break;
          default:
            break;
        } 
      } 
    } catch (Throwable thrown) {
      // Any throwable, checked ones included, is passed on unchanged through rethrow.
      throw rethrow(thrown);
    } 
  }
  
  /**
   * The cast to T is erased at run time, so the original throwable propagates as it is, while the
   * RuntimeException return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  /**
   * Links slot 0 on first use by building a call site of type (int, long) String through the
   * bootstrap handle. A LinkageError is stored in the slot, so later calls rethrow that same error
   * instead of relinking.
   */
  private static String decryptSite(int index, long seed) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      } 
    } 
    try {
      // invokeExact needs the exact (int, long) String type, hence the String cast and the int and
      // long arguments.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    } 
  }
  
  /**
   * Slot 1 holds the bootstrap handle shared by decryptSite and errorSite, and reflective lookup
   * failures are turned into LinkageErrors by failure.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup()
            .findStatic(BungeeComponentMapper.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      } 
    } 
    return (MethodHandle) linked.get();
  }
  
  private static MethodType bootstrapType() {
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, parameters);
  }
  
  private static MethodType siteType() {
    Class<?>[] parameters = { int.class, long.class };
    return MethodType.methodType(String.class, parameters);
  }
  
  /**
   * Works like decryptSite but uses slot 2, so the error-message site is linked separately from
   * the field-name site.
   */
  private static String errorSite(int index, long seed) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      } 
    } 
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    } 
  }
  
  /**
   * Holds either a linked value or the LinkageError raised while linking it. The cells array has
   * one slot for each lazily linked item: 0 for decryptSite, 1 for the bootstrap handle and 2 for
   * errorSite.
   */
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
    
    final Object value;
    
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet only fills an empty slot, so when threads race the first result wins and
      // every caller gets back that stored entry.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * A stored failure is thrown again on every access.
     */
    Object get() {
      if (error != null)
        throw error; 
      return value;
    }
    
    /**
     * The bootstrap receives (lookup, name, type), so arguments[2] is the expected type. A result
     * that is not a CallSite, or whose target has a different type, becomes an error; Errors pass
     * through and other throwables are wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite))
          throw new ClassCastException(); 
        if (!((CallSite) made).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      } 
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      } 
    }
    
    /**
     * A cause that is already a LinkageError is returned as it is. Otherwise the closest subtype
     * is chosen, defaulting to IncompatibleClassChangeError, and its cause is set to the original
     * exception or that exception's cause.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError)
        return (LinkageError) thrown.getCause(); 
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
        error = new IllegalAccessError(thrown.getMessage()); 
      if (thrown instanceof NoSuchMethodException)
        error = new NoSuchMethodError(thrown.getMessage()); 
      if (thrown instanceof NoSuchFieldException)
        error = new NoSuchFieldError(thrown.getMessage()); 
      error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
      return error;
    }
    
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
  
  /**
   * BaseComponent field that getColor reads to reach a component's parent; it is set once in the
   * static block.
   */
  private static final Field parentField;
  
  /**
   * These initializers run before the static block because they come earlier in the source. Java
   * shift counts are taken mod 32, so zeroIndex is 0, encryptedSize 2, siteTableSize 1, cacheSize
   * 2 and errorSiteMask -1.
   */
  private static int zeroIndex = (0x0 >>> 60 | 0x0 << 4) & (0 | 0);
  
  private static int encryptedSize = (0x1 >>> 31 | 0x1 << 1) & ~0;
  
  private static int siteTableSize = 0x10000000 >>> 92 | 0x10000000 << 4;
  
  private static int cacheSize = (0x4000 >>> 45 | 0x4000 << 19) & ~0;
  
  private static long keySeed;
  
  private static int errorSiteMask = 0xFFFFFFFF >>> 224 | 0xFFFFFFFF << 32;
  
  private static int siteIndex;
  
  private static long siteKey;
  
  private static String[] decryptedCache;
  
  private static long errorSiteKey;
  
  private static String[] encryptedStrings;
  
  private static int siteMask;
  
  private static int errorSiteIndex = (0x0 >>> 96 | 0x0 << 32) & (0 | 0);
  
  static {
    errorSiteKey = Long.reverse(-5603105310130306649L);
    // siteIndex evaluates to 1 and siteMask to -1, so decryptSite is asked for index 1 with
    // siteKey.
    siteIndex = 0x200 >>> 201 | 0x200 << 55;
    siteMask = -1 >>> 142 | -1 << 50;
    siteKey = Long.reverse(-5603105310130306649L);
    // Both arrays must exist before initStrings writes the table and decryptSite reads the cache.
    decryptedCache = new String[cacheSize];
    encryptedStrings = new String[encryptedSize];
    initStrings();
    // fieldNames has one slot; the decrypted name goes into slot 0, and the array is given to
    // ReflectionHelper.findField to resolve parentField.
    String[] fieldNames = new String[siteTableSize];
    fieldNames[zeroIndex] = decryptSite(siteIndex & siteMask, siteKey);
    parentField = ReflectionHelper.findField(BaseComponent.class, fieldNames);
  }
}
