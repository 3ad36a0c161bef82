package com.prisarel.chat;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ChatConfig implements Cloneable {

  private static int cacheSize=(4096 >>> 203 | 4096 << -203) & ~0;

  private static int stringCount=(4 >>> 193 | 4 << -193) & ~0;

  static ChatConfig defaultInstance;

  private static long keyPart;

  String label;

  int limit;

  String name;

  TimeUnit timeUnit;

  private static int flagHigh;

  private static int allFlags;

  private static long xorKey;

  private static long keyBase=Long.reverse(-1678871780564639250L);

  private static long cipherSeed;

  private static String[] decryptedCache;

  private static String[] encryptedStrings;

  private static int kindCode=Integer.reverse(0);

  private static int defaultLimit;

  static {
    xorKey = Long.reverse(6341068275337658368L);
    flagHigh = Integer.reverse(Integer.MIN_VALUE);
    allFlags = Integer.reverse(-1);
    keyPart = Long.reverse(-5714097046688603666L);
    defaultLimit = 12288 >>> 140 | 12288 << -140;
    decryptedCache = new String[cacheSize];
    encryptedStrings = new String[stringCount];
    initStrings();
    defaultInstance = new ChatConfig(bootstrapSite0(kindCode,(keyBase^xorKey)), decryptSite1((flagHigh&allFlags), keyPart), TimeUnit.MILLISECONDS, defaultLimit);
  }

  @Generated
  public ChatConfig(String name, String label, TimeUnit timeUnit, int limit) {
    this.name = name;
    this.label = label;
    this.timeUnit = timeUnit;
    this.limit = limit;
  }

  // Looked up by its name "a" in bootstrap(), so the name must stay.
  private static String a(int key, long checksum) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException{
    long carry = (checksum^ 0x1aL) ^ 0xd05ca56db5ff5d5bL;
    if(decryptedCache[key]==null){
      Cipher cipher;
      SecretKeyFactory skf;
      try{
        cipher=Cipher.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
        skf=SecretKeyFactory.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
      }catch(Exception e){
        throw (RuntimeException) new RuntimeException(ItemStrings.E("",(byte)74, 69));
      }
      byte[] sk=new byte[8];
      long h=carry;
      sk[0x0] = (byte)(h >>>56);
      for (int i=1;i<sk.length;i++){
        sk[i] = (byte)(h<<i*8>>>56);
      }
      cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(sk)), new IvParameterSpec(new byte[8]));
      decryptedCache[key]=new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[key])),StandardCharsets.UTF_8);
    }
    return decryptedCache[key];
  }

  public static ChatConfig copy() {
    try {
      return (ChatConfig) defaultInstance.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  public ChatConfig setLabel(String label) {
    this.label = label;
    return this;
  }

  public ChatConfig setLimit(int limit) {
    this.limit = limit;
    return this;
  }

  private static void initStrings(){
    try{
      cipherSeed=8612606647406087447L;
      long carry = cipherSeed ^ 0xd05ca56db5ff5d5bL;
      Cipher cipher=Cipher.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
      SecretKeyFactory skf=SecretKeyFactory.getInstance(new String(new byte[]{},StandardCharsets.UTF_8));
      byte[] sk=new byte[8];
      long h=carry;
      sk[0x0] = (byte)(h >>>56);
      for (int i=1;i<sk.length;i++){
        sk[i] = (byte)(h<<i*8>>>56);
      }
      cipher.init(Cipher.DECRYPT_MODE,skf.generateSecret(new DESKeySpec(sk)),new IvParameterSpec(new byte[8]));
      int count=1;
      for (int step=0;step<count;step++){
        switch(step){
          case 0:
            encryptedStrings[0x0] = StringCipherHelper.B("", (byte)38, 66);
            encryptedStrings[0x1] = MessageDecoderHelper.C("", (byte)38, 67);
            break;
          case 1:
            encryptedStrings[0x0] = ActionStrings.D("", (byte)38, 68);
            encryptedStrings[0x1] = ChatStringsHelper.B("", (byte)38, 66);
            break;
          case 2:
            encryptedStrings[0x0] = ConfigStrings.C("", (byte)38, 67);
            break;
          case 4:
            encryptedStrings[0x0] = SoundStrings.D("", (byte)38, 68);
            break;
          default:
            break;
        }
      }
    }catch(Throwable thrown){throw sneakyThrow(thrown);}}

  private static Object bootstrap(MethodHandles.Lookup l, String n, MethodType t){
    try {
      return new MutableCallSite(l.findStatic(ChatConfig.class,new String(new byte[]{0x61},StandardCharsets.UTF_8),MethodType.fromMethodDescriptorString(MessageStrings.E("", (byte)3, 69), ChatConfig.class.getClassLoader()))
          .asType(t));
    } catch (Exception e) {throw new RuntimeException(ActionStrings.C("", (byte)3, 67)+n+DescriptorDecoder2.F("", (byte)3, 70)+t.toString(),e);}}

  public ChatConfig setName(String name) {
    this.name = name;
    return this;
  }

  public ChatConfig setTimeUnit(TimeUnit timeUnit) {
    this.timeUnit = timeUnit;
    return this;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable>RuntimeException sneakyThrow(Throwable t)throws T{
    throw (T) t;
  }

  private static String bootstrapSite0(int index,long seed){
    LinkageCell linked=LinkageCell.cells.get(0);
    if(linked==null){
      try{
        linked=LinkageCell.keep(0,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",decryptSiteType()),null);
      }catch(LinkageError error){linked=LinkageCell.keep(0,null,error);}
    }
    try{
      return((String)((CallSite)linked.get()).getTarget().invokeExact(index,seed));
    }catch(Throwable thrown){throw LinkageCell.pass(thrown);}
  }

  private static MethodHandle bootstrapHandle(){
    LinkageCell linked=LinkageCell.cells.get(1);
    if(linked==null){
      try{
        linked=LinkageCell.keep(1,MethodHandles.lookup().findStatic(ChatConfig.class,"",bootstrapType()),null);
      }catch(ReflectiveOperationException error){linked=LinkageCell.keep(1,null,LinkageCell.failure(error));}
      catch(LinkageError error){linked=LinkageCell.keep(1,null,error);}
    }
    return((MethodHandle)linked.get());
  }

  private static MethodType bootstrapType(){
    final Class<?>[] parameters=new Class<?>[]{ (MethodHandles.Lookup.class), String.class,MethodType.class};
    return MethodType.methodType(Object.class,parameters);
  }

  private static MethodType decryptSiteType(){
    final Class<?>[] parameters=new Class<?>[] { Integer.TYPE, Long.TYPE};
    return MethodType.methodType(String.class,parameters);
  }

  private static String decryptSite1(int index,long seed){
    LinkageCell linked=LinkageCell.cells.get(2);
    if(linked==null){
      try{
        linked=LinkageCell.keep(2,LinkageCell.site(bootstrapHandle(),MethodHandles.lookup(),"",decryptSiteType()),null);
      }catch(LinkageError error){linked=LinkageCell.keep(2,null,error);}
    }
    try{
      return((String)((CallSite)linked.get()).getTarget().invokeExact(index,seed));
    }catch(Throwable thrown){throw LinkageCell.pass(thrown);}
  }

  private static final class LinkageCell {
    static final AtomicReferenceArray<LinkageCell> cells=new AtomicReferenceArray<LinkageCell>(3);

    final LinkageError error;

    final Object value;

    LinkageCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static LinkageCell keep(int index, Object value, LinkageError error) {
      final LinkageCell cell = new LinkageCell(value, error);
      cells.compareAndSet(index, null, cell);
      return cells.get(index);
    }

    Object get() {if (error != null) {throw error;}return value;}

    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        final Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException manifestation) {
      if (manifestation.getCause() instanceof LinkageError) {
        return (LinkageError) manifestation.getCause();
      }
      LinkageError delayed = new IncompatibleClassChangeError(manifestation.getMessage());
      if (manifestation instanceof IllegalAccessException) {
        delayed = new IllegalAccessError(manifestation.getMessage());
      }
      if (manifestation instanceof NoSuchMethodException) {
        delayed = new NoSuchMethodError(manifestation.getMessage());
      }
      if (manifestation instanceof NoSuchFieldException) {
        delayed = new NoSuchFieldError(manifestation.getMessage());
      }
      delayed.initCause(manifestation.getCause() == null ? manifestation : manifestation.getCause());
      return delayed;
    }

    @SuppressWarnings("unchecked") private static <T extends Throwable> RuntimeException pass(Throwable e) throws T{throw (T) e;}
  }
}
