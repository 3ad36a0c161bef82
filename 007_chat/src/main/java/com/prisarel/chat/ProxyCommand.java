/*
 * Adapts an AbstractChatCommand to Velocity's SimpleCommand, forwarding execute and suggest with
 * the source, its name, whether it is a player, the alias used and the arguments. Non-player
 * sources get a fixed name from a two-entry string table. The static initializer fills that table
 * with Base64 ciphertext, and a(index, key) decrypts an entry with DES on first use and caches the
 * plaintext. stringForExecute and stringForSuggest reach a through call sites that the bootstrap c
 * builds and that are memoized in Linkage cells. clear registers the command under the handler's
 * permission name with its aliases, and refresh unregisters it by that same name.
 */
package com.prisarel.chat;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings({"NullableProblems", "unchecked", "SpellCheckingInspection"})
public class ProxyCommand implements ChatLifecycle, SimpleCommand {
   private static long executeNameKey;
   private final AbstractChatCommand<?> handler;
   // Int shifts use only the low five bits of the distance, so this is 256 >>> 8 | 256 << 24 = 1 |
   // 0 = 1, selecting table entry 1.
   private static int suggestNameIndex = 256 >>> 200 | 256 << -200;
   private static long suggestNameKey;
   private static long suggestNameMask;
   // Evaluates to 0, which lets toArray in clear allocate an array of the exact size.
   private static int aliasArrayLength = 0 >>> 192 | 0 << -192;
   // Set in the static block to 2; this must not be smaller than the largest index passed to a.
   private static int decryptedCount;
   private static int encryptedCount;
   private static String[] decryptedStrings;
   private static String[] encryptedStrings;
   private static long tableKey;
   private static int executeNameIndex = 0 >>> 78 | 0 << -78;
   private final ProxyServer proxy;

   public ProxyCommand(ProxyServer proxy, AbstractChatCommand<?> handler) {
      this.proxy = proxy;
      this.handler = handler;
   }

   @Override
   public void execute(SimpleCommand.Invocation invocation) {
      CommandSource source = invocation.source();
      boolean isPlayer = source instanceof Player;
      // A non-player source, such as the console, gets the decrypted table entry 0 as its name.
      String sourceName = isPlayer ? ((Player)source).getUsername() : stringForExecute(executeNameIndex, executeNameKey);
      this.handler.execute(source, sourceName, isPlayer, invocation.alias(), invocation.arguments());
   }

   @Override
   public List<String> suggest(SimpleCommand.Invocation invocation) {
      CommandSource source = invocation.source();
      boolean isPlayer = source instanceof Player;
      // The key is formed here by XOR of two fields, so only their combination, not either one
      // alone, is what a receives.
      String sourceName = isPlayer ? ((Player)source).getUsername() : stringForSuggest(suggestNameIndex, suggestNameKey ^ suggestNameMask);
      List<String> list = this.handler.tabComplete(source, sourceName, isPlayer, invocation.alias(), invocation.arguments());
      // A null result from the handler becomes an empty list, so Velocity always gets a list back.
      return list != null ? list : Collections.emptyList();
   }

   @Override
   public void clear() {
      CommandManager commandManager = this.proxy.getCommandManager();
      commandManager.register(commandManager.metaBuilder(this.handler.getPermission()).aliases(this.handler.getAliases().toArray(new String[aliasArrayLength])).build(), this);
   }

   @Override
   public void refresh() {
      this.proxy.getCommandManager().unregister(this.handler.getPermission());
   }

   // Bootstrap that links a call site to the static string decryptor.
   private static Object c(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
      try {
         // Looks up a static method of this class whose name is built from bytes and whose
         // descriptor comes from StringDecoder. The handle is adapted with asType to invokedType
         // so that Linkage.site accepts its type.
         return new MutableCallSite(caller.findStatic(ProxyCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder.decrypt("\u0521\u0543\u0545\u0525\u0549\u0568\u0560\u0576\u0562\u0531\u056f\u0565\u0573\u056d\u0536\u055b\u057d\u057c\u0574\u057a\u0574\u0549", (byte)61, 69), ProxyCommand.class.getClassLoader())).asType(invokedType));
      } catch (Exception e) {
         // Any lookup failure is wrapped with the requested name and type appended, which makes a
         // failed link traceable.
         throw new RuntimeException(ChatStringDecoder.decode("\u04cf\u04dc\u04db\u049e\u04de\u04da\u04d5\u04de\u04e9\u04d8\u04a5\u04da\u04e0\u04da\u04ee\u04aa\u0839\u0839\u0835\u0830\u0823\u0836\u0848\u083a\u04be", (byte)61, 67) + invokedName + ConfigStrings.decrypt("\u0533", (byte)61, 70) + invokedType.toString(), e);
      }
   }

   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // XORs the caller's key with a fixed constant to get the DES key. The cache check below
      // ignores the key, so an index that is already decrypted returns its stored text whatever
      // key is passed.
      key ^= 7L ^ 0x95d3ccd9fcf37ebdL;
      if (decryptedStrings[index] == null) {
         Cipher cipher = null;

         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (56 + 12), (byte) (20 + 49), (byte) (70 + 13), (byte) (42 + 5), (byte) (10 + 57), (byte) (24 + 42), (byte) (4 + 63), (byte) (3 + 44), (byte) (10 + 70), (byte) (52 + 23), (byte) (59 + 8), (byte) (30 + 53), 53, (byte) (74 + 6), (byte) (77 + 20), 100, (byte) (96 + 4), (byte) (94 + 11), (byte) (2 + 108), (byte) (91 + 12)}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (12 + 56), (byte) (28 + 41), 83}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(CipherMessages.decrypt("\u04d8\u04e5\u04e4\u04a7\u04e7\u04e3\u04de\u04e7\u04f2\u04e1\u04ae\u04e3\u04e9\u04e3\u04f7\u04b3\u0842\u0842\u083e\u0839\u082c\u083f\u0851\u0843", (byte)64, 68));
         }

         // Splits the 64-bit key into 8 bytes, most significant first; for example
         // 0x0102030405060708L gives bytes 01 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The Base64 ciphertext for this index is decoded, decrypted and stored as UTF-8, so
         // later calls skip the cipher entirely.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   // Cell 0 holds the call site for execute. Linking happens on the first call, and every later
   // call reuses the stored site or rethrows the stored error.
   private static String stringForExecute(int index, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            // A linkage failure is cached too, so every later call rethrows the same error through
            // get instead of retrying.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the exact (int, long)String shape, which the String cast and the
         // argument types here supply.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Rethrows the throwable unchanged, checked or not, without wrapping it.
         throw Linkage.pass(thrown);
      }
   }

   // Cell 1 caches the handle to the bootstrap c, shared by both call sites. A reflective failure
   // is first converted to a LinkageError by failure.
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxyCommand.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   // Cell 2 gives suggest its own call site, separate from the one execute uses.
   private static String stringForSuggest(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // The unchecked cast lets a checked throwable leave the static block. Callers write throw
   // rethrow(...) so the compiler sees the block end in a throw.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      executeNameKey = Long.reverse(-7771983238188412601L);
      suggestNameKey = Long.reverse(8368917826307445063L);
      suggestNameMask = Long.reverse(-2305843009213693952L);
      // Evaluates to 2: 2^23 >>> 22 is 2 and 2^23 << 10 overflows to 0. The same holds for
      // encryptedCount, where 2^26 >>> 25 is 2 and 2^26 << 7 overflows to 0.
      decryptedCount = (8388608 >>> 22 | 8388608 << -22) & ~0;
      encryptedCount = 67108864 >>> 249 | 67108864 << -249;
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      tableKey = -2122674318256495570L;
      // Derived by the same XOR as in a but without the extra 7, so this cipher's key differs from
      // the per-entry key.
      long key = tableKey ^ 0x95d3ccd9fcf37ebdL;

      try {
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (4 + 64), (byte) (18 + 51), (byte) (70 + 13), (byte) (8 + 39), (byte) (31 + 36), (byte) (30 + 36), 67, 47, (byte) (16 + 64), (byte) (72 + 3), (byte) (31 + 36), (byte) (23 + 60), (byte) (41 + 12), (byte) (61 + 19), (byte) (51 + 46), (byte) (33 + 67), (byte) (63 + 37), (byte) (51 + 54), (byte) (26 + 84), (byte) (89 + 14)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (10 + 58), 69, (byte) (44 + 39)}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // This cipher is initialized for decryption but is not used by the table fill below; the
         // entries are stored as Base64 text for a to decrypt later.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         // Fills the encrypted string table; only the first step runs.
         int count = 1;
         for(int step = 0; step < count; ++step) {
            switch (step) {
               case 0:
                  // Both slots of the two-entry table are filled here, which is what indexes 0 and
                  // 1 used by execute and suggest rely on.
                  encryptedStrings[0] = AnsiDecoder.decrypt("\u040b\u0408\u0414\u0455\u040f\u044a\u042f\u0412\u0433\u0457\u041a\u0424", (byte)13, 67);
                  encryptedStrings[1] = ConfigStrings.unscramble("\u00c8\u00c5\u00d1\u0112\u00cc\u0107\u00ec\u00cf\u00f0\u0114\u00d7\u00e1", (byte)13, 66);
                  break;
               case 1:
                  encryptedStrings[0] = TextDecoder.decode("\u0511\u0535\u0541\u0537\u051e\u0530\u0533\u0537\u053d\u0545\u0547\u054a\u0500\u0517\u050b\u0549\u0532\u053b\u0541\u0555\u052f\u0545\u051c\u051d", (byte)13, 69);
                  encryptedStrings[1] = ErrorTextDecoder.decrypt("\u0420\u0408\u0451\u0432\u0443\u0452\u0428\u0426\u0438\u0446\u0456\u042b\u043c\u0456\u0437\u042e\u041e\u0433\u045e\u0437\u0440\u0432\u042f\u0430", (byte)13, 68);
                  break;
               case 2:
                  encryptedStrings[0] = AnsiDecoder.decode("\u0500\u0543\u0500\u051c\u0512\u053c\u0510\u054a\u0519\u0502\u0522\u0548\u051d\u054a\u0541\u0524\u050e\u0530\u0513\u0555\u0533\u0545\u051c\u051d", (byte)13, 69);
                  break;
               case 4:
                  encryptedStrings[0] = TableDecoder.decrypt("\u00e4\u0104\u00cc\u00e4\u00d5\u00c9\u00d6\u0103\u00ed\u010b\u00fc\u00f9\u0113\u0112\u011b\u0116\u00f4\u0120\u00fb\u010d\u0127\u00ef\u00ec\u00ed", (byte)13, 65);
                  break;
               default:
                  break;
            }
         }

      } catch (Throwable thrown) {
         // A non-Error thrown here leaves the static initializer and is reported by the JVM as
         // ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   // Links call sites lazily through the bootstrap method and caches the result or the failure.
   private static final class Linkage {
      /**
       * Three slots: 0 is the execute call site, 1 is the bootstrap handle and 2 is the suggest
       * call site.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty cell, and the cell is then re-read. A thread that
       * loses a race therefore returns the winner's entry, so all callers share one result.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the cached error on every access when linking failed.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap with lookup, name and type. The result must be a CallSite whose target
       * type equals arguments[2], the requested type. An Error passes through unchanged, and any
       * other throwable becomes BootstrapMethodError, as the JVM does for invokedynamic.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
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
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
       * otherwise, for example, NoSuchMethodException becomes NoSuchMethodError with the same
       * message. The default is IncompatibleClassChangeError, and the cause is set to the original
       * cause or to the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used by the string lookups for throwables
       * from invokeExact.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
