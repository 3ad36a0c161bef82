/*
 * Finds declared fields, methods and constructors by name, by exact parameter types or by position
 * among type-matching fields, enables access on each result, and wraps invocation with variants
 * that return null on failure. Error messages for rejected arguments are built at run time:
 * linkedDecode and linkedDecodeSecond link a call site through bootstrap method c, whose target,
 * method a, decrypts an entry of encryptedStrings once and caches it in decryptedStrings.
 * CallSiteLinkage stores each linked handle, or its linking error, exactly once. The static blocks
 * must finish first, because they size the string tables, fill them and set the flags that decide
 * every setAccessible argument.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectionHelper {
  /**
   * Integer.reverse(0) is 0; findFieldByTypeIndex passes this as the index for linkedDecodeSecond,
   * so that message comes from slot 0 of the string tables.
   */
  private static int intKeyD;
  
  /**
   * Integer.reverse(Integer.MIN_VALUE) moves the top bit to bit 0, giving 1; findFieldByNames
   * passes this to linkedDecode, so that message comes from slot 1.
   */
  private static int intKeyJ;
  
  /**
   * Holds stringCount Base64 entries; any index given to method a must be below stringCount.
   */
  private static String[] encryptedStrings;
  
  /**
   * First position findMethodByNameAndReturn examines; 0 means every declared method is scanned.
   */
  private static int methodScanStart = 0;
  
  private static int fieldAccessAllowed;
  
  /**
   * Java masks int shift counts to five bits, so >>> 60 acts as >>> 28 and << -60 as << 4;
   * 268435456 is 2^28, giving 1 | 0 (2^32 overflows to 0), so findMethodByNameAndReturn passes
   * true to setAccessible.
   */
  private static int methodAccessFlag = (268435456 >>> 60 | 268435456 << -60) & ~0;
  
  /**
   * Same pattern: 140 masks to 12 and -140 to 20, so 4096 (2^12) gives 1 | 0 and
   * getDeclaredMethodAccessible enables access.
   */
  private static int accessFlag = (4096 >>> 140 | 4096 << ~140 + 1) & ~0;
  
  private static int decryptedCapacity;
  
  private static int fieldAccessFlag;
  
  /**
   * Assigned in initEncryptedStrings and XORed with a mask there to form its eight key bytes.
   */
  private static long cipherKey;
  
  private static long longKeyF;
  
  private static long keyLongB;
  
  /**
   * Cache filled lazily by method a; a non-null slot is returned without decrypting again.
   */
  private static String[] decryptedStrings;
  
  /**
   * Start position in the declared-field array for findFieldByTypeIndex; Integer.reverse(0) leaves
   * it 0.
   */
  private static int fieldLoopStart;
  
  /**
   * Holds the same reversed value as longKeyE, and keyLongB matches longKeyF, so the nonce built
   * in findFieldByNames equals the one in findFieldByTypeIndex; only the int index differs.
   */
  private static long longKeyK;
  
  private static int constructorAccessFlag;
  
  private static long longKeyE;
  
  /**
   * First name position tried by findFieldByNames; both its initializer and the second static
   * block give 0.
   */
  private static int fieldSearchStart = 0;
  
  private static int stringCount;
  
  /**
   * Counter start for matching fields; 0 makes the index of findFieldByTypeIndex zero-based.
   */
  private static int fieldIndexStart = (0 >>> 129 | 0 << 129) & 0xFFFFFFFF;
  
  static {
    intKeyD = Integer.reverse(0);
    // longKeyE and longKeyF are XORed to form the nonce passed to linkedDecodeSecond.
    longKeyE = Long.reverse(-1269273882710887041L);
    longKeyF = Long.reverse(7926335344172072960L);
    fieldLoopStart = Integer.reverse(0);
    // 8388608 is 2^23: >>> 23 gives 1 and << 23 overflows int to 0, so the flag is 1 and
    // findFieldByTypeIndex enables access on its match.
    fieldAccessFlag = 8388608 >>> 23 | 8388608 << 23;
    intKeyJ = Integer.reverse(Integer.MIN_VALUE);
    longKeyK = Long.reverse(-1269273882710887041L);
    keyLongB = Long.reverse(7926335344172072960L);
  }
  
  static {
    fieldSearchStart = 0 >>> 86 | 0 << 86;
    // 73 masks to 9 and -73 to 23; 512 is 2^9, so this gives 1 | 0 and getDeclaredFieldAccessible
    // enables access.
    fieldAccessAllowed = (512 >>> 73 | 512 << ~73 + 1) & ~0;
    constructorAccessFlag = Integer.reverse(Integer.MIN_VALUE);
    // 173 masks to 13 and -173 to 19; 16384 is 2^14, so >>> 13 gives 2 and << 19 overflows to 0,
    // making the cache two slots long, as many as stringCount.
    decryptedCapacity = (16384 >>> 173 | 16384 << ~173 + 1) & ~0;
    // Integer.reverse(1073741824) moves bit 30 to bit 1, giving 2.
    stringCount = Integer.reverse(1073741824);
    // Both arrays must exist before initEncryptedStrings writes into encryptedStrings; calling it
    // earlier would throw NullPointerException during class initialization.
    decryptedStrings = new String[decryptedCapacity];
    encryptedStrings = new String[stringCount];
    initEncryptedStrings();
  }
  
  /**
   * Runs during class initialization and fills both slots of encryptedStrings from decode helpers;
   * any failure escapes through rethrowUnchecked, fails class initialization and makes every later
   * use of the class throw.
   */
  private static void initEncryptedStrings() {
    try {
      cipherKey = -95584570115275145L;
      // Method a derives its key the same way from its long argument, with 0x76 also XORed in.
      long key = cipherKey ^ 0xB9645D7D41868981L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
      // Key bytes are taken most significant first: shifting left by i*8 and then right by 56
      // isolates byte i.
      byte[] bs = new byte[8];
      bs[0] = (byte)(int)(key >>> 56L);
      for (int i = 1; i < 8; i++)
        bs[i] = (byte)(int)(key << i * 8 >>> 56L); 
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
      // only the first case runs; the others are never reached
      for (int i = 0, j = 1; i < j; i++) {
        switch (i) {
          case 0:
            encryptedStrings[0] = StringDecryptorE.decode("\u0566\u0584\u0587\u0552\u0567\u0590\u0570\u0596\u0580\u054b\u0550\u0588\u058e\u059b\u059a\u057c\u055b\u0579\u0580\u055a\u0577\u0594\u0563\u0575\u0576\u05a6\u059a\u0565\u0576\u056c\u059b\u056b", (byte)91, 69);
            encryptedStrings[1] = StringDecoderA.decode("\u0182\u0197\u01a5\u0187\u0180\u0186\u0187\u01a5\u0194\u0192\u01aa\u01a7\u01a4\u017a\u019c\u01bc\u018b\u01bb\u017d\u017d\u01be\u017c\u0180\u0192\u0183\u01a7\u0182\u01b1\u01b6\u01a8\u01bf\u01c0", (byte)91, 66);
            break;
          case 1:
            encryptedStrings[0] = StringDecoderH.decode("\u0566\u0584\u0587\u0552\u0567\u0590\u0570\u0596\u0580\u054b\u0550\u0588\u058e\u059b\u059a\u057c\u055b\u0579\u0580\u055a\u0577\u0599\u059a\u0564\u05a6\u0587\u05a6\u0565\u05a5\u0588\u059d\u058e", (byte)91, 70);
            encryptedStrings[1] = StringDecoderI.decode("\u0182\u0197\u01a5\u0187\u0180\u0186\u0187\u01a5\u0194\u0192\u01aa\u01a7\u01a4\u017a\u019c\u01bc\u018b\u01bb\u017d\u017d\u01be\u01c1\u019b\u0192\u017d\u0183\u0197\u01c7\u019b\u01a4\u019e\u01cb\u0180\u01a7\u01bb\u019d\u01cf\u01cc\u019d\u01ae\u01a6\u01a1\u01b4\u019d", (byte)91, 65);
            break;
          case 2:
            encryptedStrings[0] = ByteStringCodecTwelve.decode("\u053f\u051f\u052b\u0514\u0536\u053f\u0514\u0505\u0504\u0530\u0521\u050e", (byte)91, 67);
            break;
          case 4:
            encryptedStrings[0] = ChannelTextDecoder.decode("\u0181\u019a\u01a6\u01b2\u019d\u018e\u0184\u0183\u01b1\u0174\u0198\u017d", (byte)91, 65);
            break;
          default:
            break;
        } 
      } 
    } catch (Throwable e) {
      // The cast inside rethrowUnchecked is erased, so the original Throwable, even a checked one,
      // propagates unchanged.
      throw rethrowUnchecked(e);
    } 
  }
  
  // Bootstrap method, looked up by the name "c"; binds call sites to the method named "a"
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
    // findStatic resolves the target with a descriptor decoded at run time against this class's
    // loader, and asType adapts it to the call site's requested type so CallSiteLinkage.site's
    // type check passes.
    try {
      return new MutableCallSite(lookup.findStatic(ReflectionHelper.class,
            new String(new byte[] { 97 }, StandardCharsets.UTF_8),
            MethodType.fromMethodDescriptorString(DescriptorStringDecoder.decode("\u0137\u0159\u015b\u013b\u015f\u017e\u0176\u018c\u0178\u0147\u0185\u017b\u0189\u0183\u014c\u0171\u0193\u0192\u018a\u0190\u018a\u015f", (byte)72, 65), ReflectionHelper.class.getClassLoader()))
          .asType(type));
    } catch (Exception e) {
      // Lookup or descriptor failures become a RuntimeException naming the requested name and
      // type; CallSiteLinkage.site wraps it in BootstrapMethodError.
      throw new RuntimeException(MessageStringDecoder.decode("\u0172\u017f\u017e\u0141\u0181\u017d\u0178\u0181\u018c\u017b\u0148\u017d\u0183\u017d\u0191\u014d\u04d3\u04dc\u04e1\u04ea\u04e1\u04c7\u04e9\u04da\u04c7\u04d1\u04e8\u04ef\u04df\u04ea\u0167", (byte)72, 65) + name + ShortStringDecoder.decode("\u053e", (byte)72, 69) + type.toString(), e);
    } 
  }
  
  /**
   * Tries the names in order and returns the first field declared directly on clazz, with access
   * enabled, or null when none exists; superclasses are not searched. An empty name array is
   * rejected with a message from linkedDecode.
   */
  @Nullable
  public static Field findFieldByNames(Class<?> clazz, String... nameArray) {
    if (nameArray.length == 0)
      throw new IllegalArgumentException(linkedDecode(intKeyJ, longKeyK ^ keyLongB)); 
    String[] nameArray2 = nameArray;
    for (int i2 = nameArray2.length, i = fieldSearchStart; i < i2; i++) {
      String name = nameArray2[i];
      try {
        // The first match returns at once, so later names are ignored even if they also exist.
        return getDeclaredFieldAccessible(clazz, name);
      } catch (NoSuchFieldException noSuchFieldException) {
        // try the next name
      }
    } 
    return null;
  }
  
  /**
   * Matches only methods declared on clazz with exactly these parameter types;
   * NoSuchMethodException propagates, unlike in findMethodOrNull.
   */
  public static Method getDeclaredMethodAccessible(Class<?> clazz, String methodName, Class<?>... parameters) throws NoSuchMethodException {
    Method method = clazz.getDeclaredMethod(methodName, parameters);
    method.setAccessible((accessFlag != 0));
    return method;
  }
  
  /**
   * The cast to T is unchecked; a wrong T fails with ClassCastException where the caller assigns
   * the result.
   */
  public static <T> T invokeMethod(Method method, Object object, Object... args) throws IllegalAccessException, InvocationTargetException {
    return (T)method.invoke(object, args);
  }
  
  /**
   * Returns the index-th declared field, from zero, among those whose type fits type, or null if
   * fewer match; a null type counts every field. Object.class matches only fields declared as
   * Object, while any other type matches assignable types but never Object fields. Example: fields
   * String a, Object b, String c with CharSequence and index 1 skip b and return c.
   * getDeclaredFields has no guaranteed order.
   */
  @Nullable
  public static Field findFieldByTypeIndex(Class<?> clazz, @Nullable Class<?> type, int index) {
    if (index < 0)
      throw new IllegalArgumentException(linkedDecodeSecond(intKeyD, longKeyE ^ longKeyF) + index); 
    Field[] fields = clazz.getDeclaredFields();
    if (fields.length > 0) {
      int currentIndex = fieldIndexStart;
      for (int i = fieldLoopStart; i < fields.length; i++) {
        Field field = fields[i];
        if (type != null) {
          Class<?> fieldClazz = field.getType();
          if (type == Object.class) {
            if (fieldClazz != Object.class)
              continue; 
          } else if (fieldClazz == Object.class || !type.isAssignableFrom(fieldClazz)) {
            continue;
          } 
        } 
        // currentIndex advances only for fields that passed the type filter, so index counts
        // matches rather than all fields.
        if (currentIndex == index) {
          field.setAccessible((fieldAccessFlag != 0));
          return field;
        } 
        currentIndex++;
      } 
    } 
    return null;
  }
  
  @Nullable
  public static Method findMethodOrNull(Class<?> clazz, String methodName, Class<?>... parameters) {
    try {
      return getDeclaredMethodAccessible(clazz, methodName, parameters);
    } catch (NoSuchMethodException noSuchMethodException) {
      return null;
    } 
  }
  
  /**
   * Declared constructors only, with access enabled; NoSuchMethodException propagates.
   */
  public static <T> Constructor<T> getDeclaredConstructorAccessible(Class<?> clazz, Class<?>... parameters) throws NoSuchMethodException {
    Constructor<T> constructor = (Constructor<T>)clazz.getDeclaredConstructor(parameters);
    constructor.setAccessible((constructorAccessFlag != 0));
    return constructor;
  }
  
  @Nullable
  public static <T> Constructor<T> findConstructorOrNull(Class<?> clazz, Class<?>... parameters) {
    try {
      return getDeclaredConstructorAccessible(clazz, parameters);
    } catch (NoSuchMethodException|ClassCastException noSuchMethodException) {
      return null;
    } 
  }
  
  /**
   * A null receiver means the method must be static; Method.invoke throws NullPointerException for
   * an instance method.
   */
  public static <T> T invokeStatic(Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
    return invokeMethod(method, null, args);
  }
  
  /**
   * Returns the first declared method whose name and return type match, either check skipped when
   * its argument is null, and whose parameter types equal parameters exactly and in order.
   * Example: null name, int.class and no parameters select the first declared no-argument method
   * returning int.
   */
  @Nullable
  public static Method findMethodByNameAndReturn(Class<?> clazz, @Nullable String methodName, @Nullable Class<?> returnType, Class<?>... parameters) {
    Method[] methodArray;
    Method method;
    for (int j = (methodArray = clazz.getDeclaredMethods()).length, i = methodScanStart; i < j; i++) {
      method = methodArray[i];
      if ((methodName == null || method.getName().equals(methodName)) && (returnType == null || method.getReturnType().equals(returnType)) && Arrays.equals(method.getParameterTypes(), parameters)) {
        method.setAccessible((methodAccessFlag != 0));
        return method;
      } 
    } 
    return null;
  }
  
  /**
   * findFieldByNames relies on the NoSuchFieldException thrown here to move on to its next name.
   */
  public static Field getDeclaredFieldAccessible(Class<?> clazz, String fieldName) throws NoSuchFieldException {
    Field field = clazz.getDeclaredField(fieldName);
    field.setAccessible((fieldAccessAllowed != 0));
    return field;
  }
  
  /**
   * Null stands both for a null method and for a caught failure, including exceptions thrown by
   * the invoked method, which arrive wrapped in InvocationTargetException;
   * IllegalArgumentException for bad arguments still propagates.
   */
  public static <T> T invokeStaticSafe(Method method, Object... args) {
    if (method != null)
      try {
        return invokeStatic(method, args);
      } catch (InvocationTargetException|IllegalAccessException|ClassCastException throwable) {
        return null;
      }  
    return null;
  }
  
  /**
   * Position among all declared fields, with no type filter.
   */
  @Nullable
  public static Field findFieldByIndex(Class<?> clazz, int index) {
    return findFieldByTypeIndex(clazz, null, index);
  }
  
  // Looked up by the name "a" from the bootstrap method; decrypts and caches the string at the given index
  private static String a(int index, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long key = l ^ 0x76L ^ 0xB9645D7D41868981L;
    // Only the first request for an index builds a key and decrypts; later calls return the cached
    // value whatever long they pass.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory secretKeyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] { 
              68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 
              67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
        secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
      } catch (Exception exception) {
        // A cipher or key factory that cannot be obtained becomes a RuntimeException with a
        // message from another decode helper.
        throw new RuntimeException(ByteStringCodecTwelve.decodeAlternate("\u010a\u0117\u0116\u00d9\u0119\u0115\u0110\u0119\u0124\u0113\u00e0\u0115\u011b\u0115\u0129\u00e5\u046b\u0474\u0479\u0482\u0479\u045f\u0481\u0472\u045f\u0469\u0480\u0487\u0477\u0482", (byte)20, 66));
      } 
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(int)(key >>> 56L);
      for (int i = 1; i < 8; i++)
        keyBytes[i] = (byte)(int)(key << i * 8 >>> 56L); 
      cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // Decryption errors such as BadPaddingException are declared, not caught, so they reach
      // whoever invoked the call site.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    } 
    return decryptedStrings[index];
  }
  
  /**
   * Same as invokeStaticSafe, but with an explicit receiver.
   */
  @Nullable
  public static <T> T invokeSafe(Method method, Object object, Object... args) {
    if (method != null)
      try {
        return invokeMethod(method, object, args);
      } catch (InvocationTargetException|IllegalAccessException|ClassCastException throwable) {
        return null;
      }  
    return null;
  }
  
  /**
   * The generic throws clause lets checked exceptions leave undeclared; the method never returns,
   * and callers write throw only to satisfy the compiler.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
    throw (T)throwable;
  }
  
  /**
   * Links cell 0 on first use by running bootstrap c, then calls its target with key and nonce.
   * The first link result, or its error, is kept, so a failed link is rethrown on every call
   * instead of retried.
   */
  private static String linkedDecode(int key, long nonce) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null)
      try {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(0, null, error);
      }  
    try {
      // invokeExact needs the static type (int, long)String exactly, which the String cast and the
      // argument types supply.
      return (String)((CallSite)linked.get()).getTarget().invokeExact(key, nonce);
    } catch (Throwable throwable) {
      // Whatever the target threw, including checked exceptions from method a, is rethrown
      // unchanged.
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * Resolves and caches the handle to c in cell 1; a reflective failure is turned into the
   * matching LinkageError by failure, stored, and thrown by get on every call.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null)
      try {
        linked = CallSiteLinkage.keep(1, 
            MethodHandles.lookup().findStatic(ReflectionHelper.class, "c", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }  
    return (MethodHandle)linked.get();
  }
  
  private static MethodType bootstrapType() {
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, parameters);
  }
  
  /**
   * Call site type; it matches the int and long arguments of both linked decode methods.
   */
  private static MethodType stringType() {
    Class<?>[] parameters = { int.class, long.class };
    return MethodType.methodType(String.class, parameters);
  }
  
  /**
   * Same as linkedDecode, but with its own cell 2; both call sites resolve to the same target.
   */
  private static String linkedDecodeSecond(int key, long nonce) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null)
      try {
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(2, null, error);
      }  
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(key, nonce);
    } catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    } 
  }
  
  /**
   * One-shot holder for a linked value or the LinkageError from linking it, kept in three atomic
   * cells: 0 and 2 for the two call sites, 1 for the bootstrap handle.
   */
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
    
    final Object value;
    
    final LinkageError error;
    
    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps whichever result was stored first; a thread that lost the race reads
      // the winner's entry, so all callers see one outcome.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }
    
    Object get() {
      if (this.error != null)
        throw this.error; 
      return this.value;
    }
    
    /**
     * Accepts only a CallSite whose target type equals the requested type, the third argument;
     * Errors pass through and other throwables are wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object object = bootstrap.invokeWithArguments(arguments);
        if (!(object instanceof CallSite))
          throw new ClassCastException(); 
        if (!((CallSite)object).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return object;
      } catch (Error e) {
        throw e;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    /**
     * Requires a bootstrap taking a Lookup first and at least two parameters, then passes its
     * result through an identity handle of the class in the third argument, which converts it to
     * that type.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error e) {
        throw e;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    /**
     * A LinkageError cause is returned as is; otherwise IllegalAccess, NoSuchMethod and
     * NoSuchField map to their Error counterparts and anything else to
     * IncompatibleClassChangeError, caused by the original's cause or, if none, the original.
     */
    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError)
        return (LinkageError)error.getCause(); 
      LinkageError out = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException)
        out = new IllegalAccessError(error.getMessage()); 
      if (error instanceof NoSuchMethodException)
        out = new NoSuchMethodError(error.getMessage()); 
      if (error instanceof NoSuchFieldException)
        out = new NoSuchFieldError(error.getMessage()); 
      out.initCause((error.getCause() == null) ? error : error.getCause());
      return out;
    }
    
    /**
     * Same unchecked rethrow as rethrowUnchecked.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T)throwable;
    }
  }
}
