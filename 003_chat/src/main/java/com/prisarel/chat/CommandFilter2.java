package com.prisarel.chat;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.command.CommandExecuteEvent.CommandResult;
import com.velocitypowered.api.event.command.PlayerAvailableCommandsEvent;
import com.velocitypowered.api.event.player.TabCompleteEvent;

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
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommandFilter2 implements VelocityListener {

   private final Set<String> hiddenCommands;
   private final Set<String> blockedCommands;
   private static int charA = 811008 >>> 205 | 811008 << ~205 + 1 & ~0;
   private static int charB = Integer.reverse(-973078528);
   private static int charC = Integer.reverse(1543503872);
   private static int charD = -2147483599 >>> 63 | -2147483599 << -63 & ~0;
   private static int charE = 60817408 >>> 180 | 60817408 << -180;
   private static int charF;
   private static int indexCount;
   private static int index0;
   private static int index1;
   private static int index2;
   private static int index3;
   private static int slotCount;
   private static int slot0;
   private static int prefixA;
   private static int slot1;
   private static int prefixB;
   private static int slot2;
   private static int prefixC;
   private static int slot3;
   private static int prefixD;
   private static int zeroBase;
   private static int maxMask;
   private static long splitKey;
   private static int commandIndex;
   private static int blockedDefault;
   private static int emptySuggestionFlag;
   private static int splitFlags;
   private static long splitSeed;
   private static long cacheKeyLong;
   private static int suggestionIndex;
   private static int fallbackFlag;
   private static long cipherSeed;
   private static String[] encryptedStrings;
   private static String[] decryptedStrings;
   private static int decryptedCount;
   private static int encryptedCount;

   private static String decryptCallA(int s, long c) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(s, c);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   // Links the call site to the static string decryption method "a"
   private static Object bootstrapStatic(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(CommandFilter2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder13Helper.unscramble("", (byte)5, 69), CommandFilter2.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringDecoder24.decode("", (byte)5, 68) + name + StringDecoder10Helper3.decipher("", (byte)5, 67) + type.toString(), e);
      }
   }

   // Fills the table of encrypted strings read by a(int, long)
   private static void initStrings() {
      try {
         cipherSeed = -4323196821389378549L;
         long key = cipherSeed ^ 0x6465582f0bbe7ee3L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }
         cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int stages = 1;
         for (int stage = 0; stage < stages; stage++) {
            switch (stage) {
               case 0:
                  encryptedStrings[0] = StringDecoder13Helper.decode("", (byte)123, 68);
                  encryptedStrings[1] = StringCodecHelper.decipher("", (byte)123, 67);
                  break;
               case 1:
                  encryptedStrings[0] = StringCipherHelper.unscramble("", (byte)123, 69);
                  encryptedStrings[1] = StringScrambler.unscramble("", (byte)123, 69);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoder13Helper.decrypt("", (byte)123, 65);
                  break;
               case 4:
                  encryptedStrings[0] = StringScrambler.decipher("", (byte)123, 67);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public CommandFilter2(ChatPlugin configuration) {
      String version = configuration.getVersion().toLowerCase(Locale.ENGLISH);
      String language = configuration.getSettings().getLocale().getLanguageCode().toLowerCase(Locale.ENGLISH);
      String a = version + (char)charA;
      String b = version + language + (char)charB;
      String c = version + (char)charC + version + (char)charD;
      String d = version + (char)charE + version + language + (char)charF;
      String[] hiddenArray = new String[indexCount];
      hiddenArray[index0] = a;
      hiddenArray[index1] = b;
      hiddenArray[index2] = c;
      hiddenArray[index3] = d;
      this.hiddenCommands = ImmutableSetFactory.of(hiddenArray);
      String[] blockedArray = new String[slotCount];
      blockedArray[slot0] = (char)prefixA + a;
      blockedArray[slot1] = (char)prefixB + b;
      blockedArray[slot2] = (char)prefixC + c;
      blockedArray[slot3] = (char)prefixD + d;
      this.blockedCommands = ImmutableSetFactory.of(blockedArray);
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptCallType() {
      Class<?>[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptCallB(int s, long c) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptCallType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(s, c);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCache out = CallSiteCache.cells.get(1);
      if (out == null) {
         try {
            out = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CommandFilter2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            out = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            out = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)out.get();
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }

   private boolean isBlocked(String str) {
      if (!str.trim().isEmpty()) {
         String[] splitted = str.split(decryptCallA(zeroBase & maxMask, splitKey));
         if (splitted.length > 0) {
            String label = splitted[commandIndex].toLowerCase(Locale.ENGLISH);
            return this.blockedCommands.contains(label);
         }
      }

      return blockedDefault != 0;
   }

   @Subscribe(
      order = PostOrder.LAST
   )
   public void onCommandExecute(CommandExecuteEvent e) {
      if (this.isBlocked(e.getCommand())) {
         e.setResult(CommandResult.allowed());
      }

   }

   @Subscribe(
      order = PostOrder.EARLY
   )
   public void onAvailableCommands(PlayerAvailableCommandsEvent e) {
      e.getRootNode().getChildren().removeIf((commandNode) -> {
         String name = commandNode.getName().toLowerCase(Locale.ENGLISH);
         return this.hiddenCommands.contains(name);
      });
   }

   // Looked up by name from bootstrapStatic
   private static String a(int s, long c) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      c ^= 0x40L ^ 0x6465582f0bbe7ee3L;
      if (decryptedStrings[s] == null) {
         Cipher cipher;
         SecretKeyFactory secretKeyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoder14.decrypt("", (byte)103, 65));
         }

         byte[] key = new byte[8];
         key[0] = (byte)((int)(c >>> 56));
         for (int i = 1; i < 8; i++) {
            key[i] = (byte)((int)(c << i * 8 >>> 56));
         }
         cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         decryptedStrings[s] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[s])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[s];
   }

   @Subscribe(
      order = PostOrder.EARLY
   )
   public void onTabComplete(TabCompleteEvent e) {
      e.getSuggestions().removeIf((suggestion) -> {
         if (suggestion.trim().isEmpty()) {
            return emptySuggestionFlag != 0;
         } else {
            String[] splitted = suggestion.split(decryptCallB(splitFlags, splitSeed ^ cacheKeyLong));
            if (splitted.length > 0) {
               String label = splitted[suggestionIndex].toLowerCase(Locale.ENGLISH);
               return this.blockedCommands.contains(label);
            } else {
               return fallbackFlag != 0;
            }
         }
      });
   }

   static {
      charF = 99 >>> 128 | 99 << ~128 + 1 & ~0;
      indexCount = Integer.reverse(536870912);
      index0 = Integer.reverse(0);
      index1 = 2 >>> 65 | 2 << -65 & ~0;
      index2 = Integer.reverse(1073741824);
      index3 = Integer.reverse(-1073741824);
      slotCount = 32 >>> 131 | 32 << ~131 + 1 & ~0;
      slot0 = Integer.reverse(0);
      prefixA = 394264576 >>> 23 | 394264576 << -23;
      slot1 = Integer.reverse(Integer.MIN_VALUE);
      prefixB = Integer.reverse(-201326592);
      slot2 = Integer.reverse(1073741824);
      prefixC = Integer.reverse(-201326592);
      slot3 = 98304 >>> 175 | 98304 << ~175 + 1;
      prefixD = Integer.reverse(-201326592);
      zeroBase = 0 >>> 1 | 0 << -1;
      maxMask = -1 >>> 1 | -1 << -1;
      splitKey = Long.reverse(-3296846623374114781L);
      commandIndex = 0 >>> 176 | 0 << ~176 + 1 & ~0;
      blockedDefault = Integer.reverse(0);
      emptySuggestionFlag = Integer.reverse(0);
      splitFlags = 4 >>> 2 | 4 << ~2 + 1 & ~0;
      splitSeed = Long.reverse(-3440961811449970653L);
      cacheKeyLong = Long.reverse(144115188075855872L);
      suggestionIndex = 0 >>> 153 | 0 << ~153 + 1 & ~0;
      fallbackFlag = 0 >>> 108 | 0 << -108;
      decryptedCount = Integer.reverse(1073741824);
      encryptedCount = Integer.reverse(1073741824);
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      initStrings();
   }

   private static final class CallSiteCache {

      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int id, Object value, LinkageError error) {
         cells.compareAndSet(id, null, new CallSiteCache(value, error));
         return cells.get(id);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object out = bootstrap.invokeWithArguments(args);
            if (!(out instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)out).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return out;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            LinkageError out = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
               out = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               out = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               out = new NoSuchFieldError(exception.getMessage());
            }

            out.initCause(exception.getCause() == null ? exception : exception.getCause());
            return out;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }
}
