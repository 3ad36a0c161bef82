/*
 * Holds one chat server entry: a path, a display name, a version, an optional prefix, an enabled
 * flag and a list of child sessions, with equality and hashing over all six. The constructor
 * rewrites the path and display name with `String.replace`, getting both the search and
 * replacement strings from four lazily linked call sites. Each call site is built by `bootstrap`
 * around the static method `a`, which decrypts one entry of `encodedStrings` and caches it in
 * `decodedStrings`. The static initializer must set the keys, size both arrays and fill
 * `encodedStrings` before any instance is built. `CallSiteCell` keeps the first link result or
 * link error for each of its five slots.
 */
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ServerEntryImpl implements ServerEntry {
   /**
    * Ciphertext table read by `a` at the same index; `initEncodedStrings` fills it during class
    * initialization.
    */
   private static String encodedStrings[];
   private static long cipherSeedHigh;
   private static long cipherKeyA;
   private static int maskA;
   /**
    * Cache parallel to `encodedStrings`: a null slot means that index has not been decrypted yet.
    */
   private static String decodedStrings[];
   private static long cipherKeyB;
   private final boolean enabled;
   private final String description;
   @Nullable
   private final String tooltip;
   private static int hashSeedC;
   private static int arrayLengthA;
   private static int arrayLengthB;
   private static long cipherKeyC;
   /**
    * Read only by the shorter constructor, where any nonzero value means the entry starts enabled.
    */
   private static int defaultEnabledFlag = (4194304 << -150 | 4194304 >>> 150) & ~0;
   private final String name;
   private static int maskB;
   private static long cipherSeedLow;
   private static int zeroHashSeed = 0 << ~214 + 1 | 0 >>> 214;
   private final String version;
   private static long cipherSeedMid;
   private static int maskC;
   private static int maskD = Integer.reverse(-1);
   private final List<ChatChild> children;

   @Override
   public String getVersion() {
      return this.version;
   }

   @Override
   public String getPath() {
      return this.name;
   }

   /**
    * Folds the six properties in the same order `equals` compares them, multiplying by 59 at each
    * step. The flag adds 79 when enabled and 97 when not, and a null property adds 43, so an
    * enabled entry starts at 1*59+79 = 138. Equal entries therefore always hash equally.
    */
   @Override
   public int hashCode() {
      int PRIME = 59;
      int result = 1;
      result = result * 59 + (this.isEnabled()? 79 : 97);
      Object $path = this.getPath();
      result = result * 59 + ($path == null? 43 : $path.hashCode());
      Object name = this.getName();
      result = result * 59 + (name == null? 43 : name.hashCode());
      Object version = this.getVersion();
      result = result * 59 + (version == null? 43 : version.hashCode());
      Object $prefix = this.getPrefix();
      result = result * 59 + ($prefix == null? 43 : $prefix.hashCode());
      Object $sessions = this.getSessions();
      result = result * 59 + ($sessions == null? 43 : $sessions.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object object) {
      if(object == this) {
         return true;
      } else if(!(object instanceof ServerEntryImpl)) {
         return false;
      } else {
         ServerEntryImpl other = (ServerEntryImpl)object;
         // Calling `canEqual` on the other object keeps equality symmetric when a subclass
         // overrides `canEqual` to reject plain instances.
         if(!other.canEqual(this)) {
            return false;
         } else if(this.isEnabled() != other.isEnabled()) {
            return false;
         } else {
            // Each property is compared null-safely: two nulls match, and one null against a
            // non-null value returns false.
            Object this$path = this.getPath();
            Object other$path = other.getPath();
            if(this$path == null) {
               if(other$path != null) {
                  return false;
               }
            } else if(!this$path.equals(other$path)) {
               return false;
            }

            Object this$name = this.getName();
            Object other$name = other.getName();
            if(this$name == null) {
               if(other$name != null) {
                  return false;
               }
            } else if(!this$name.equals(other$name)) {
               return false;
            }

            Object this$version = this.getVersion();
            Object other$version = other.getVersion();
            if(this$version == null) {
               if(other$version != null) {
                  return false;
               }
            } else if(!this$version.equals(other$version)) {
               return false;
            }

            Object this$prefix = this.getPrefix();
            Object other$prefix = other.getPrefix();
            if(this$prefix == null) {
               if(other$prefix != null) {
                  return false;
               }
            } else if(!this$prefix.equals(other$prefix)) {
               return false;
            }

            Object this$sessions = this.getSessions();
            Object other$sessions = other.getSessions();
            if(this$sessions == null) {
               if(other$sessions != null) {
                  return false;
               }
            } else if(!this$sessions.equals(other$sessions)) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   @Nullable
   public String getPrefix() {
      // Returns the constructor's `tooltip` argument, which may be null.
      return this.tooltip;
   }

   /**
    * Subclasses that add state can override this so their instances and plain `ServerEntryImpl`
    * instances never compare equal.
    */
   protected boolean canEqual(Object other) {
      return other instanceof ServerEntryImpl;
   }

   public ServerEntryImpl(String name, String description, String version, @Nullable String tooltip, ChatChild... sessions) {
      // Delegates with the enabled flag taken from `defaultEnabledFlag`.
      this(name, description, version, tooltip, defaultEnabledFlag != 0, sessions);
   }

   public ServerEntryImpl(String name, String description, String version, @Nullable String tooltip, boolean enabled, ChatChild... sessions) {
      // `name` and `description` must be non-null because `replace` is called on them, while
      // `version` and `tooltip` are stored as given. The first call to each `stringSite` method
      // links its call site, so the first construction also triggers decryption.
      this.name = name.replace(stringSite0(zeroHashSeed & maskD, cipherKeyA), stringSite1(hashSeedC, cipherKeyC));
      this.description = description.replace(stringSite2(maskC, cipherSeedHigh ^ cipherSeedMid), stringSite3(maskB & maskA, cipherSeedLow));
      this.version = version;
      this.tooltip = tooltip;
      this.enabled = enabled;
      // `Arrays.asList` returns a fixed-size list backed by the varargs array, so the list cannot
      // grow or shrink, and writes to an array the caller passed directly show through.
      this.children = Arrays.asList(sessions);
   }

   @Override
   public String getName() {
      // Returns the `description` argument after its replacement, not the field called `name`.
      return this.description;
   }

   private static void initEncodedStrings() {
      try {
         cipherKeyB = 758851012588877481L;
         // Turns the stored long into the seed from which the 8-byte key is cut.
         long seed = cipherKeyB ^ 0x163475a0da493e9eL;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte key[] = new byte[8];
         // Splits the seed into big-endian bytes: `key[i]` is byte i counted from the top, so the
         // seed 0x0102030405060708 yields the key bytes 01 02 03 04 05 06 07 08.
         key[0] = ((byte)((int)(seed >>> 56)));
         
         for(int i = 1; i < 8; ++i) {
            key[i] = ((byte)((int)(seed << i * 8 >>> 56)));
         }

         // Mode 2 is `Cipher.DECRYPT_MODE`, and the IV is eight zero bytes.
         cipher.init(2, skf.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         int count = 1;
         
         // With `count` at 1, only case 0 runs, so `encodedStrings` needs at least four slots
         // before this method is called.
         for(int i = 0; i < count; ++i) {
            switch(i) {
            case 0:
               encodedStrings[0] = KeyDecoder.decode("", (byte)84, 67);
               encodedStrings[1] = DefaultKeys.decode("", (byte)84, 66);
               encodedStrings[2] = MethodTypeDecoder.decode("", (byte)84, 70);
               encodedStrings[3] = HoverStringDecryptor.decode("", (byte)84, 65);
               break;
            case 1:
               encodedStrings[0] = StringDecoderA.decode("", (byte)84, 70);
               encodedStrings[1] = LabelStringDecryptor.decode("", (byte)84, 70);
               encodedStrings[2] = HoverStringDecryptor.decrypt("", (byte)84, 68);
               encodedStrings[3] = StringDecoder14.decode("", (byte)84, 70);
               break;
            case 2:
               encodedStrings[0] = StringDecoderD.decode("", (byte)84, 70);
               break;
            case 4:
               encodedStrings[0] = StringDecoder.decode("", (byte)84, 66);
            }
         }
      } catch (Throwable thrown) {
         // Rethrows any failure, checked or not, unchanged, so it surfaces as an error in class
         // initialization.
         throw rethrowUnchecked(thrown);
      }
   }

   @Override
   public List<ChatChild> getSessions() {
      return this.children;
   }

   @Override
   public boolean isEnabled() {
      return this.enabled;
   }

   // Decrypts the encoded string at the given index once and caches the result.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The key seed mixes in the caller's `seed`, so each call site's arguments pick both the
      // table slot and the key that decrypts it.
      long keySeed = seed ^ 111L ^ 0x163475a0da493e9eL;
      if(decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory skf;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            skf = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // The exception message is itself produced by a decoder call rather than written as a
            // literal.
            throw new RuntimeException(StringDecoderD.decrypt("", (byte)52, 65));
         }

         byte key[] = new byte[8];
         // Cuts the key with the same big-endian byte split used in `initEncodedStrings`.
         key[0] = ((byte)((int)(keySeed >>> 56)));
         
         for(int i = 1; i < 8; ++i) {
            key[i] = ((byte)((int)(keySeed << i * 8 >>> 56)));
         }

         cipher.init(2, skf.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the table entry, decrypts it and reads the plaintext as UTF-8, caching
         // it so later calls skip the cipher work.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   // Links each call site to the static method named "a" (char 97).
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The char 97 becomes the method name through `Character.toString`.
         char methodName = 97;
         MethodType targetType = MethodType.fromMethodDescriptorString(StringDecoder26.decode("", (byte)104, 69), ServerEntryImpl.class.getClassLoader());
         // `asType` adapts the found handle to the type the call site requested, and the
         // `MutableCallSite` holds that adapted handle as its target.
         MutableCallSite site = new MutableCallSite(lookup.findStatic(ServerEntryImpl.class, Character.toString(methodName), targetType).asType(type));
         return site;
      } catch (Exception e) {
         // The message includes the requested name and type to identify which link failed.
         throw new RuntimeException(StringDecoder23.decode("", (byte)104, 68) + name + StringDecoder19.decode("", (byte)104, 68) + type.toString(), e);
      }
   }

   /**
    * The unchecked cast lets a checked exception leave a method that declares none. The declared
    * return type only lets callers write `throw rethrowUnchecked(...)`, and the method never
    * returns.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
      throw (T)exception;
   }

   /**
    * Caches the bootstrap handle, or its lookup failure, in slot 1, so the lookup is attempted at
    * most once per successful store and later calls read the cell.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCell cell = ServerEntryImpl.CallSiteCell.cells.get(1);
      if(cell != null) {
         return (MethodHandle)cell.get();
      } else {
         try {
            cell = ServerEntryImpl.CallSiteCell.store(1, MethodHandles.lookup().findStatic(ServerEntryImpl.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException exception) {
            // A failed lookup is turned into a `LinkageError` and stored, so every later call
            // rethrows that same error from `get`.
            cell = ServerEntryImpl.CallSiteCell.store(1, null, ServerEntryImpl.CallSiteCell.toLinkageError(exception));
         } catch (LinkageError error) {
            cell = ServerEntryImpl.CallSiteCell.store(1, null, error);
         }

         return (MethodHandle)cell.get();
      }
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * This type, `(int, long) -> String`, is checked by `createSite` against the linked target's
    * type.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 0 caches this call site, and `stringSite1` to `stringSite3` use slots 2 to 4, leaving
    * slot 1 for `bootstrapHandle`.
    */
   private static String stringSite0(int index, long seed) {
      CallSiteCell cell = ServerEntryImpl.CallSiteCell.cells.get(0);
      if(cell == null) {
         try {
            // If two threads link at once, `store` keeps whichever cell lands first, and both
            // threads continue with that cell.
            cell = ServerEntryImpl.CallSiteCell.store(0, ServerEntryImpl.CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = ServerEntryImpl.CallSiteCell.store(0, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         // `invokeExact` needs the call's static types to be exactly `(int, long)String`, which
         // the `(String)` cast and primitive arguments supply.
         return (String)target.invokeExact(index, seed);
      } catch (Throwable thrown) {
         // Passes any exception from the target, including a cached `LinkageError`, to the caller
         // unwrapped.
         throw ServerEntryImpl.CallSiteCell.rethrowUnchecked(thrown);
      }
   }

   private static String stringSite1(int index, long seed) {
      CallSiteCell cell = ServerEntryImpl.CallSiteCell.cells.get(2);
      if(cell == null) {
         try {
            cell = ServerEntryImpl.CallSiteCell.store(2, ServerEntryImpl.CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = ServerEntryImpl.CallSiteCell.store(2, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw ServerEntryImpl.CallSiteCell.rethrowUnchecked(thrown);
      }
   }

   private static String stringSite2(int index, long seed) {
      CallSiteCell cell = ServerEntryImpl.CallSiteCell.cells.get(3);
      if(cell == null) {
         try {
            cell = ServerEntryImpl.CallSiteCell.store(3, ServerEntryImpl.CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = ServerEntryImpl.CallSiteCell.store(3, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw ServerEntryImpl.CallSiteCell.rethrowUnchecked(thrown);
      }
   }

   private static String stringSite3(int index, long seed) {
      CallSiteCell cell = ServerEntryImpl.CallSiteCell.cells.get(4);
      if(cell == null) {
         try {
            cell = ServerEntryImpl.CallSiteCell.store(4, ServerEntryImpl.CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = ServerEntryImpl.CallSiteCell.store(4, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw ServerEntryImpl.CallSiteCell.rethrowUnchecked(thrown);
      }
   }

   static {
      // All key and mask fields are set before the arrays are allocated and before
      // `initEncodedStrings` runs. The constructor feeds combinations of these fields to the
      // `stringSite` methods, and class initialization finishes before any constructor runs.
      cipherKeyA = Long.reverse(7164227884463153488L);
      cipherSeedHigh = Long.reverse(-7679636487350001328L);
      cipherSeedMid = Long.reverse(-720575940379279360L);
      cipherSeedLow = Long.reverse(7164227884463153488L);
      cipherKeyC = Long.reverse(7164227884463153488L);
      maskC = Integer.reverse(1073741824);
      maskB = Integer.reverse(-1073741824);
      maskA = Integer.reverse(-1);
      hashSeedC = Integer.reverse(Integer.MIN_VALUE);
      arrayLengthA = (67108864 << ~248 + 1 | 67108864 >>> 248) & ~0;
      arrayLengthB = 65536 << ~206 + 1 | 65536 >>> 206;
      decodedStrings = new String[arrayLengthA];
      // Both arrays must exist before `initEncodedStrings` writes into `encodedStrings` and before
      // `a` reads `decodedStrings`.
      encodedStrings = new String[arrayLengthB];
      initEncodedStrings();
   }

   /**
    * Immutable holder for one link outcome: either a value or a `LinkageError`, with the error
    * checked first by `get`.
    */
   private static final class CallSiteCell {
      final Object value;
      final LinkageError error;
      /**
       * Five slots, indexed 0 to 4. A null slot means that slot has not been linked yet.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(5);

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Accepts only a `CallSite` whose target type equals the requested type in `args[2]`.
       * `Error`s pass through unchanged, and any other throwable is wrapped in
       * `BootstrapMethodError`.
       */
      static Object createSite(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is a `Lookup`. Its result is
       * passed through `identity` of the class in `args[2]`, which casts it and fails if it is not
       * an instance of that class.
       */
      static Object createConstant(MethodHandle bootstrap, Object... args) {
         try {
            MethodType bootstrapType = bootstrap.type();
            if(bootstrapType.parameterCount() < 2 || bootstrapType.parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object constant = bootstrap.invokeWithArguments(args);
               return MethodHandles.identity((Class<?>)args[2]).invoke(constant);
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static ServerEntryImpl.CallSiteCell store(int index, Object value, LinkageError error) {
         ServerEntryImpl.CallSiteCell cell = new ServerEntryImpl.CallSiteCell(value, error);
         // `compareAndSet` installs the new cell only when the slot is empty. Reading the slot
         // back returns the winner, so racing callers all share one outcome, whether success or
         // error.
         cells.compareAndSet(index, null, cell);
         return cells.get(index);
      }

      static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
         throw (T)exception;
      }

      static LinkageError toLinkageError(ReflectiveOperationException exception) {
         // A `LinkageError` cause is returned as is. Otherwise the exception type picks the error:
         // access problems become `IllegalAccessError`, missing methods `NoSuchMethodError`,
         // missing fields `NoSuchFieldError`, and anything else `IncompatibleClassChangeError`.
         if(exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if(exception instanceof IllegalAccessException) {
               error = new IllegalAccessError(exception.getMessage());
            }

            if(exception instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(exception.getMessage());
            }

            if(exception instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(exception.getMessage());
            }

            // The cause is set to the exception's own cause when it has one, and to the exception
            // itself otherwise.
            error.initCause(exception.getCause() == null?exception:exception.getCause());
            return error;
         }
      }

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }
}
