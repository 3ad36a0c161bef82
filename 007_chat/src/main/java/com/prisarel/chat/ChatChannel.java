/*
 * Wraps a CacheValue delegate: nearly every interface method forwards to the delegate set through
 * setDelegate, so calls made before that set fail on the null field. The static block derives its
 * numeric constants, sizes two four-slot string arrays and fills the encoded one through
 * initStrings. toString takes its fixed text through four decodeString methods. Each of these
 * lazily links a MutableCallSite, via bootstrap, to the static decryptor a, which decrypts a
 * Base64 entry once and caches it by index. CallSiteLinkage keeps each linked site, or the error
 * from linking it, in a shared atomic array, so later calls reuse the first outcome.
 */
package com.prisarel.chat;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatChannel implements ValueProvider, CacheValue<Object> {

    /**
     * Target of all forwarding calls and of toString; null until setDelegate runs.
     */
    protected CacheValue<?> delegate;

  // Fills the table of encoded strings that a(int, long) decrypts
  private static void initStrings() {
    try {
      keyLong = -2172931636365796544L;
      // Key material: the stored long XOR a fixed mask, split below into eight key bytes.
      long s = keyLong ^ 0xE3AAA48150F8238AL;
      Cipher cipher = Cipher.getInstance(new String("".getBytes(), StandardCharsets.UTF_8));
      SecretKeyFactory skf = SecretKeyFactory.getInstance(new String("".getBytes(), StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      // Bytes are taken most significant first: byte i shifts left i*8 bits and keeps the top
      // eight, so i = 0 takes bits 63..56 and i = 7 takes bits 7..0.
      keyBytes[0] = (byte) (s >>> 56L);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (s << (i * 8) >>> 56L);
      }
      // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
      cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int i = 0;
      // With max at 1 the loop makes one pass, i = 0, which fills all four slots of
      // encodedStrings.
      int max = 1;
      while (i < max) {
        switch (i)
        {
        case 0:
          encodedStrings[0] = StringDecoder19.decode("", (byte) 9, 70);
          encodedStrings[1] = DescriptorDecoder.decodeMessage("", (byte) 9, 69);
          encodedStrings[2] = MethodTypeDecoder.decode("", (byte) 9, 68);
          encodedStrings[3] = DescriptorDecoder.decode("", (byte) 9, 65);
          break;
        case 1:
          encodedStrings[0] = MethodTypeDecoder.decodeValue("", (byte) 9, 67);
          encodedStrings[1] = StringDecoder29.decode("", (byte) 9, 67);
          encodedStrings[2] = LabelStringDecryptor.decode("", (byte) 9, 67);
          encodedStrings[3] = MessageDecryptor.decode("", (byte) 9, 65);
          break;
        case 2:
          encodedStrings[0] = StringDecoder28.decode("", (byte) 9, 69);
          break;
        case 4:
          encodedStrings[0] = StringDecoder12.decode("", (byte) 9, 67);
          break;
        default:
          break;
        }
        i++;
      }
    }
    catch (Throwable ex)
    {
      // Rethrows the original Throwable unwrapped, checked or not, so class initialization fails
      // with it.
      throw rethrow(ex);
    }
  }
  
  public ChatChannel() {}
  
  public void reset() {}
  
  public void clearState() {}
  
  public void onOpen() {}
  
  public void onClose() {}
  
  @Override
  public <T extends ChatChannel> T getService()
  {
    return (T) this;
  }
  
  @Override
  public <T> T getValue()
  {
    return (T)delegate;
  }
  
  @Override
  public void getAliases() {
    delegate.getAliases();
  }
  
  @Override
  public StatusHolder getTasks() {
    return delegate.getTasks();
  }
  
  @Override
  public MessageRegistry getAdapter() {
    return delegate.getAdapter();
  }
  
  @Override
  public void sendTo(MessageHandler2 dummyClientMessage, MessageHandler2... relatedMessages) {
    delegate.sendTo(dummyClientMessage, relatedMessages);
  }
  
  @Override
  public Object getCooldown() {
    return delegate.getCooldown();
  }
  
  @Override
  public boolean isEnabled() {
    return delegate.isEnabled();
  }
  
  /**
   * Not an override: reaches through the delegate's logger to its channels.
   */
  public ServerEntry[] getItems() {
    return delegate.getLogger().getChannels();
  }
  
  @Override
  public ChatLoader getDelegate() {
    return delegate.getDelegate();
  }
  
  @Override
  public ChatEvent2 getLogger() {
    return delegate.getLogger();
  }
  
  @Override
  public File getFolder() {
    return delegate.getFolder();
  }
  
  @Override
  public ChannelBridge getDelay() {
    return delegate.getDelay();
  }
  
  @Override
  public String getExcludes() {
    return delegate.getExcludes();
  }
  
  @Override
  public String getVersion() {
    return delegate.getVersion();
  }
  
  @Override
  public Object getItem(int index) {
    return delegate.getItem(index);
  }
  
  @Override
  public Logger3 setAsync() {
    return delegate.setAsync();
  }
  
  /**
   * Must run before any forwarding method or toString, which otherwise dereference a null
   * delegate.
   */
  void setDelegate(CacheValue<?> cacheValue) {
    delegate = cacheValue;
  }
  
  @Override
  public void registerListeners(AbstractCache<?> abstractCache, AbstractCache<?>... abstractCaches) {
    delegate.registerListeners(abstractCache, abstractCaches);
  }
  
  private static int cacheSize;
  private static String[] decodedCache;
  /**
   * int shifts use the low five bits, so shifting by 192 is shifting by 0; maskBits is -1, and
   * config & maskBits leaves config unchanged.
   */
  private static int maskBits = (-1 >>> 192 | -1 << ~192 + 1) & ~0;
  
  private static String[] encodedStrings;
  private static int stringCount;
  private static long xorLong;
  private static long saltLong;
  private static long keyLong;
  /**
   * Integer.reverse(0) is 0, so toString's first decoded piece uses index 0.
   */
  private static int config = Integer.reverse(0);
  private static long mixLong = Long.reverse(7843771633269218183L);
  private static int shiftAmount;
  
  private static long saltLongA;
  private static long keyLongB;
  private static long seedLong;
  private static int seedInt;
  private static int bitFlag;

  // Decrypts and caches the string at the given index; the bootstrap method finds it by the name "a"
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Folds the caller's seed with two fixed values into the key, so each call site must pass its
    // matching seed.
    long key2 = seed ^ 0x76L ^ 0xE3AAA48150F8238AL;
    // Decrypts only on the first request for an index; indices run 0 to 3, the size of both
    // arrays.
    if (decodedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory skf;
      try
      {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(DescriptorDecoder.decodeMessage("", (byte) 53, 69));
      }
      
      byte[] keyBytes = new byte[8];
      keyBytes[0] = ((byte)(int)(key2 >>> 56L));
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = ((byte)(int)(key2 << i * 8 >>> 56L));
      }
      cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedCache[index];
  }

  // Bootstrap that links a call site to the static string decryptor a(int, long)
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Finds a with a descriptor decoded at run time; asType then adapts it to the requested
      // type, which is (int,long)String from decoderType.
      return new MutableCallSite(lookup.findStatic(ChatChannel.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(SignatureDecoder.decode("", (byte) 122, 65),
              ChatChannel.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      // Wraps any lookup or adaptation failure, with the requested name and type in the message.
      throw new RuntimeException(ErrorTextDecoder.decode("", (byte) 122, 66) + name
          + StringDecoder12.decodeMessage("", (byte) 122, 66) + type.toString(), e);
    }
  }

  static
  {
    // Bit reversals give small values: seedInt = 1 (bit 31 to bit 0), bitFlag = 2 (bit 30 to bit
    // 1), stringCount = 4 (bit 29 to bit 2).
    seedInt = Integer.reverse(-2147483648);
    // These inputs repeat those of saltLong and xorLong, so decodeString1 and decodeString2 get
    // the same seed; seedLong likewise equals mixLong.
    saltLongA = Long.reverse(205666665248856967L);keyLongB = Long.reverse(7926335344172072960L);
    bitFlag = Integer.reverse(1073741824);saltLong = Long.reverse(205666665248856967L);xorLong = Long.reverse(7926335344172072960L);
    // Shifts of 42 and -42 reduce to 10 and 22, so 3072 >>> 10 = 3 and 3072 << 22 overflows to 0,
    // giving shiftAmount = 3.
    shiftAmount = (3072 >>> 42 | 3072 << ~42 + 1) & ~0;seedLong = Long.reverse(7843771633269218183L);
    // 2 << -31 shifts by 1, giving 4, and 2 >>> 31 is 0, so cacheSize = 4.
    cacheSize = 2 >>> 31 | 2 << -31;stringCount = Integer.reverse(536870912);
    // Both arrays must exist before initStrings writes into encodedStrings.
    decodedCache = new String[cacheSize];encodedStrings = new String[stringCount];initStrings();
  }
  


  @Override
  public String toString()
  {
    // Joins excludes, piece 0 and version, then piece 1 when getCommands is null, or else piece 2,
    // the commands name and piece 3.
    return delegate.getExcludes() + decodeString0(config & maskBits, mixLong) + delegate.getVersion() + (delegate.getCommands() == null ? decodeString1(seedInt, saltLongA ^ keyLongB) : new StringBuilder().append(decodeString2(bitFlag, saltLong ^ xorLong)).append(delegate.getCommands().getName()).append(decodeString3(shiftAmount, seedLong)).toString());
  }
  
  /**
   * T is inferred as an unchecked type, so a checked Throwable escapes without a throws clause; it
   * never returns, and the return type lets callers write throw rethrow(ex).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  private static String decodeString0(int index, long seed) {
    // The first link result for slot 0 is kept; a stored LinkageError is rethrown on every later
    // call.
    CallSiteLinkage link = CallSiteLinkage.cells.get(0);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      }
      catch (LinkageError failure)
      {
        link = CallSiteLinkage.keep(0, null, failure);
      }
    }
    try {
      // invokeExact needs exactly (int,long)String, which site checks before the site is stored.
      return (String)((CallSite)link.get()).getTarget().invokeExact(index, seed);
    }
    catch (Throwable thrown) {
      throw CallSiteLinkage.<RuntimeException>pass(thrown);
    }
  }
  
  private static MethodHandle bootstrapHandle() {
    // Slot 1 caches the bootstrap handle shared by all four decodeString methods.
    CallSiteLinkage link = CallSiteLinkage.cells.get(1);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatChannel.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException failure) {
        // Reflective failures become LinkageErrors, so all errors are stored and rethrown the same
        // way.
        link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
      }
      catch (LinkageError failure) {
        link = CallSiteLinkage.keep(1, null, failure);
      }
    }
    return (MethodHandle)link.get();
  }
  
  private static MethodType bootstrapType() {
    Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, types);
  }
  
  private static MethodType decoderType() {
    Class<?>[] types = { Integer.TYPE, Long.TYPE };
    return MethodType.methodType(String.class, types);
  }
  
  private static String decodeString1(int index, long seed) {
    // Slot 2; toString calls this only when getCommands returns null.
    CallSiteLinkage link = CallSiteLinkage.cells.get(2);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      }
      catch (LinkageError failure)
      {
        link = CallSiteLinkage.keep(2, null, failure);
      }
    }
    try {
      return (String)((CallSite)link.get()).getTarget().invokeExact(index, seed);
    }
    catch (Throwable thrown) {
      throw CallSiteLinkage.<RuntimeException>pass(thrown);
    }
  }
  
  private static String decodeString2(int index, long seed) {
    // Slot 3; the text placed before the commands name.
    CallSiteLinkage link = CallSiteLinkage.cells.get(3);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      }
      catch (LinkageError failure)
      {
        link = CallSiteLinkage.keep(3, null, failure);
      }
    }
    try {
      return (String)((CallSite)link.get()).getTarget().invokeExact(index, seed);
    }
    catch (Throwable thrown) {
      throw CallSiteLinkage.<RuntimeException>pass(thrown);
    }
  }
  
  private static String decodeString3(int index, long seed) {
    // Slot 4; the text placed after the commands name.
    CallSiteLinkage link = CallSiteLinkage.cells.get(4);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      }
      catch (LinkageError failure)
      {
        link = CallSiteLinkage.keep(4, null, failure);
      }
    }
    try {
      return (String)((CallSite)link.get()).getTarget().invokeExact(index, seed);
    }
    catch (Throwable thrown) {
      throw CallSiteLinkage.<RuntimeException>pass(thrown);
    }
  }
  

  private static final class CallSiteLinkage
  {
    /**
     * Slots 0, 2, 3 and 4 hold the call sites of decodeString0 to decodeString3; slot 1 holds the
     * bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
    final Object value;
    final LinkageError error;
    
    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
      // compareAndSet keeps only the first result in a slot; a thread losing the race gets the
      // winner's entry back.
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return (CallSiteLinkage)cells.get(index);
    }
    
    Object get() {
      // Failures are not retried: once linking fails for a slot, every use throws the same error.
      if (error != null) throw error;
      return value;
    }
    
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        // args are lookup, name and expected type, so args[2] is the MethodType compared below.
        Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite)site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
        return site;
      }
      catch (Error failure)
      {
        // Errors pass unchanged; any other Throwable becomes a BootstrapMethodError.
        throw failure;
      } catch (Throwable failure) {
        throw new BootstrapMethodError(failure);
      }
    }
    
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // Needs a bootstrap taking a Lookup first and at least one more argument.
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        // identity on the class in args[2] casts the bootstrap result to that type.
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
      }
      catch (Error failure)
      {
        throw failure;
      } catch (Throwable failure) {
        throw new BootstrapMethodError(failure);
      }
    }
    
    /**
     * A LinkageError cause is returned as is; otherwise the exception type picks the matching
     * Error, defaulting to IncompatibleClassChangeError, with the cause or the exception itself
     * attached.
     */
    static LinkageError failure(ReflectiveOperationException failure) { if ((failure.getCause() instanceof LinkageError)) return (LinkageError)failure.getCause();
      LinkageError result = new IncompatibleClassChangeError(failure.getMessage());
      if ((failure instanceof IllegalAccessException)) result = new IllegalAccessError(failure.getMessage());
      if ((failure instanceof NoSuchMethodException)) result = new NoSuchMethodError(failure.getMessage());
      if ((failure instanceof NoSuchFieldException)) result = new NoSuchFieldError(failure.getMessage());
      result.initCause(failure.getCause() == null ? failure : failure.getCause());
      return result; }
    
    static <T extends Throwable> RuntimeException pass(Throwable failure) throws T
    {
      // Same unchecked throw as rethrow; the decodeString methods use it so invocation failures
      // escape unwrapped.
      throw (T) failure;
    }
  }
}
