/*
 * Lowers the case of shouting chat messages in public, private and proxy private messages, and
 * decrypts its own string constants on demand. Each event handler first checks `isExempt`, then
 * the channel's caps flag, then passes the text through `filterCaps`. `filterCaps` skips player
 * names and whitelisted words, counts upper-case characters against counted characters, and lowers
 * the counted words when the rounded share reaches the configured percentage. The strings it needs
 * are fetched through the `*Site` methods. Each one links a call site once through `c` and then
 * calls `a`, which DES-decrypts an entry of `encodedStrings` and caches it in `decodedStrings`.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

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
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class CapsLockHandler implements ChatEventHandler {

    /**
     * Assigned in `loadEncryptedStrings` and XOR-ed there with the same constant that `a` applies
     * to its key.
     */
    private static long keySeed;
    /**
     * Cache of decrypted text, one slot per `encodedStrings` index; a null slot means that index
     * has not been decrypted yet.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts filled by `loadEncryptedStrings`; `a` reads them by index.
     */
    private static String[] encodedStrings;
    private static final String PRELOADED_FIRST;
    private static final String PRELOADED_SECOND;
    // Characters that are neither counted as letters nor as upper case
    private static final Set<Character> IGNORED_CHARS;

    static {
        // Order matters: both arrays must exist and be filled before the `preloaded*Site` calls
        // below, because those reach `a`, which indexes both arrays.
        decodedStrings = new String[6];
        encodedStrings = new String[6];
        loadEncryptedStrings();
        // `PRELOADED_FIRST` and `getName` pass the same key expression, and the other call sites
        // share a second expression; only the index differs between them.
        PRELOADED_FIRST = preloadedFirstSite(4, Long.reverse(-4866058444181669843L));
        PRELOADED_SECOND = preloadedSecondSite(5,
                Long.reverse(1475009831155988525L) ^ Long.reverse(-6341068275337658368L));
        // Characters in this set are left out of both the letter count and the upper-case count in
        // `filterCaps`. Digits, spaces and punctuation therefore never lower or raise the caps
        // percentage.
        Character[] characters = {' ', '!', '?', '&', '*', '.', ',', '-', '(', ')', '[', ']', '%', '1', '2', '3',
                '4', '5', '6', '7', '8', '9', '0', '\u00df', '=', '$', '\'', '#', '+', '^', '<', '>'};
        IGNORED_CHARS = new HashSet<>(Arrays.asList(characters));
    }

    @Override
    public String getName() {
        // Decrypts index 3 through call-site cell 3; after the first call the text comes from the
        // `decodedStrings` cache.
        return nameSite(3, Long.reverse(-4866058444181669843L));
    }

    // Bootstrap target: links a call site to the static string decryptor "a"
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The method type is parsed from a decoded descriptor, and the found handle is adapted
        // with `asType` to the type the caller asked for. `Linkage.site` then sees a target whose
        // type matches exactly.
        try {
            return new MutableCallSite(lookup.findStatic(CapsLockHandler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringVault.unwrap("\u04fe\u0520\u0522\u0502\u0526\u0545\u053d\u0553\u053f\u050e\u054c\u0542\u0550\u054a\u0513\u0538\u055a\u0559\u0551\u0557\u0551\u0526",
                    (byte) 26, 70), CapsLockHandler.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a `RuntimeException` whose message includes
            // the requested name and type. `Linkage.site` then wraps it in a
            // `BootstrapMethodError`.
            throw new RuntimeException(BackupLabelStrings.unmask("\u0116\u0123\u0122\u00e5\u0125\u0121\u011c\u0125\u0130\u011f\u00ec\u0121\u0127\u0121\u0135\u00f1\u0483\u047d\u0481\u046c\u047d\u0471\u048d\u0491\u047d\u0472\u0480\u0493\u048d\u046b\u010b",
                    (byte) 26, 65) + name + StringVault.unmask("\u00ed", (byte) 26, 65) + type.toString(),
                    e);
        }
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        // The exemption is checked before the channel setting. When anti-caps is turned off
        // globally, the channel is never consulted.
        if (isExempt(event.getSender())) {
            return;
        }
        if (!event.getChannel().isPreventCapslock()) {
            return;
        }
        event.setMessage(filterCaps(chat, event.getMessage()));
    }

    /**
     * Returns the decrypted string for `index`. The key only matters on the first call for that
     * index, because later calls return the cached slot without decrypting.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XOR-ed with two constants to give the 64-bit DES key material.
        long derivedKey = key ^ 0x15L ^ 0xa6ca437e9f63212cL;
        // Two threads hitting an empty slot at once may both decrypt, and each then writes its
        // result to the same slot.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (18 + 50), (byte) (31 + 38),
                        (byte) (20 + 63), 47, (byte) (2 + 65), (byte) (18 + 48), (byte) (43 + 24), (byte) (42 + 5),
                        (byte) (21 + 59), (byte) (32 + 43), (byte) (13 + 54), (byte) (23 + 60), (byte) (43 + 10),
                        (byte) (44 + 36), (byte) (32 + 65), (byte) (48 + 52), (byte) (49 + 51), 105, (byte) (50 + 60),
                        (byte) (35 + 68)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (56 + 12), 69, (byte) (17 + 66)},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A missing cipher or key-factory algorithm is reported as an unchecked
                // `RuntimeException` rather than the checked exceptions this method declares.
                throw new RuntimeException(StringVault.unscramble("\u0454\u0461\u0460\u0423\u0463\u045f\u045a\u0463\u046e\u045d\u042a\u045f\u0465\u045f\u0473\u042f\u07c1\u07bb\u07bf\u07aa\u07bb\u07af\u07cb\u07cf\u07bb\u07b0\u07be\u07d1\u07cb\u07a9",
                        (byte) 20, 68));
            }
            // Splits the long big-endian: byte i is `(derivedKey << 8*i) >>> 56`. For example,
            // 0x0102030405060708 gives bytes 01, 02, …, 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted, and read as UTF-8. Padding or key errors
            // propagate as the declared checked exceptions and leave the slot null.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        // Only stage 0 is filtered; other stages pass through untouched.
        if (event.getStage() == 0) {
            // The sender is given by name, so it is resolved to a player on this server. A sender
            // who is not online here is not filtered.
            Player player = chat.server().getPlayerExact(event.getSender());
            if (player == null) {
                return;
            }
            if (isExempt(player)) {
                return;
            }
            if (!event.getChannel().isPreventCapslock()) {
                return;
            }
            event.setMessage(filterCaps(chat, event.getMessage()));
        }
    }

    private String filterCaps(nChat chat, String message) {
        // Messages shorter than `CAPSLOCK_MIN_LENGTH` are returned as they are, before any player
        // lookup or counting is done.
        if (message.length() < Settings.CAPSLOCK_MIN_LENGTH.asInt()) {
            return message;
        }
        // Online player names are matched exactly, case included, so a name written in capitals
        // does not count toward the caps share.
        Set<String> ignoredNames = PlayerUtil.onlinePlayers().stream().map(HumanEntity::getName)
                .collect(Collectors.toSet());
        // With the proxy enabled and platform id 9, names of players known to the proxy bridge are
        // skipped as well.
        if (Settings.isProxyEnabled() && chat.serverPlatform().getId() == 9) {
            ignoredNames.addAll(chat.proxyBridge().players().values().stream().map(ProxyPlayer::getName)
                    .collect(Collectors.toSet()));
        }
        Set<String> ignoredWords = new HashSet<>();
        // Whitelist entries start with "[C?]": "[CS]" is matched case-sensitively, anything else case-insensitively
        for (String line : Settings.CAPSLOCK_WHITELIST.asList(new Object[0])) {
            // An entry must be longer than five characters, so the word after the four-character
            // prefix has at least two characters. For example, `[CS]OK` is accepted but `[CS]A` is
            // ignored.
            if (line.length() > 5 && line.charAt(0) == '['
                    && line.charAt(1) == 'C' && line.charAt(3) == ']') {
                // Case-sensitive words join the exact-match name set. Other words are stored
                // lower-cased and compared with the lower-cased message word, so `[CI]lol` also
                // skips `LOL`.
                boolean caseSensitive = line.charAt(2) == 'S';
                String word = line.substring(4);
                if (caseSensitive) {
                    ignoredNames.add(word);
                    continue;
                }
                ignoredWords.add(word.toLowerCase());
            }
        }
        // Precomputed so that each word is lower-cased for lookup only when at least one
        // case-insensitive entry exists.
        boolean hasIgnoredWords = !ignoredWords.isEmpty();
        Set<String> loweredWords = new HashSet<>();
        // The separator comes from a decrypted string and is used as a `String.split` regular
        // expression.
        String[] words = message.split(separatorSite(1,
                Long.reverse(1475009831155988525L) ^ Long.reverse(-6341068275337658368L)));
        // Counted as doubles so the ratio below is a floating-point division.
        double letters = 0.0;
        double upperCase = 0.0;
        for (String word : words) {
            // A word counts only if it is neither an exact name match nor a case-insensitive
            // whitelist match.
            if (!ignoredNames.contains(word) && (!hasIgnoredWords || !ignoredWords.contains(word.toLowerCase()))) {
                for (char c : word.toCharArray()) {
                    if (!IGNORED_CHARS.contains(c)) {
                        letters += 1.0;
                        if (Character.isUpperCase(c)) {
                            upperCase += 1.0;
                        }
                    }
                }
                // Records the original text of each counted word; only these words are lower-cased
                // when the message is rebuilt.
                loweredWords.add(word);
            }
        }
        // For example, 5 upper-case characters out of 10 counted gives 50. With
        // `CAPSLOCK_PERCENTAGE` at 50 the message is lowered, and at 51 it is returned unchanged.
        // If nothing is counted, 0/0 is NaN and `Math.round` gives 0.
        if ((int) Math.round(upperCase / letters * 100.0) < Settings.CAPSLOCK_PERCENTAGE.asInt()) {
            return message;
        }
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            // Each word, lowered or kept, is followed by the decrypted joiner string, so the
            // builder always ends with one joiner.
            builder.append(loweredWords.contains(word) ? word.toLowerCase() : word).append(joinerSite(2,
                    Long.reverse(1475009831155988525L) ^ Long.reverse(-6341068275337658368L)));
        }
        // Removes the last character of the builder, which is the end of that trailing joiner.
        return builder.substring(0, builder.length() - 1);
    }

    private boolean isExempt(Player player) {
        // Returning true here makes every sender exempt while the anti-caps setting is off.
        if (!Settings.ANTI_CAPS_ENABLED.asBoolean()) {
            return true;
        }
        // Otherwise the sender is exempt only if they hold the permission named by decrypted
        // string 0.
        return player.hasPermission(permissionSite(0,
                Long.reverse(1475009831155988525L) ^ Long.reverse(-6341068275337658368L)));
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        if (isExempt(event.getSender())) {
            return;
        }
        // The sender's channel decides here, not the recipient's.
        if (!event.getSenderChannel().isPreventCapslock()) {
            return;
        }
        event.setMessage(filterCaps(chat, event.getMessage()));
    }

    /**
     * Fills `encodedStrings` during class initialisation; it must run before any call to `a`.
     */
    private static void loadEncryptedStrings() {
        try {
            keySeed = -5467578554095886808L;
            long derivedKey = keySeed ^ 0xa6ca437e9f63212cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (65 + 3), (byte) (12 + 57),
                    (byte) (65 + 18), (byte) (32 + 15), (byte) (13 + 54), (byte) (39 + 27), (byte) (62 + 5),
                    (byte) (14 + 33), (byte) (21 + 59), (byte) (15 + 60), (byte) (28 + 39), (byte) (76 + 7),
                    (byte) (7 + 46), (byte) (32 + 48), 97, (byte) (26 + 74), 100, (byte) (19 + 86), (byte) (94 + 16),
                    (byte) (27 + 76)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (56 + 13), 83},
                    StandardCharsets.UTF_8));
            // Uses the same big-endian byte layout as `a`.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int count = 1;
            // Each branch of the switch writes the Base64 ciphertexts into `encodedStrings` by
            // position.
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringCloak.unscramble("\u0446\u043c\u0423\u043e\u0440\u042c\u045b\u042a\u0471\u043d\u0473\u0442\u044d\u046a\u046e\u0450\u0446\u045b\u0477\u0454\u044e\u047e\u047e\u045a\u0472\u0435\u0461\u0456\u0465\u0450\u0475\u047b",
                                (byte) 20, 68);
                        encodedStrings[1] = StringMask.unpack("\u0435\u046b\u0441\u0460\u0468\u046f\u043d\u0430\u042d\u0464\u0472\u0439",
                                (byte) 20, 67);
                        encodedStrings[2] = StringShield.unwrap("\u0514\u054a\u0520\u053f\u0547\u054e\u051c\u050f\u050c\u0543\u0551\u0518",
                                (byte) 20, 70);
                        encodedStrings[3] = StringSeal.unwrap("\u0505\u0513\u0543\u052c\u054e\u0517\u0526\u054a\u054f\u052c\u054d\u0530\u0548\u0521\u0528\u0537\u052d\u0518\u0554\u0532\u0514\u054c\u0523\u0524",
                                (byte) 20, 70);
                        encodedStrings[4] = StringWrap.unshift("\u00fc\u00f2\u00d9\u00f4\u00f6\u00e2\u0111\u00e0\u0127\u00f3\u0129\u00f8\u0103\u0120\u0124\u0106\u00fc\u0111\u012d\u010a\u0104\u0134\u0134\u0110\u0128\u00eb\u0117\u010c\u011b\u0106\u012b\u0131",
                                (byte) 20, 66);
                        encodedStrings[5] = StringSeal.unpack("\u0426\u0434\u0464\u044d\u046f\u0438\u0447\u046b\u0470\u044d\u046e\u0451\u0469\u0442\u0449\u0458\u044e\u0439\u0475\u0453\u0435\u046d\u0444\u0445",
                                (byte) 20, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringVeil.unpack("\u0446\u043c\u0423\u043e\u0440\u042c\u045b\u042a\u0471\u043d\u0473\u0442\u044d\u046a\u046e\u0450\u0446\u045b\u0477\u0454\u044e\u043b\u044b\u0480\u044f\u0451\u0471\u0459\u043e\u0484\u0469\u045d\u0480\u047b\u0482\u044c\u0477\u045e\u0447\u047b\u0462\u0487\u048a\u0459",
                                (byte) 20, 67);
                        encodedStrings[1] = StringSeal.unfold("\u0519\u0537\u04fd\u053e\u0503\u050c\u0520\u051d\u0541\u053a\u052f\u0518",
                                (byte) 20, 69);
                        encodedStrings[2] = StringLock.unwrap("\u051c\u0548\u0506\u0540\u0540\u050d\u051b\u0502\u0530\u0504\u051b\u0518",
                                (byte) 20, 70);
                        encodedStrings[3] = StringCover.unmask("\u00dc\u00ea\u011a\u0103\u0125\u00ee\u00fd\u0121\u0126\u0103\u0126\u0109\u0122\u00e4\u012f\u011e\u00ee\u010c\u011b\u00ea\u0100\u011d\u012d\u0137\u0113\u0128\u0114\u013c\u0137\u0106\u010a\u0107",
                                (byte) 20, 65);
                        encodedStrings[4] = StringScramble.unfold("\u0525\u051b\u0502\u051d\u051f\u050b\u053a\u0509\u0550\u051c\u0552\u0521\u052c\u0549\u054d\u052f\u0525\u053a\u0556\u0533\u052d\u0516\u052d\u0529\u055f\u0560\u0562\u052e\u051e\u0520\u0536\u0545\u055e\u0521\u055d\u056c\u054a\u053c\u052b\u054b\u0540\u0531\u0547\u0538",
                                (byte) 20, 69);
                        encodedStrings[5] = StringVeil.unpack("\u0426\u0434\u0464\u044d\u046f\u0438\u0447\u046b\u0470\u044d\u0470\u0447\u0446\u0440\u0466\u0445\u0479\u0433\u0444\u0457\u045d\u0452\u0438\u046d\u0451\u0435\u044f\u0473\u0459\u0466\u0485\u0454",
                                (byte) 20, 67);
                        break;
                    case 2:
                        encodedStrings[0] = BackupLabelStrings.unmask("\u00f7\u00f4\u00f9\u011d\u00fe\u00e5\u010e\u00fc\u0112\u00fe\u0100\u010c\u0101\u012e\u0117\u011d\u010b\u00eb\u0107\u0127\u0112\u00eb\u0131\u0133\u010c\u0137\u0123\u0105\u0115\u010a\u010f\u00f8",
                                (byte) 20, 65);
                        break;
                    case 4:
                        encodedStrings[0] = StringCover.unfold("\u0527\u051c\u0504\u0508\u0522\u0500\u0539\u054c\u050e\u050b\u0540\u052b\u0531\u0555\u0558\u054d\u0515\u0524\u0526\u0548\u0553\u0536\u0523\u0524",
                                (byte) 20, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged, so class initialisation fails with the original
            // throwable.
            throw rethrow(thrown);
        }
    }

    /**
     * Throws `thrown` as-is, checked or not: the cast to `T` is erased at runtime. The
     * `RuntimeException` return type lets callers write `throw rethrow(...)`, so the compiler sees
     * the branch end, though the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each call site below is linked once through the bootstrap method and then reused
    private static String preloadedFirstSite(int index, long key) {
        // Cell 0 holds the linked call site, or the `LinkageError` from the first attempt, which
        // `get()` then rethrows on every later call instead of retrying the link.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to `c` rather than a call site. The shared cache means all six string
     * sites use a single lookup.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(CapsLockHandler.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching `LinkageError`, so they
                // can be cached and rethrown like the other cells.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameters of `c`: lookup, name and requested type, returning `Object`.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The `(int, long) -> String` shape of `a`; `Linkage.site` requires the linked target to have
     * exactly this type.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same link-once pattern, in cell 2.
     */
    private static String preloadedSecondSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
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

    /**
     * Same pattern in cell 3; it serves `getName`.
     */
    private static String nameSite(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; it supplies the split expression for `filterCaps`.
     */
    private static String separatorSite(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; it supplies the string appended after each rebuilt word.
     */
    private static String joinerSite(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; it supplies the permission used by `isExempt`.
     */
    private static String permissionSite(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One write-once cache entry, holding either a linked value or the error met while linking.
     */
    private static final class Linkage {
        /**
         * Seven cells: 0 and 2 to 6 hold call sites for the string methods, and 1 holds the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // `compareAndSet` keeps the first entry stored. A thread that loses a race gets the
            // winner's entry back, so every caller sees the same site or the same error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a cached error on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a `CallSite`. Its
         * target's type must equal `arguments[2]`, or `WrongMethodTypeException` is thrown.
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

        /**
         * Requires a bootstrap with at least two parameters whose first is a `Lookup`. Its result
         * goes through `identity` of the class in `arguments[2]`, so a value of another type fails
         * and is wrapped as a `BootstrapMethodError`.
         */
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
         * Maps a reflective exception to the matching `LinkageError`. A `LinkageError` cause is
         * returned as-is. Otherwise `IllegalAccessException`, `NoSuchMethodException` and
         * `NoSuchFieldException` get their matching error, and anything else gets
         * `IncompatibleClassChangeError`. The cause is set to the original cause, or to the
         * exception when it has none.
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
         * Same unchecked rethrow as the outer `rethrow`, used to pass a call-site target's
         * throwable on unchanged.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
