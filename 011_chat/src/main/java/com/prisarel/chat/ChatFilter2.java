/*
 * Filters chat messages and tab-completion suggestions on a BungeeCord proxy against entries built
 * from the host's lower-cased version string and each CommandType name. The constructor fills
 * blockedWords and a copy of it with one extra leading character, blockedTokens. isBlocked splits
 * a message with a pattern fetched through a lazily linked call site and looks its first piece up
 * in blockedTokens; onChat and onTabComplete act on that answer. Text constants are kept
 * Base64-encoded and DES-encrypted in encodedStrings and decoded on demand by the static method a,
 * which caches each result in decodedStrings, so the static initializer must fill both arrays
 * before any lookup.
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
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.TabCompleteEvent;
import net.md_5.bungee.event.EventHandler;

public class ChatFilter2 implements BungeeListener {

    private static int wordStartOffset;
    private static int wordEndOffset;
    private static int spaceOffset;
    private static int spaceCharCode2;

    private static int leadingCharCode;

    /**
     * Entries built in the constructor; accept hands the same set to BungeeCommandFilter.
     */
    private final Set<String> blockedWords;
    private static int sitePrefix;
    private static long keyMask;
    private static int noArgs;
    private static int zeroIndex;
    /**
     * Holds host.getVersion() lower-cased with Locale.ENGLISH, and prefixes every entry of both
     * sets.
     */
    private final String playerName;
    private static int chatCancelFlag;
    private static int firstCharIndex;
    /**
     * The blockedWords entries, each with the wordPrefixCode character in front; isBlocked
     * compares the lower-cased first piece of a message against these.
     */
    private final Set<String> blockedTokens;
    private static int spaceCharCode;
    private static int emptyCancelFlag;
    private static int separatorCode = Integer.reverse(-973078528);
    private static int charIndex;
    private static int tokenFlag;
    private static int charCode;
    private static int tokenIndex;
    private static int splitPatternIndex;
    private static long splitKey;
    private static long splitKeyMask;
    private static int blockedTokenFlag;
    private static int chatAllowFlag;
    private static long cipherKey;
    private static int commandPrefixCode;
    private static int wordPrefixCode;
    private static int commandCode;
    private static int suggestionFlag;
    private static int tabFalseFlag;
    private static int stringsCapacity;
    private static int encodedCapacity;
    /**
     * Decoded cache, indexed like encodedStrings; a fills a slot the first time that index is
     * requested.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;

    static {
        // Int shifts use only the low five bits of the distance and long shifts the low six, so
        // each expression is a fixed rotation or bit reversal evaluated once at class load; any
        // whose operand is 0 gives 0.
        leadingCharCode = Integer.reverse(1543503872);
        wordEndOffset = (-1946157055 >>> 250 | -1946157055 << -250) & ~0;
        spaceOffset = Integer.reverse(-973078528);
        spaceCharCode2 = (486539264 >>> 151 | 486539264 << ~151 + 1) & ~0;
        wordStartOffset = (12672 >>> 71 | 12672 << -71) & ~0;
        sitePrefix = (0 >>> 40 | 0 << -40) & ~0;
        keyMask = Long.reverse(8784815331501289355L);
        noArgs = 0 >>> 64 | 0 << ~64 + 1;
        zeroIndex = 0 >>> 244 | 0 << -244;
        chatCancelFlag = 0 >>> 80 | 0 << ~80 + 1;
        firstCharIndex = Integer.reverse(0);
        spaceCharCode = Integer.reverse(-201326592);
        emptyCancelFlag = (0 >>> 10 | 0 << -10) & ~0;
        charIndex = 0 >>> 2 | 0 << -2;
        charCode = 770048 >>> 14 | 770048 << -14;
        tokenFlag = Integer.reverse(0);
        splitPatternIndex = Integer.reverse(Integer.MIN_VALUE);
        splitKey = Long.reverse(3596668560770477963L);
        splitKeyMask = Long.reverse(5188146770730811392L);
        tokenIndex = 0 >>> 92 | 0 << -92;
        blockedTokenFlag = 16384 >>> 78 | 16384 << -78;
        chatAllowFlag = 0 >>> 189 | 0 << ~189 + 1;
        commandPrefixCode = Integer.reverse(-201326592);
        commandCode = Integer.reverse(1543503872);
        suggestionFlag = Integer.reverse(Integer.MIN_VALUE);
        tabFalseFlag = Integer.reverse(0);
        wordPrefixCode = Integer.reverse(-201326592);
        stringsCapacity = 65536 >>> 207 | 65536 << -207;
        encodedCapacity = Integer.reverse(1073741824);
        // Both arrays must exist before initEncodedStrings writes into encodedStrings and before a
        // reads either one.
        decodedStrings = new String[stringsCapacity];
        encodedStrings = new String[encodedCapacity];
        initEncodedStrings();
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = -3317937140373416052L;
            final long K = cipherKey ^ 0x83998aacc5ad1feeL;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The long is split big-endian: byte i is (K << 8i) >>> 56, so K = 0x0102030405060708
            // gives key bytes 1, 2, ..., 8.
            keyBytes[0] = (byte) (K >>> 56);
            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (K << i * 8 >>> 56);

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        encodedStrings[0] = EntryDecoder.decode("", (byte) 122, 66);
                        encodedStrings[1] = SegmentDecoder.decode("", (byte) 122, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder22.unscramble("", (byte) 122, 67);
                        encodedStrings[1] = ChunkDecoder.decode("", (byte) 122, 68);
                        break;
                    case 2:
                        encodedStrings[0] = BlockDecoder.decode("", (byte) 122, 68);
                        break;
                    case 4:
                        encodedStrings[0] = FragmentDecoder.decode("", (byte) 122, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // rethrow lets a checked exception leave the static initializer unwrapped by this
            // code; the JVM then reports it as ExceptionInInitializerError and the class cannot be
            // used.
            throw rethrow(e);
        }
    }

    // Resolved by the name "a" in createCallSite, so the name has to stay.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      byte[] keyBytes;
      Cipher cipher;
      SecretKeyFactory keyFactory;
      // The caller's key is mixed with 18 and with the constant initEncodedStrings also uses; the
      // resulting key bytes are built the same way as there.
      long K = key ^ 18L ^ 0x83998aacc5ad1feeL;
      // Decryption happens only on the first request for an index; later calls return the cached
      // string.
      if (decodedStrings[index] == null) {
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.decode("", (byte) 1, 65));
         }

         keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(K >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(K << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The stored text is Base64-decoded, decrypted, then read as UTF-8; index must be valid
         // for both arrays.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
    }

    public ChatFilter2(PluginHost host) {
        playerName = host.getVersion().toLowerCase(Locale.ENGLISH);

        Set<String> blockedWords = new HashSet<>();
        // Each CommandType contributes two more entries below, so the set holds two entries plus
        // two per command type, fewer if any collide.
        blockedWords.add(playerName + ((char) ChatFilter2.separatorCode));
        blockedWords.add(playerName + ((char) leadingCharCode) + playerName + ((char) wordEndOffset));
        for (CommandType otherType : CommandType.values()) {
            String command = otherType.getName().toLowerCase(Locale.ENGLISH);
            blockedWords.add(playerName + command + ((char) spaceOffset));
            blockedWords.add(playerName + ((char) spaceCharCode2) + playerName + command + ((char) wordStartOffset));
        }
        // WrappedSet.of keeps this HashSet itself rather than a copy; nothing here adds to it
        // afterwards.
        this.blockedWords = WrappedSet.of(blockedWords);
        // A new set is built, so blockedTokens has at most as many entries as blockedWords.
        this.blockedTokens = WrappedSet.of(blockedWords.stream().map(v -> ((char) wordPrefixCode) + v).collect(Collectors.toSet()));
    }

    /**
     * BungeeCord calls handlers in ascending priority order, so this one runs before handlers with
     * higher values.
     */
    @EventHandler(priority = -32)
    public void onTabComplete(TabCompleteEvent tabComplete) {
        // Nothing is filtered for events already cancelled or with no suggestions.
        if (tabComplete.isCancelled()) {
            return;
        }

        List<String> suggestions = tabComplete.getSuggestions();
        if (suggestions.isEmpty()) {
            return;
        }

        String cursor = tabComplete.getCursor().trim();
        // Only a trimmed cursor that is empty or starts with the spaceCharCode character is
        // filtered; any other input keeps its suggestions.
        if (!(cursor.isEmpty() || cursor.charAt(firstCharIndex) == spaceCharCode)) {
            return;
        }

        // removeIf edits the event's own list; the result comes from suggestionFlag when a
        // suggestion starts with the built prefix or isBlocked matches it, and from tabFalseFlag
        // otherwise.
        suggestions.removeIf(suggestion -> {
            return !suggestion.startsWith(((char) commandPrefixCode) + playerName + ((char) commandCode))
                    && !isBlocked(suggestion) ? ChatFilter2.tabFalseFlag != 0 : ChatFilter2.suggestionFlag != 0;
        });
    }

    @EventHandler(priority = 127)
    public void onChat(ChatEvent chat) {
        // The message is only set cancelled when it matches; otherwise the event is left as it is.
        if (isBlocked(chat.getMessage())) {
            chat.setCancelled(ChatFilter2.chatCancelFlag != 0);
        }
    }

    private boolean isBlocked(String message) {
        // Returns early for empty text, so charAt below never sees an empty string.
        if (message.isEmpty()) {
            return ChatFilter2.emptyCancelFlag != 0;
        }

        // charIndex is 0, so only messages whose first character equals charCode are examined
        // further.
        if (message.charAt(charIndex) != charCode) {
            return ChatFilter2.tokenFlag != 0;
        }

        String[] split = message.split(splitPattern(splitPatternIndex, splitKey ^ splitKeyMask));
        // When a message consists only of pattern matches, split returns an empty array, hence the
        // length check; tokenIndex is 0, so only the first piece is compared.
        if (split.length > 0 && blockedTokens.contains(split[tokenIndex].toLowerCase(Locale.ENGLISH))) {
            return (blockedTokenFlag & 1) != 0;
        } else {
            return (ChatFilter2.chatAllowFlag & 1) != 0;
        }
    }


    @Override
    public void accept(Object plugin) {
        BungeeListener.super.accept(plugin);
        // noArgs and zeroIndex are 0, so both arrays passed are empty; the command filter is
        // registered only when the named class resolves.
        if (ClassResolver.isClassAvailable(decryptPrefix(sitePrefix, keyMask), new String[noArgs])) {
            PluginHost plugin1 = (PluginHost) plugin;
            plugin1.registerCommand(new BungeeCommandFilter(playerName, blockedWords), new CommandOption[zeroIndex]);
        }
    }

    /**
     * Finds the static decoder by name with a descriptor from DescriptorDecoder, adapts it with
     * asType to the requested type and wraps it in a MutableCallSite; any lookup failure becomes a
     * RuntimeException naming the requested name and type.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatFilter2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 8, 70), ChatFilter2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderHelper.decode("", (byte) 8, 67) + name + StringDecoder22.decode("", (byte) 8, 65) + type.toString(), e);
        }
    }

    /**
     * The cast to T is unchecked under erasure, so the same throwable object propagates unchanged
     * without a throws clause for checked types.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the call site; a failure to link is cached too, so every later call rethrows
     * that same LinkageError.
     */
    private static String splitPattern(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which Linkage.site checked
            // against decryptType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle, which both call-site methods share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatFilter2.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be cached and rethrown like linkage errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches createCallSite's parameters: a Lookup, a name and the requested MethodType,
        // returning Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // Matches the decoder's shape, an int index and a long key returning String.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptPrefix(int index, long key) {
        // Cell 2 caches this call site, separately from splitPattern's, though both are built the
        // same way.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    // Caches the resolved call sites (or the error that resolving them raised).
    private static final class Linkage {
        /**
         * Cell 0 holds the split-pattern site, 1 the bootstrap handle and 2 the prefix site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored value when threads race, and returning
            // cells.get gives every caller that winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access instead of retrying the lookup.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a site with any other target type is
                // rejected so invokeExact cannot fail later.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through as they are, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; identity on
                // arguments[2] then casts the result to that class.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // An existing LinkageError cause is returned directly; otherwise, for example,
            // NoSuchMethodException becomes NoSuchMethodError and other types become
            // IncompatibleClassChangeError.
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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
