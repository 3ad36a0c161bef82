/*
 * Sends a chat message from a public channel to the players who may see it, timing each stage
 * through a TimingSession. handleMessage narrows the event's recipients, fires the event to
 * listeners, runs an optional consumer, and then delivers the colorized format unless the event
 * was cancelled. The labels and permission suffixes it needs come from private static accessors.
 * Each accessor links, on first use, a call site whose target is the decrypting method a(int,
 * long), and keeps it in a LinkageCell slot. a(int, long) decrypts Base64 text from the encrypted
 * table, which loadStrings fills during class initialization, and caches the result in the
 * decrypted table.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds the plugin it was built with; everything else is static and is set up once by the static
 * initializer before any instance exists.
 */
public class VirtualMessageHandler {

  /**
   * Each accessor call below takes one index and one key from these fields; some pairs are
   * combined by XOR of key and mask, others by AND of index and mask, at the call site in
   * handleMessage.
   */
  private static int permissionSuffixMask;
  private static long cipherSeed;
  private static int alternatePermissionSuffixIndex;
  private static int highlightSuffixIndex;
  private static int rejectBits;
  private static long deliverySectionMask;
  /**
   * encrypted holds Base64 ciphertext and decrypted caches the plaintext at the same index; a null
   * decrypted slot means not yet decrypted.
   */
  private static String[] encrypted;
  private static String[] decrypted;
  private static int deliverySectionIndex;
  private static long highlightPrefixKey;
  private static int encryptedCount;
  private static long eventSectionKey;
  private static long alternatePermissionSuffixKey;
  private static long permissionSuffixKey;
  private static long recipientsSectionKey;
  private static long recipientsSectionMask;
  private static int decryptedCount;
  private static int highlightSuffixMask;
  private static int highlightPrefixIndex;
  /**
   * Zero shifted in either direction stays zero, so this index is 0.
   */
  private static int recipientsSectionIndex = 0 >>> 107 | 0 << ~107 + 1;
  private static int alternatePermissionSuffixMask;
  private static int permissionSuffixIndex;
  private static long highlightPrefixMask;
  private static long eventSectionMask;
  private static int acceptBits;
  private static long highlightSuffixKey;
  private static long deliverySectionKey;
  private final nChat plugin;
  private static int eventSectionIndex;

  public VirtualMessageHandler(nChat plugin) {
      this.plugin = plugin;
  }

  static {
      // These assignments must run before loadStrings and before any accessor call, because both
      // read the arrays and fields set here.
      recipientsSectionKey = Long.reverse(-3290759567218461741L);
      recipientsSectionMask = Long.reverse(720575940379279360L);
      eventSectionIndex = Integer.reverse(Integer.MIN_VALUE);
      eventSectionKey = Long.reverse(-3290759567218461741L);
      eventSectionMask = Long.reverse(720575940379279360L);
      deliverySectionIndex = 32 >>> 228 | 32 << ~228 + 1;
      deliverySectionKey = Long.reverse(-3290759567218461741L);
      deliverySectionMask = Long.reverse(720575940379279360L);
      highlightPrefixIndex = 393216 >>> 145 | 393216 << -145;
      highlightPrefixKey = Long.reverse(-3290759567218461741L);
      highlightPrefixMask = Long.reverse(720575940379279360L);
      highlightSuffixIndex = Integer.reverse(536870912);
      highlightSuffixMask = Integer.reverse(-1);
      highlightSuffixKey = Long.reverse(-2858414002990894125L);
      permissionSuffixIndex = Integer.reverse(-1610612736);
      permissionSuffixMask = -1 >>> 18 | -1 << -18;
      permissionSuffixKey = Long.reverse(-2858414002990894125L);
      alternatePermissionSuffixIndex = Integer.reverse(1610612736);
      alternatePermissionSuffixMask = (-1 >>> 250 | -1 << ~250 + 1) & ~0;
      alternatePermissionSuffixKey = Long.reverse(-2858414002990894125L);
      // 536870912 is 2 to the 29th, so shifting right by 29 gives 1 and shifting left by 3
      // overflows to 0; acceptBits is therefore 1 and rejectBits 0, so the recipient filter
      // returns true when its condition holds and false otherwise.
      acceptBits = 536870912 >>> 29 | 536870912 << -29;
      rejectBits = 0 >>> 23 | 0 << -23;
      // Int shift distances are taken mod 32, so 170 acts as 10 and -170 as 22; 7168 >>> 10 is 7
      // and 7168 << 22 overflows to 0, giving 7. encryptedCount also reverses to 7, which matches
      // the indices 0 to 6 written in loadStrings.
      decryptedCount = 7168 >>> 170 | 7168 << -170;
      encryptedCount = Integer.reverse(-536870912);
      decrypted = new String[decryptedCount];
      encrypted = new String[encryptedCount];
      loadStrings();
  }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void loadStrings() {
        try {
            cipherSeed = -3761177095959795125L;
            long key = cipherSeed ^ 0xb41d6225f2227e60L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the long into eight big-endian bytes; for 0x0102030405060708 the loop yields
            // 1, 2, 3 up to 8, because each left shift drops the bytes already taken and >>> 56
            // keeps the next one.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(key >>> 56);

            for(int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte)(int)(key << byteIndex * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;

            // With rounds set to 1 the loop runs once, so case 0 fills all seven slots of
            // encrypted.
            for(int round = 0; round < rounds; ++round) {
                switch(round) {
                    case 0:
                        encrypted[0] = StringDecoderH.decode("", (byte)25, 70);
                        encrypted[1] = Base64Decoder.decode("", (byte)25, 69);
                        encrypted[2] = BaseComponentDecoder.decode("", (byte)25, 65);
                        encrypted[3] = ErrorMessages.decode("", (byte)25, 69);
                        encrypted[4] = StringDecoder4Helper.decode("", (byte)25, 66);
                        encrypted[5] = ByteStringDecoderB.decode("", (byte)25, 69);
                        encrypted[6] = StringTableJ.decode("", (byte)25, 66);
                        break;
                    case 1:
                        encrypted[0] = ByteStringDecoderE.decode("", (byte)25, 70);
                        encrypted[1] = StringDecoderE3.decode("", (byte)25, 65);
                        encrypted[2] = XorStringDecoder.decode("", (byte)25, 70);
                        encrypted[3] = ChatCommands.decode("", (byte)25, 67);
                        encrypted[4] = ByteStringDecoderE.unscramble("", (byte)25, 65);
                        encrypted[5] = ByteStringDecoderA.decode("", (byte)25, 66);
                        encrypted[6] = StringDecoderA.decode("", (byte)25, 65);
                        break;
                    case 2:
                        encrypted[0] = BaseComponentDecoder.unscramble("", (byte)25, 68);
                        break;
                    case 4:
                        encrypted[0] = ChatMotd.decode("", (byte)25, 70);
                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable thrown) {
            // Throws any failure unchanged, checked or not, so class initialization stops and the
            // class cannot be used.
            throw rethrow(thrown);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two fixed constants, so the same index decrypts correctly
        // only with the key its call site passes.
        long mixedKey = key ^ 0x50L ^ 0xb41d6225f2227e60L;
        // A filled slot is returned at once, so each string is decrypted only on its first
        // request; an index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to create the cipher or key factory becomes an unchecked exception
                // rather than one of the declared checked ones.
                throw new RuntimeException(ChatStringDecoderH.decode("", (byte)105, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(mixedKey >>> 56);

            for(int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte)(int)(mixedKey << byteIndex * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Decodes the Base64 text, decrypts it, reads the bytes as UTF-8, and stores the
            // string in the cache before returning it.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }

        return decrypted[index];
    }

    // Links a call site to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class whose descriptor is read from a string,
            // adapts it with asType to the type the caller asked for, and wraps it in a
            // MutableCallSite.
            return new MutableCallSite(lookup.findStatic(VirtualMessageHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderH.unscramble("", (byte)112, 66), VirtualMessageHandler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message carries the requested name and type so that a failed link shows which
            // site it was.
            throw new RuntimeException(StringDecoderEHelper.decode("", (byte)112, 65) + name + ByteStringDecoderF.decode("", (byte)112, 66) + type.toString(), e);
        }
    }

    public void handleMessage(VirtualMessageEvent event, TimingSession session, Consumer<VirtualMessageEvent> consumer) {
        PublicChannel channel = event.getChannel();
        // Keeps a player only if their user is not ignoring this channel and they hold the channel
        // permission with one of two suffixes appended; the lambda reads channel, so the channel
        // is fetched once before any section runs.
        session.measure(recipientsSection(recipientsSectionIndex, recipientsSectionKey ^ recipientsSectionMask), () -> {
            RecipientFilter.filter((MessageEvent) event,
                    player -> !ChannelHolder.of(this.plugin.getUserManager().getUser(player)).isIgnoring(channel)
                    && (player.hasPermission(channel.getPermission() + permissionSuffix(permissionSuffixIndex & permissionSuffixMask, permissionSuffixKey))
                    || player.hasPermission(channel.getPermission() + alternatePermissionSuffix(alternatePermissionSuffixIndex & alternatePermissionSuffixMask, alternatePermissionSuffixKey))) ? (acceptBits & 1) != 0 : (rejectBits & 1) != 0);
        });
        // Listeners may change recipients, format or highlight, or cancel the event; later steps
        // read the event only after this call returns.
        session.measure(eventSection(eventSectionIndex, eventSectionKey ^ eventSectionMask), () -> {
            ((BukkitChatBootstrap) this.plugin).enableAsync().getPluginManager().callEvent(event);
        });
        // The consumer runs even for a cancelled event, since the cancellation check comes after
        // it.
        if (consumer != null) {
            consumer.accept(event);
        }

        if (!event.isCancelled()) {
            session.measure(deliverySection(deliverySectionIndex, deliverySectionKey ^ deliverySectionMask), () -> {
                // The format is colorized once and the same text goes to every recipient.
                String text = ColorStrings.colorize(event.getFormat());
                // Wraps the text in the highlight prefix and suffix only when both the channel and
                // the event have highlight on.
                event.getRecipients().forEach(recipient -> recipient.sendMessage(channel.isHighlight() && event.isHighlight()
                        ? highlightPrefix(highlightPrefixIndex, highlightPrefixKey ^ highlightPrefixMask) + text + highlightSuffix(highlightSuffixIndex & highlightSuffixMask, highlightSuffixKey) : text));
            });
        }

    }

    /**
     * T is inferred as an unchecked type at the call site, so checked exceptions pass through
     * without being declared; the return type lets callers write throw so the compiler sees that
     * control stops.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0; the first call links a call site through the shared bootstrap handle and keeps
     * it, or keeps the LinkageError, so later calls skip linking.
     */
    private static String recipientsSection(int index, long key) {
        LinkageCell linked;
        MethodHandle handle;
        linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                handle = bootstrapHandle();
                linked = LinkageCell.keep(0, LinkageCell.site(handle, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type from decryptType; the String cast
            // and primitive arguments must stay as they are or the call throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        MethodHandle handle;
        LinkageCell linked;
        // Cell 1 holds the bootstrap handle that every accessor shares, so it is looked up at most
        // once.
        linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(VirtualMessageHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into a matching LinkageError so it can be kept in
                // a cell like other link errors.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }

        handle = (MethodHandle) linked.get();
        return handle;
    }

    private static MethodType bootstrapType() {
        // Matches a static method taking (Lookup, String, MethodType) and returning Object, the
        // shape of bootstrap.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters;
        // Matches a(int, long) returning String; site checks the built call site's target against
        // this type.
        parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String permissionSuffix(int index, long key) {
        LinkageCell linked;
        MethodHandle handle;
        // Same pattern as recipientsSection, with cell 2.
        linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                handle = bootstrapHandle();
                linked = LinkageCell.keep(2, LinkageCell.site(handle, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }

    }

    private static String alternatePermissionSuffix(int index, long key) {
        LinkageCell linked;
        MethodHandle handle;
        // Same pattern, with cell 3.
        linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                handle = bootstrapHandle();
                linked = LinkageCell.keep(3, LinkageCell.site(handle, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String eventSection(int index, long key) {
        LinkageCell linked;
        MethodHandle handle;
        // Same pattern, with cell 4.
        linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                handle = bootstrapHandle();
                linked = LinkageCell.keep(4, LinkageCell.site(handle, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }

    }

    private static String deliverySection(int index, long key) {
        LinkageCell linked;
        MethodHandle handle;
        // Same pattern, with cell 5.
        linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                handle = bootstrapHandle();
                linked = LinkageCell.keep(5, LinkageCell.site(handle, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }

    }

    private static String highlightPrefix(int index, long key) {
        LinkageCell linked;
        MethodHandle handle;
        // Same pattern, with cell 6.
        linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                handle = bootstrapHandle();
                linked = LinkageCell.keep(6, LinkageCell.site(handle, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }

    }

    private static String highlightSuffix(int index, long key) {
        LinkageCell linked;
        MethodHandle handle;
        // Same pattern, with cell 7.
        linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                handle = bootstrapHandle();
                linked = LinkageCell.keep(7, LinkageCell.site(handle, MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site.
    private static final class LinkageCell {
        /**
         * Eight slots: 1 holds the bootstrap handle, and 0 and 2 to 7 each hold the call site of
         * one accessor.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        /**
         * Callers pass a value with a null error on success, or a null value with the error on
         * failure.
         */
        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first cell stored; a thread that loses the race gets
            // the winner's cell back, so every caller sees the same site or error.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A kept error is thrown again on every call, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the requested MethodType; the result must be a CallSite whose
                // target has exactly that type, or linking fails.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors pass through as they are, and any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned directly; otherwise the exception type picks the
            // error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
            // IncompatibleClassChangeError by default.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                // The new error's cause is the exception's own cause when it has one, otherwise
                // the exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Works like rethrow: any throwable, checked or not, leaves the accessor unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
