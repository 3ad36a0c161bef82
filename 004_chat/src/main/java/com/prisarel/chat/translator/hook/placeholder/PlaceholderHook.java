/*
 * Fills placeholder slots in chat message formats with per-player values from PlaceholderAPI, and
 * decrypts this hook's name and a version string at runtime. For each format string,
 * replaceInPieces finds placeholder tokens, turns each into a key, and fetches the matching
 * message piece through a resolver chosen by event type. Only a piece whose component text is
 * still empty gets the expanded value. The name and version are stored Base64-encoded and
 * encrypted, and are read through a lazily built MutableCallSite whose target is the decrypting
 * method a. The call site, its bootstrap handle and any linkage failures are cached in
 * CallSiteCache's three-slot array, and decrypted strings are cached in decodedCache.
 */
package com.prisarel.chat.translator.hook.placeholder;

import be.maximvdw.placeholderapi.PlaceholderAPI;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.nChat;
import com.prisarel.chat.TextDecoder5;
import com.prisarel.chat.StringDecoderH;
import com.prisarel.chat.ColorCodeUtil;
import com.prisarel.chat.TextDecoder25;
import com.prisarel.chat.StringTableI;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.PlaceholderManager;
import com.prisarel.chat.StringDecoderNine;
import com.prisarel.chat.StringDecoderD2;
import com.prisarel.chat.TextDecoder16;
import com.prisarel.chat.TextDecoder19;
import com.prisarel.chat.ChatComponentBuilder2;
import com.prisarel.chat.StringTableJ;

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
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Hooks PlaceholderAPI expansion into public, private and cross-server private message events by
 * editing the pieces those events expose.
 */
public class PlaceholderHook implements PlaceholderReplacer {

    /**
     * Shared resolvers that map a placeholder key and a side index to a piece: index 0 picks the
     * sender side, any other value picks the spy or target side.
     */
    private static final PlaceholderPieceResolver<PublicMessageEvent> publicResolver;
    private static final PlaceholderPieceResolver<PrivateMessageEvent> privateResolver;
    private static final PlaceholderPieceResolver<ProxyPrivateMessageEvent> proxyPrivateResolver;
    /**
     * Number of slots in decodedCache; the static initializer computes it as 2, so valid string
     * indexes are 0 and 1.
     */
    private static int cacheSize;
    private static String[] decodedCache;
    /**
     * Length of encodedStrings; the initializer computes it as 2, matching cacheSize so each
     * encoded entry has one cache slot.
     */
    private static int encodedCount;
    private static String[] encodedStrings;
    /**
     * Seed assigned in loadEncodedStrings and XORed with a fixed mask to form key bits there.
     */
    private static long keySeed;
    /**
     * Index and key bits passed to resolveName by getName; nameKeyA evaluates to 0, so the name
     * comes from encodedStrings[0].
     */
    private static int nameKeyA;
    private static long nameKeyB;
    /**
     * Set once during class loading by resolveVersion, so a failed decryption there fails class
     * initialization.
     */
    private static final String version;
    private static int versionIndex;
    private static long versionKeyA;
    private static long versionKeyB;
    /**
     * Together these turn a regex match into a lookup key: matches no longer than minLength (2)
     * are skipped, then startIndex (1) characters are cut from the front and trimCount (1) from
     * the end.
     */
    private static int startIndex;
    private static int trimCount;
    private static int minLength;
    /**
     * Shifting zero gives 0, so the public format is resolved against sender pieces.
     */
    private static int publicSenderIndex = (0 >>> 165 | 0 << ~165 + 1) & ~0;
    /**
     * Reversing the bits of Integer.MIN_VALUE gives 1, so the spy format is resolved against spy
     * pieces.
     */
    private static int publicSpyIndex = Integer.reverse(Integer.MIN_VALUE);
    private static int privateSenderIndex;
    private static int privateTargetIndex;
    private static int proxySenderIndex;
    private static int proxyTargetIndex;

    static {
        // Sender-side indexes evaluate to 0 and target-side indexes to 1, matching the index == 0
        // test in the resolvers.
        privateSenderIndex = (0 >>> 56 | 0 << -56) & ~0;
        privateTargetIndex = Integer.reverse(Integer.MIN_VALUE);
        proxyTargetIndex = Integer.reverse(Integer.MIN_VALUE);
        proxySenderIndex = Integer.reverse(0);
        startIndex = Integer.reverse(-2147483648);
        trimCount = Integer.reverse(-2147483648);
        // A rotate of 8 by 130 (that is, by 2) yields 2; the left-shift half overflows to 0.
        minLength = (((8 >>> 130) | ((8 << -130)))) & -1;
        nameKeyA = Integer.reverse(0);
        nameKeyB = Long.reverse(-8676615507497430592L);
        // Each value rotates a power of two so that one bit lands on the low end: 4 by 33 gives 2,
        // 512 by 232 gives 2, and 67108864 by 186 gives 1.
        cacheSize = ((4 >>> 33) | ((4 << (~33 + 1))));
        encodedCount = ((512 >>> 232) | ((512 << -232))) & -1;
        versionIndex = ((67108864 >>> 186) | ((67108864 << -186))) & -1;
        versionKeyA = Long.reverse(-3200238360614907456L);
        versionKeyB = Long.reverse(6052837899185946624L);
        // Both arrays must exist before loadEncodedStrings writes encodedStrings and
        // resolveVersion reads and caches through a.
        decodedCache = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        loadEncodedStrings();
        // versionIndex is 1, so the version is decrypted from encodedStrings[1] with the XOR of
        // the two version key halves.
        version = resolveVersion(versionIndex, versionKeyA ^ versionKeyB);
        // Public events expose distinct getters, so the index chooses between getSenderPiece and
        // getSpyPiece.
        publicResolver = (piece, index, event) -> index == 0 ? event.getSenderPiece(piece) : event.getSpyPiece(piece);
        // Private events share one getPiece method, so the index is turned into the event's Type
        // enum instead.
        privateResolver = (piece, index, event) -> event.getPiece(
                piece,
                index == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET
        );
        proxyPrivateResolver = (piece, index, event) -> event.getPiece(
                piece,
                index == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET
        );
    }

    // Decrypts and caches an encoded string; looked up by name from the call-site bootstrap.
    private static String a(int index, long keyBits) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Undoes the caller-side key masking. The result is the 64-bit value whose bytes become
        // the cipher key.
        long key = keyBits ^ 0x2aL ^ 0xdd08441ed4707382L;
        // The first request for an index decrypts and stores the string. Later calls return the
        // stored String without touching the cipher.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (54 + 14), (byte) (48 + 21),
                        (byte) (50 + 33), (byte) (3 + 44), (byte) (55 + 12), (byte) (46 + 20), (byte) (31 + 36),
                        (byte) (22 + 25), (byte) (37 + 43), (byte) (46 + 29), (byte) (56 + 11), (byte) (67 + 16),
                        (byte) (43 + 10), 80, (byte) (53 + 44), (byte) (8 + 92), 100, (byte) (55 + 50),
                        (byte) (13 + 97), (byte) (13 + 90)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (58 + 25)},
                        StandardCharsets.UTF_8));
            } catch (Exception error) {
                throw new RuntimeException(StringDecoderD2.decode("\u0457\u0464\u0463\u0426\u0466\u0462\u045d\u0466\u0471\u0460\u042d\u0462\u0468\u0462\u0476\u0432\u0478\u0477\u0467\u0475\u047b\u0475\u046b\u047f\u047b\u047f\u043d\u0477\u047f\u0480\u047d\u0442\u0484\u0481\u0477\u047a\u047d\u0481\u0489\u0487\u0480\u0482\u0490\u044e\u07c0\u07da\u07d8\u07d9\u07e3\u07cd\u07e0\u07ef\u07c8\u07bd\u07ea",
                        (byte) 21, 67));
            }
            // Spreads the 64-bit key into 8 bytes, most significant first; for example, key
            // 0x0102030405060708 becomes bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 drops the higher bytes, and the unsigned shift by 56 then
                // leaves byte i alone in the low eight bits.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The key goes through DESKeySpec and the key factory,
            // and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, reads the plaintext as UTF-8 and
            // caches it under the same index.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    private static String resolveVersion(int index, long keyBits) {
        // Slot 0 of CallSiteCache holds the version call site. The first caller builds it; if
        // linking fails, the LinkageError is stored so every later call rethrows it.
        CallSiteCache site = CallSiteCache.cells.get(0);
        if (site == null) {
            try {
                site = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which site() has already checked
            // against siteType().
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, keyBits);
        } catch (Throwable error) {
            // Sends any failure, including checked exceptions from a, to the caller unwrapped.
            throw CallSiteCache.pass(error);
        }
    }

    // Bootstrap for the string call sites, bound to a(int, long); looked up by name.
    private static Object c(MethodHandles.Lookup caller, String targetName, MethodType targetType) {
        try {
            // Builds the call site by finding a static method of this class with the decoded
            // descriptor and adapting it to the requested type. Any lookup failure becomes a
            // RuntimeException that names the site and type.
            return new MutableCallSite(
                    caller.findStatic(
                            PlaceholderHook.class,
                            new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    StringTableI.decode("\u04c4\u04e6\u04e8\u04c8\u04ec\u050b\u0503\u0519\u0505\u04d4\u0512\u0508\u0516\u0510\u04d9\u04fe\u0520\u051f\u0517\u051d\u0517\u04ec", (byte) 77, 68),
                                    PlaceholderHook.class.getClassLoader()
                            )
                    ).asType(targetType)
            );
        } catch (Exception error) {
            throw new RuntimeException(
                    StringDecoderH.decode(
                            "\u017c\u0189\u0188\u014b\u018b\u0187\u0182\u018b\u0196\u0185\u0152\u0187\u018d\u0187\u019b\u0157\u019d\u019c\u018c\u019a\u01a0\u019a\u0190\u01a4\u01a0\u01a4\u0162\u019c\u01a4\u01a5\u01a2\u0167\u01a9\u01a6\u019c\u019f\u01a2\u01a6\u01ae\u01ac\u01a5\u01a7\u01b5\u0173\u04e5\u04ff\u04fd\u04fe\u0508\u04f2\u0505\u0514\u04ed\u04e2\u050f\u018a",
                            (byte) 77,
                            66
                    ) + targetName
                            + StringDecoderNine.decode("\u0153", (byte) 77, 65) + targetType.toString(),
                    error
            );
        }
    }

    /**
     * The shared call-site type: takes an int index and long key bits, returns the decrypted
     * String.
     */
    private static MethodType siteType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Same scheme as resolveVersion but cached in slot 2, so the name and version sites are linked
     * independently.
     */
    private static String resolveName(int index, long keyBits) {
        CallSiteCache site = CallSiteCache.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                site = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, keyBits);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Slot 1 caches the MethodHandle for the bootstrap method c, which both string call sites
     * reuse.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache site = CallSiteCache.cells.get(1);
        if (site == null) {
            try {
                site = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PlaceholderHook.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError so that
                // they can be cached and rethrown like other linkage failures.
                site = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                site = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * Matches the standard bootstrap shape (Lookup, String, MethodType) that site() passes as its
     * three arguments.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static void loadEncodedStrings() {
        try {
            keySeed = 255050848963291595L;
            // Key bits are the seed XOR the same mask used in a, so both methods derive keys the
            // same way.
            long keyBits = keySeed ^ 0xdd08441ed4707382L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (40 + 28), (byte) (25 + 44),
                    (byte) (58 + 25), (byte) (25 + 22), (byte) (11 + 56), (byte) (28 + 38), (byte) (35 + 32), 47,
                    (byte) (39 + 41), (byte) (52 + 23), (byte) (26 + 41), (byte) (25 + 58), (byte) (41 + 12),
                    (byte) (38 + 42), (byte) (33 + 64), (byte) (51 + 49), (byte) (90 + 10), (byte) (28 + 77), 110,
                    (byte) (20 + 83)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (24 + 45),
                    (byte) (58 + 25)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With stringCount at 1, the loop body runs once, for index 0. That pass fills both
            // encodedStrings slots.
            int stringCount = 1;
            for (int index = 0; index < stringCount; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = StringTableI.decode("\u04fb\u04f2\u051c\u04de\u0501\u0511\u051d\u04fe\u04f0\u0514\u0529\u04f8\u04e6\u04f8\u051c\u04eb\u04fc\u04ed\u04e7\u0510\u04f0\u0531\u04e6\u0530\u0537\u0537\u0521\u0506\u051b\u0515\u04f8\u0516", (byte) 80, 68);
                        encodedStrings[1] = TextDecoder16.decode("\u0562\u0559\u0583\u0545\u0568\u0578\u0584\u0565\u0557\u057b\u0590\u055f\u054d\u055f\u0583\u0552\u0563\u0554\u054e\u0577\u0557\u0598\u054d\u0597\u059e\u059e\u0588\u056d\u0582\u057c\u055f\u057d", (byte) 80, 70);
                        break;
                    case 1:
                        encodedStrings[0] = TextDecoder5.decode("\u04fb\u04f2\u051c\u04de\u0501\u0511\u051d\u04fe\u04f0\u0514\u0529\u04f8\u04e6\u04f8\u051c\u04eb\u04fc\u04ed\u04e7\u0510\u04f0\u04ed\u051c\u04f2\u0517\u0531\u0536\u0511\u0516\u0518\u052f\u0519", (byte) 80, 67);
                        encodedStrings[1] = TextDecoder19.decode("\u0562\u0559\u0583\u0545\u0568\u0578\u0584\u0565\u0557\u057b\u0590\u055f\u054d\u055f\u0583\u0552\u0563\u0554\u054e\u0577\u0557\u0599\u0591\u0585\u058c\u0592\u0594\u056a\u057d\u0592\u0582\u0577", (byte) 80, 69);
                        break;
                    case 2:
                        encodedStrings[0] = StringTableJ.decode("\u0509\u04ea\u051d\u051c\u04de\u04db\u04fe\u04f9\u04ee\u050f\u04ff\u04e1\u04ea\u04e9\u051b\u04f9\u0517\u051a\u050a\u051e\u051d\u0531\u04f8\u04f9", (byte) 80, 67);
                        break;
                    case 4:
                        encodedStrings[0] = TextDecoder25.decode("\u04ec\u04dd\u0521\u04f1\u04ed\u051b\u04f4\u04f4\u0525\u051f\u0508\u04ed", (byte) 80, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows anything from this load unchanged, so a failure aborts class
            // initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * Expands placeholders in the public format with sender pieces and in the spy format with spy
     * pieces, using the sender's data for both.
     */
    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        Player sender = event.getSender();
        replaceInPieces(
                sender,
                event.getFormat(),
                publicSenderIndex,
                publicResolver,
                event,
                plugin
        );
        replaceInPieces(
                sender,
                event.getSpyFormat(),
                publicSpyIndex,
                publicResolver,
                event,
                plugin
        );
    }

    /**
     * The sender's format is expanded against the target player and SENDER pieces; the target's
     * format is expanded against the sender and TARGET pieces.
     */
    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        Player target = event.getTarget();
        replaceInPieces(
                target,
                event.getSenderFormat(),
                privateSenderIndex,
                privateResolver,
                event,
                plugin
        );
        replaceInPieces(
                event.getSender(),
                event.getTargetFormat(),
                privateTargetIndex,
                privateResolver,
                event,
                plugin
        );
    }

    /**
     * Cross-server messages are handled per stage. Only stages 0 and 2 do work, and each first
     * needs the relevant player online on this server by exact name.
     */
    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        switch (event.getStage()) {
            case 0: {
                // If the sender is not on this server, no player data can be read, so the stage is
                // skipped.
                Player player = plugin.server().getPlayerExact(event.getSender());
                if (player == null) {
                    return;
                }
                replaceInPieces(
                        player,
                        event.getTargetFormat(),
                        proxyTargetIndex,
                        proxyPrivateResolver,
                        event,
                        plugin
                );
                return;
            }
            // Stage 2 fills the sender format using the target player's values and SENDER pieces
            // (proxySenderIndex is 0).
            case 2: {
                Player player = plugin.server().getPlayerExact(event.getTarget());
                if (player == null) {
                    return;
                }
                replaceInPieces(
                        player,
                        event.getSenderFormat(),
                        proxySenderIndex,
                        proxyPrivateResolver,
                        event,
                        plugin
                );
                return;
            }
        }
    }

    /**
     * The name is decrypted on each call through the cached call site; a caches the plaintext
     * after the first call.
     */
    @Override
    public String getName() {
        return resolveName(nameKeyA, nameKeyB);
    }

    @Override
    public String replacePlaceholders(Player player, String text) {
        // Returns the input String itself when the expansion changed nothing, so callers can
        // compare with equals and cheaply skip untouched tokens.
        String replaced = PlaceholderAPI.replacePlaceholders(player, text);
        // Only changed text goes through ColorCodeUtil, so unchanged input is returned as it came.
        return (text.equals(replaced)) ? text : ColorCodeUtil.decodeAndTranslate(replaced);
    }

    /**
     * Walks every placeholder match in content and fills the matching empty piece. A later match
     * with the same key finds that piece already filled, so only the first occurrence is used.
     */
    private <T> void replaceInPieces(Player player, String content, int index, PlaceholderPieceResolver<T> resolver, T event, nChat plugin) {
        Matcher matcher = PlaceholderManager.PLACEHOLDER_PATTERN.matcher(content);
        while (matcher.find()) {
            // The match is lowercased before both the key lookup and the expansion, so mixed-case
            // tokens resolve the same as lowercase ones.
            String original = matcher.group().toLowerCase();
            if (original.length() <= minLength) {
                continue;
            }
            // For a six-character match, the key is characters 1 through 4, that is, the token
            // without its first and last character.
            String targetKey = original.substring(startIndex, original.length() - trimCount);
            Optional<MessagePiece> piece = resolver.getPiece(targetKey, index, event);
            if (!piece.isPresent()) {
                continue;
            }

            // Assumes the piece's component is a ChatComponentBuilder2; any other type fails here
            // with a ClassCastException.
            ChatComponentBuilder2 pieceComponent = (ChatComponentBuilder2) piece.get().component();
            String pieceContent = pieceComponent.text();
            if (!pieceContent.isEmpty()) {
                continue; // only pieces whose text is still empty are filled in
            }

            // Expands the full lowercased token, delimiters included, not the stripped key.
            String replaced = replacePlaceholders(player, original);
            // Skips null results and tokens that PlaceholderAPI left unchanged, so the piece stays
            // empty for other handlers.
            if (replaced == null || original.equals(replaced)) {
                continue;
            }
            pieceComponent.editText(replaced);
        }
    }

    /**
     * Throws any Throwable without wrapping it. The cast to an erased T bypasses checked-exception
     * rules, and the return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Immutable holder for either a linked value or the LinkageError that stopped linking.
     * Instances live in the shared cells array.
     */
    private static final class CallSiteCache {
        /**
         * Slot 0 holds the version call site, slot 1 the bootstrap handle and slot 2 the name call
         * site.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet makes the first stored entry win; a thread that loses the race returns
            // the winner's entry, so all callers share one result.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is rethrown on every access instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type). Error subclasses propagate as they are,
         * and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested MethodType exactly, or invokeExact in
                // the callers would fail.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Needs a bootstrap with at least two parameters and Lookup first. Its result is passed
         * through identity of the class in args[2], so a value of the wrong type raises an error
         * that is then wrapped.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: a LinkageError cause is
         * returned as is, and otherwise the specific error types replace the
         * IncompatibleClassChangeError default.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // Chains the original cause when there is one, and otherwise the reflective exception
            // itself, so the stack trace is kept.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        /**
         * Same unchecked-throw trick as rethrow, used by the call-site invokers so failures from
         * the decrypting target reach callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
