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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ChatTimeline {

  private final SessionToken[] entries;
  private int entryCount;
  private final ChatConfig context;
  private Long startedAt;
  private long startNanos;

  public ChatTimeline(int size) {
    this(size, System.nanoTime());
  }

  public ChatTimeline(int size, long startNanos) {
    this(size, startNanos, ChatConfig.defaultInstance);
  }

  public ChatTimeline(int size, long startNanos, ChatConfig context) {
    this.startNanos = startNanos;
    entries = new SessionToken[size];
    this.context = context;
  }

  public void start() {
    if (startedAt != null) {
      throw new IllegalArgumentException(indyString1(0, Long.reverse(-3144299067743504233L) ^ Long.reverse(4467570830351532032L)));
    } else {
      startedAt = System.nanoTime();
    }
  }

  public void lap(String label) {
    recordLap(label);
    startedAt = System.nanoTime();
  }

  public void recordLap(String label) {
    if (startedAt == null) {
      throw new IllegalArgumentException(indyString0(1, Long.reverse(-3144299067743504233L) ^ Long.reverse(4467570830351532032L)));
    } else {
      long current = System.nanoTime();
      entries[entryCount++] = new SessionToken(
        label, startedAt, current);
      startedAt = null;
    }
  }

  public <T> T timeCall(String label, Callable<T> callable) {
    T t;
    start();
    try {
      try {
        t = callable.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    } finally {
      recordLap(label);
    }
    return t;
  }

  public void timeRun(String label, Runnable runnable) {
    start();
    try {
      runnable.run();
    } finally {
      recordLap(label);
    }
  }

  public void reset() {
    startNanos = System.nanoTime();
    entryCount = 0;
    Arrays.fill(entries, null);
    startedAt = null;
  }

  @Override
public String toString() {

  // Objeto usado para medir o tempo total de execução da operação
  ElapsedTimer total;

  if (entries.length == 0) {

      // Caso especial:
      // não há espaço para nenhum registro

      return indyString2(2, Long.reverse(-1559031998909089641L));
  } 
  else {

      // Construtor de texto onde
      // as linhas serão montadas

      StringBuilder builder = new StringBuilder();

      // Inicia o medidor de tempo total
      total = ElapsedTimer.startAt(startNanos);

      // Índice do registro atual
      int i = 0;

      // Itera todos os registros
      // armazenados internamente
      for (; i < entries.length; i++) {

          // Recupera o registro atual
          SessionToken entry = entries[i];

          // Caso o registro esteja vazio
          // encerra imediatamente
          
          if (entry == null) {

              // Sai da iteração
              break;
          }

          // Existe conteúdo anterior?
          // Então precisamos adicionar
          // o separador
          if (builder.length() > 0) {

              // Adiciona o separador
              builder.append(indyString3(3, Long.reverse(-3144299067743504233L) ^ Long.reverse(4467570830351532032L)));
          }

          // Substitui os marcadores do template
          // pelo índice, rótulo, início, fim
          // e duração do registro
          String line = context.name
              .replace(indyString8(4, Long.reverse(-3144299067743504233L) ^ Long.reverse(4467570830351532032L)), Integer.toString(i))
              .replace(indyString7(5, Long.reverse(-1559031998909089641L)), entry.label)
              .replace(indyString6(6, Long.reverse(-1559031998909089641L)), total.formatSince(context.timeUnit, entry.created, context.limit))
              .replace(indyString5(7, Long.reverse(-3144299067743504233L) ^ Long.reverse(4467570830351532032L)), total.formatSince(context.timeUnit, entry.expiry, context.limit))
              .replace(indyString4(8, Long.reverse(-3144299067743504233L) ^ Long.reverse(4467570830351532032L)),
                  ElapsedTimer.startAt(entry.created).formatSince(context.timeUnit, entry.expiry, context.limit));

          // Acrescenta a linha montada
          // no texto final
          builder.append(line);
      }

      // O usuário habilitou footer?
      if (context.label != null) {

          // Separação visual entre
          // lista e resumo final
          builder.append(indyString9(9, Long.reverse(-1559031998909089641L)));

          // Monta resumo total da operação
          // usando o objeto de medição
          builder.append(
              String.format(
                  // Template fornecido
                  context.label,
                  // Argumento usado no resumo
                  // final da operação
                  total.format(context.timeUnit, context.limit)));
      }

      // Converte builder para String final
      return builder.toString();
  }
}

@Generated
public SessionToken[] getEntries() {
  return entries;
}
    
      private static String a(int idx, long key) throws InvalidAlgorithmParameterException,
              InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
          // Deriva a chave aplicando XOR
          key = key ^ 0x7cL ^ 0x2ffaa08fafeea520L;
          if (decodedStrings[idx] == null) {
              Cipher cipher;
              SecretKeyFactory factory;
              // Cria o Cipher e a SecretKeyFactory
              try {
                  cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                  factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
              } catch (Exception e) {
                  throw new RuntimeException(StringDecoder3Helper.C("", (byte) 98, 67));
              }
              // Prepara o array de bytes para a chave
              byte[] keyBytes = new byte[8];
              keyBytes[0] = (byte) (key >>> 56);
              for (int i = 1; i < 8; i++) {
                  keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
              }
              // Gera a chave secreta para descriptografia
              cipher.init(Cipher.DECRYPT_MODE, 
                      factory.generateSecret(new DESKeySpec(keyBytes)),
                      new IvParameterSpec(new byte[8]));
              // Decodifica Base64 e descriptografa
              byte[] decoded = Base64.getDecoder().decode(
                      encodedStrings[idx]);
              // Armazena o resultado decodificado
              decodedStrings[idx] = new String(cipher.doFinal(decoded),
                      StandardCharsets.UTF_8);
          }
          // Retorna a string decodificada
          return decodedStrings[idx];
      }

      private final static class CallLinkage {

          private static final AtomicReferenceArray<CallLinkage> cells =
                  new AtomicReferenceArray<>(11);
    
          private final Object value;
          private final LinkageError error;
    
          private CallLinkage(Object value, LinkageError error) {
              this.value = value;
              this.error = error;
          }
    
          static CallLinkage keep(int slot, Object value, LinkageError error) {
              cells.compareAndSet(slot, null, new CallLinkage(value, error));
              return cells.get(slot);
          }
    
          Object get() {
              if (error != null) {
                  throw error;
              }
              return value;
          }
    
          static Object site(MethodHandle bootstrap, Object... args) {
              try {
                  Object site = bootstrap.invokeWithArguments(args);
                  if (!(site instanceof CallSite)) {
                      throw new ClassCastException();
                  }
                  if (!((CallSite) site).getTarget().type().equals(args[2])) {
                      throw new WrongMethodTypeException();
                  }
                  return site;
              } catch (Error e) {
                  throw e;
              } catch (Throwable t) {
                  throw new BootstrapMethodError(t);
              }
          }
    
          static Object constant(MethodHandle bootstrap, Object... args) {
              try {
                  if (bootstrap.type().parameterCount() < 2
                          || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                      throw new BootstrapMethodError();
                  }
                  Class<?> declared = (Class<?>) args[2];
                  return MethodHandles.identity(declared).invoke(bootstrap.invokeWithArguments(args));
              } catch (Error e) {
                  throw e;
              } catch (Throwable t) {
                  throw new BootstrapMethodError(t);
              }
          }
    
          static LinkageError failure(ReflectiveOperationException e) {
              if (e.getCause() instanceof LinkageError) {
                  return (LinkageError) e.getCause();
              }
              LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
              if (e instanceof IllegalAccessException) {
                  failure = new IllegalAccessError(e.getMessage());
              }
              if (e instanceof NoSuchMethodException) {
                  failure = new NoSuchMethodError(e.getMessage());
              }
              if (e instanceof NoSuchFieldException) {
                  failure = new NoSuchFieldError(e.getMessage());
              }
              failure.initCause(e.getCause() == null ? e : e.getCause());
              return failure;
          }
    
          @SuppressWarnings("unchecked")
          static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
              throw (T) throwable;
          }
      }

  private static long desKey;

  private static final String[] decodedStrings;

  private static final String[] encodedStrings;

  static {
      decodedStrings = new String[10];
      encodedStrings = new String[10];
      initEncodedStrings();
  }

  private static void initEncodedStrings() {
      try {
          desKey = -1648755154789549525L;
          long key = desKey ^ 0x2ffaa08fafeea520L;

          Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
          SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

          byte[] keyBytes = new byte[8];
          keyBytes[0] = (byte) (key >>> 56);
          for (int i = 1; i < 8; i++) {
              keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
          }

          cipher.init(Cipher.DECRYPT_MODE, 
                  factory.generateSecret(new DESKeySpec(keyBytes)),
                  new IvParameterSpec(new byte[8]));

          for (int caseIndex = 1, i = 0; i < caseIndex; i++) {
              switch (i) {

              case 1:
                  encodedStrings[0] = ErrorMessageDecoder.D("", (byte) 9, 68);
                  encodedStrings[1] = StringDecoder7Helper.C("", (byte) 9, 67);
                  encodedStrings[2] = StringDecoderE2.C("", (byte) 9, 67);
                  encodedStrings[3] = StringDecoderA.F("", (byte) 9, 70);
                  encodedStrings[4] = StringDecoderC.F("", (byte) 9, 70);
                  encodedStrings[5] = StringDecoderS.D("", (byte) 9, 68);
                  encodedStrings[6] = StringDecoderG.B("", (byte) 9, 66);
                  encodedStrings[7] = DescriptorDecoder.A("", (byte) 9, 65);
                  encodedStrings[8] = StringDecoderA.A("", (byte) 9, 65);
                  encodedStrings[9] = MessageTextDecoder.C("", (byte) 9, 67);
                  break;
              case 4:
                  encodedStrings[0] = StringDecoder14.D("", (byte) 9, 68);
                  break;
              case 2:
                  encodedStrings[0] = ErrorMessageDecoder.E("", (byte) 9, 69);
                  break;
              case 0:
                  encodedStrings[0] = StringDecoder16Helper.B("", (byte) 9, 66);
                  encodedStrings[1] = HelpStrings.D("", (byte) 9, 68);
                  encodedStrings[2] = StringDecoderC.E("", (byte) 9, 69);
                  encodedStrings[3] = DescriptorDecoder.D("", (byte) 9, 68);
                  encodedStrings[4] = StringDecoderA.A("", (byte) 9, 65);
                  encodedStrings[5] = StringDecoderF.D("", (byte) 9, 68);
                  encodedStrings[6] = StringDecoder4Helper.A("", (byte) 9, 65);
                  encodedStrings[7] = StringDecoder16Helper.B("", (byte) 9, 66);
                  encodedStrings[8] = DescriptorDecoder.B("", (byte) 9, 66);
                  encodedStrings[9] = ErrorMessageDecoder.C("", (byte) 9, 67);
                  break;
              default:
                  break;
              }
          }
      } catch (Throwable thrown) {
          throw rethrow(thrown);
      }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
  }

  private static MethodHandle bootstrapHandle() {
      CallLinkage linkage = CallLinkage.cells.get(1);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(1,
                      MethodHandles.lookup().findStatic(ChatTimeline.class, "", bootstrapType()),
                      null);
          } catch (ReflectiveOperationException e) {
              linkage = CallLinkage.keep(1, null, CallLinkage.failure(e));
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(1, null, e);
          }
      }
      return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
      Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, args);
  }

  private static MethodType intLongType() {
      Class<?>[] args = {int.class, long.class};
      return MethodType.methodType(String.class, args);
  }

  private static String indyString0(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(0);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(0,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(0, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString1(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(2);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(2,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(2, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString2(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(3);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(3,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(3, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString3(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(4);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(4,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(4, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString4(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(5);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(5,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(5, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString5(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(6);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(6,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(6, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString6(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(7);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(7,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(7, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString7(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(8);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(8,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(8, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString8(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(9);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(9,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(9, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static String indyString9(int index, long key) {
      CallLinkage linkage = CallLinkage.cells.get(10);
      if (linkage == null) {
          try {
              linkage = CallLinkage.keep(10,
                      CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intLongType()),
                      null);
          } catch (LinkageError e) {
              linkage = CallLinkage.keep(10, null, e);
          }
      }
      try {
          return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
          throw CallLinkage.pass(e);
      }
  }

  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
          Class<?> callerClass = ChatTimeline.class;
          MethodType descriptor = MethodType.fromMethodDescriptorString(DescriptorDecoder.F("", (byte) 10, 70),
                  ChatTimeline.class.getClassLoader());
          CallSite callSite = new MutableCallSite(
                  lookup.findStatic(callerClass, new String(new byte[]{ 97 }, StandardCharsets.UTF_8), descriptor)
                      .asType(type));
          return callSite;
      } catch (Exception ex) {
          throw new RuntimeException(
                  DescriptorDecoder.C("", (byte) 10, 67) + name
                          + ErrorMessageDecoder.D("", (byte) 10, 68) + type.toString(),
                  ex);
      }
  }

}
