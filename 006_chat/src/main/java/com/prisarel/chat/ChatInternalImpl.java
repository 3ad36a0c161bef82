/*
 * Implements the chat internals in three parts: a one-time backup copy of a file under a prefixed
 * path, the splitting of a format string into tag-keyed message pieces inside a MessagePieceMap
 * array, and the conversion of components to Adventure or BungeeCord text types depending on which
 * is available. Every literal string these methods need comes from a per-cell lookup method. On
 * first use, that method links a MutableCallSite through bootstrap, stores it in a Linkage cell
 * and then invokes it with an index and a key. a(int, long) decrypts one slot of the encrypted
 * table filled by loadStrings and memoizes it in decrypted. The static initializer must size both
 * tables before loadStrings runs, and every lookup depends on that initialization having
 * completed.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;

import java.io.File;
import java.io.IOException;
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

import net.md_5.bungee.api.chat.TextComponent;

public class ChatInternalImpl implements nChatAPI.nChatInternal {
    /**
     * These static fields are the numeric arguments fed to the string lookup methods and to the
     * scanning loop in processFormat; they are assigned during class initialization and never
     * changed by the instance methods. Where a call pairs an A and a B key field, the key actually
     * passed is their XOR, and the three mask fields are ANDed with their index before use.
     */
    private static long duplicateSuffixKeyB;
    private static int decryptedCount;
    private static int invalidNamePrefixIndex;
    private static long invalidNamePrefixKeyB;
    private static int defaultLookupIndex;
    private static long unsupportedTypeKeyA;
    private static int nameStart;
    private static int forbiddenSuffixIndex;
    private static int secondReplacementIndex;
    private static int invalidNameSuffixIndex;
    private static int tagSkip;
    private static long backupPathKeyB;
    private static long secondSearchKey;
    /**
     * Holds Base64 ciphertexts indexed by slot; loadStrings fills it, and a reads it when a slot
     * is first requested.
     */
    private static String[] encrypted;
    private static long nullFileKeyA;
    private static long pieceKeySuffixKeyB;
    private static int defaultPutIndex;
    private static int defaultCreateIndex;
    private static int duplicatePrefixIndex;
    private static int encryptedCount;
    private static int firstReplacementIndex;
    private static long defaultGetKey;
    private static int deleteStart;
    private static long pieceKeySuffixKeyA;
    private static int tagOffset;
    private static int duplicateSuffixIndex;
    private static long duplicateSuffixKeyA;
    private static long defaultPutKey;
    private static long defaultLookupKeyB;
    private static int loopStart;
    private static int backupPathIndex;
    private static int tagStart;
    private static long unsupportedTypeKeyB;
    private static long defaultLookupKeyA;
    private static long invalidNameSuffixKeyB;
    private static long duplicateMiddleKey;
    private static int secondSearchIndex;
    private static int duplicateMiddleIndex;
    private static long forbiddenSuffixKey;
    private static int nullFileIndex;
    private static long invalidNamePrefixKeyA;
    private static long firstReplacementKeyA;
    private static long firstSearchKey;
    private static int firstSearchIndex = Integer.reverse(0);
    private static long closingTagKey;
    private static int closingTagMask;
    private static long firstReplacementKeyB;
    /**
     * Set by loadStrings just before it derives its eight key bytes from it.
     */
    private static long seed;
    private static int pieceKeySuffixIndex;
    private static int forbiddenSuffixMask;
    private static long defaultCreateKey;
    private static long nullFileKeyB;
    /**
     * Memo of plaintexts, parallel to encrypted; a null entry means the slot has not been
     * decrypted yet, so a does the cipher work on the first request.
     */
    private static String[] decrypted;
    private static long secondReplacementKey;
    private static long duplicatePrefixKeyA;
    private static int defaultPutMask;
    private static int unsupportedTypeIndex;
    private static long invalidNameSuffixKeyA;
    private static long duplicatePrefixKeyB;
    private static long backupPathKeyA;
    private static int closingTagIndex;
    private static int defaultGetIndex;

    static {
        // These values come from bit reversal and shift expressions rather than from literals; the
        // methods below read them as plain numbers.
        firstSearchKey = Long.reverse(-6719637930875568737L);
        firstReplacementIndex = Integer.reverse(Integer.MIN_VALUE);
        firstReplacementKeyA = Long.reverse(7691880876710018463L);
        firstReplacementKeyB = Long.reverse(-4035225266123964416L);
        secondSearchIndex = Integer.reverse(1073741824);
        secondSearchKey = Long.reverse(-6719637930875568737L);
        secondReplacementIndex = Integer.reverse(-1073741824);
        secondReplacementKey = Long.reverse(-6719637930875568737L);
        loopStart = Integer.reverse(0);
        tagStart = Integer.reverse(-570425344);
        tagOffset = Integer.reverse(Integer.MIN_VALUE);
        closingTagIndex = Integer.reverse(536870912);
        closingTagMask = Integer.reverse(-1);
        closingTagKey = Long.reverse(-6719637930875568737L);
        // Shift distances on an int use only their low five bits, so x >>> n | x << -n is a
        // rotation, and ~n + 1 is just -n.
        nameStart = (0 >>> 46 | 0 << -46) & ~0;
        forbiddenSuffixIndex = 2621440 >>> 243 | 2621440 << -243;
        forbiddenSuffixMask = (-1 >>> 70 | -1 << ~70 + 1) & ~0;
        forbiddenSuffixKey = Long.reverse(-6719637930875568737L);
        invalidNamePrefixIndex = 98304 >>> 14 | 98304 << -14;
        invalidNamePrefixKeyA = Long.reverse(7691880876710018463L);
        invalidNamePrefixKeyB = Long.reverse(-4035225266123964416L);
        invalidNameSuffixIndex = 7168 >>> 138 | 7168 << ~138 + 1;
        invalidNameSuffixKeyA = Long.reverse(7691880876710018463L);
        invalidNameSuffixKeyB = Long.reverse(-4035225266123964416L);
        pieceKeySuffixIndex = Integer.reverse(268435456);
        pieceKeySuffixKeyA = Long.reverse(7691880876710018463L);
        pieceKeySuffixKeyB = Long.reverse(-4035225266123964416L);
        deleteStart = 0 >>> 20 | 0 << ~20 + 1;
        tagSkip = Integer.reverse(Integer.MIN_VALUE);
        duplicatePrefixIndex = Integer.reverse(-1879048192);
        duplicatePrefixKeyA = Long.reverse(7691880876710018463L);
        duplicatePrefixKeyB = Long.reverse(-4035225266123964416L);
        duplicateMiddleIndex = 160 >>> 196 | 160 << -196;
        duplicateMiddleKey = Long.reverse(-6719637930875568737L);
        duplicateSuffixIndex = Integer.reverse(-805306368);
        duplicateSuffixKeyA = Long.reverse(7691880876710018463L);
        duplicateSuffixKeyB = Long.reverse(-4035225266123964416L);
        defaultLookupIndex = Integer.reverse(805306368);
        defaultLookupKeyA = Long.reverse(7691880876710018463L);
        defaultLookupKeyB = Long.reverse(-4035225266123964416L);
        defaultGetIndex = 52 >>> 226 | 52 << ~226 + 1;
        defaultGetKey = Long.reverse(-6719637930875568737L);
        defaultCreateIndex = Integer.reverse(1879048192);
        defaultCreateKey = Long.reverse(-6719637930875568737L);
        defaultPutIndex = Integer.reverse(-268435456);
        defaultPutMask = (-1 >>> 83 | -1 << ~83 + 1) & ~0;
        defaultPutKey = Long.reverse(-6719637930875568737L);
        unsupportedTypeIndex = Integer.reverse(134217728);
        unsupportedTypeKeyA = Long.reverse(7691880876710018463L);
        unsupportedTypeKeyB = Long.reverse(-4035225266123964416L);
        nullFileIndex = 536870914 >>> 189 | 536870914 << -189;
        nullFileKeyA = Long.reverse(7691880876710018463L);
        nullFileKeyB = Long.reverse(-4035225266123964416L);
        backupPathIndex = Integer.reverse(1207959552);
        backupPathKeyA = Long.reverse(7691880876710018463L);
        backupPathKeyB = Long.reverse(-4035225266123964416L);
        decryptedCount = Integer.reverse(-939524096);
        encryptedCount = Integer.reverse(-939524096);
        // Both tables must exist before loadStrings writes into encrypted, so these allocations
        // stay ahead of the call.
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        // Runs last, so any failure here aborts class initialization and the class cannot be used
        // afterward.
        loadStrings();
    }

    // Decrypts the table entry at the given slot once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cipher key is derived from the caller's key through two fixed XOR masks, so each
        // call site's key arguments choose the eight key bytes.
        long mixed = key ^ 0x13L ^ 0xa5d536fc81cfd603L;
        // A cached plaintext skips the cipher setup entirely.
        if (decrypted[index] == null) {
            Cipher decipher;
            SecretKeyFactory keyFactory;
            try {
                decipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to set up the cipher or the key factory becomes an unchecked
                // RuntimeException with a message built by CipherErrorText.
                throw new RuntimeException(CipherErrorText.unpack("",
                        (byte) 54, 66));
            }
            // The key bytes are the big-endian bytes of mixed; for example, mixed
            // 0x0102030405060708 gives the buffer {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] keyBuffer = new byte[8];
            keyBuffer[0] = (byte) (int) (mixed >>> 56);
            // Shifting left by k*8 and then unsigned right by 56 isolates byte k, counting from
            // the most significant byte.
            for (int k = 1; k < 8; k++) {
                keyBuffer[k] = (byte) (int) (mixed << k * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes pass through DESKeySpec and the key
            // factory, and the IV is a fixed eight-byte array.
            decipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBuffer)), new IvParameterSpec(new byte[8]));
            // The slot's Base64 text is decoded, decrypted and read as UTF-8, and the result is
            // stored so later calls return the same String.
            decrypted[index] = new String(decipher.doFinal(Base64.getDecoder().decode(encrypted[index])),
                    StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    /**
     * Copies the given file to a backup location only when no backup exists yet.
     */
    @Override
    public void copyChannel(File file) {
        // A null file is rejected before any path is built, with a message from lookup cell 0.
        if (file == null) {
            throw new IllegalArgumentException(nullFileMessage(nullFileIndex, nullFileKeyA ^ nullFileKeyB));
        }
        // The backup path is a fixed prefix from the string table followed by the file's own name,
        // so two source files with the same name map to the same backup.
        LineReader2 backup = new LineReader2(backupPathPrefix(backupPathIndex,
                backupPathKeyA ^ backupPathKeyB) + file.getName());

        // Only a missing backup triggers a copy, which makes repeated calls cheap and never
        // overwrites an earlier backup.
        if (!backup.exists()) {
            try {
                FileUtils.copyFile(file, backup.getFile());
            } catch (IOException ex) {
                // IO failures are rethrown unchecked, with the IOException as cause.
                throw new RuntimeException(ex);
            }
        }
    }

    // Splits the format text at tag markers into message pieces, reusing pieces from the previous map.
    public void processFormat(MessagePieceMap[] components, int index, String inputText) {
        // cache and components[index] are the same map object, so clearing it below and refilling
        // cache updates the caller's array in place.
        MessagePieceMap cache = components[index];
        MessagePieceMap before = null;

        // The old contents are cloned before clearing so their pieces can be reused; when the map
        // is empty, before stays null and every piece is built new.
        if (!components[index].isEmpty()) {
            before = components[index].clone();
            components[index].clear();
        }

        // The input is decoded and translated first, then two table-driven replacements run in
        // order, so the second one sees the output of the first.
        String text = ChatFormatter2.decodeAndTranslate(inputText)
                .replace(firstSearch(firstSearchIndex, firstSearchKey),
                        firstReplacement(firstReplacementIndex, firstReplacementKeyA ^ firstReplacementKeyB))
                .replace(secondSearch(secondSearchIndex, secondSearchKey),
                        secondReplacement(secondReplacementIndex, secondReplacementKey));
        // Collects literal text since the last tag, and each tag takes that text as its piece
        // content. For example, some text, then a tag named Chat, then more text yields a piece
        // under "chat" plus the suffix holding the first text, an entry under "chat", and the
        // default piece holding the rest.
        StringBuilder current = new StringBuilder();

        // Scans one character at a time; i also jumps forward inside the body when a tag is
        // consumed.
        for (int i = loopStart; i < text.length(); ++i) {
            char letter = text.charAt(i);
            // A tag is recognised only when a closing marker follows at an offset greater than
            // zero; otherwise the start character falls through and is appended as literal text.
            if (letter == tagStart) {
                String sub = text.substring(i + tagOffset);
                // last is an offset within sub, not within text.
                int last = sub.indexOf(closingTag(closingTagIndex & closingTagMask, closingTagKey));
                if (last > 0) {
                    // Names are lowercased, so tags that differ only in case share one key.
                    String channel = sub.substring(nameStart, last).toLowerCase();
                    // A name ending in the forbidden suffix raises IllegalArgumentException and
                    // aborts the whole call; the map was already cleared, so whatever pieces were
                    // added before that point are all it holds.
                    if (channel.endsWith(forbiddenSuffix(forbiddenSuffixIndex & forbiddenSuffixMask,
                            forbiddenSuffixKey))) {
                        throw new IllegalArgumentException(invalidNamePrefix(invalidNamePrefixIndex,
                                invalidNamePrefixKeyA ^ invalidNamePrefixKeyB) + channel
                                + invalidNameSuffix(invalidNameSuffixIndex,
                                invalidNameSuffixKeyA ^ invalidNameSuffixKeyB));
                    }

                    // Pieces are stored under the name plus a table suffix, while the bare name
                    // gets its own entry below.
                    String pieceKey = channel + pieceKeySuffix(pieceKeySuffixIndex,
                            pieceKeySuffixKeyA ^ pieceKeySuffixKeyB);

                    MessagePiece info;
                    // A piece present in the previous map is reused with its text replaced through
                    // editText; otherwise MessageTag.create builds a new one.
                    if (before != null && before.containsKey(pieceKey)) {
                        MessagePiece cached = (MessagePiece) before.get(pieceKey);
                        info = cached.editText(current.toString());
                    } else {
                        info = MessageTag.create(pieceKey, current.toString());
                    }

                    // Emptying the buffer makes the next piece hold only the text after this tag.
                    current.delete(deleteStart, current.length());
                    // Together with the loop's ++i, this skips the tag name plus tagSkip further
                    // characters, so the tag itself never lands in current.
                    i += channel.length() + tagSkip;

                    // putIfAbsent keeps the first piece for a repeated tag; the later one is
                    // dropped, and because current was already cleared, the text before it is
                    // lost. The debug line includes the full text after
                    // ChatTextFormatter.translateSectionCodes.
                    if (cache.putIfAbsent(pieceKey, info) != null) {
                        DebugLog.log(duplicatePrefix(duplicatePrefixIndex,
                                duplicatePrefixKeyA ^ duplicatePrefixKeyB)
                                + channel
                                + duplicateMiddle(duplicateMiddleIndex, duplicateMiddleKey)
                                + ChatTextFormatter.translateSectionCodes(text)
                                + duplicateSuffix(duplicateSuffixIndex, duplicateSuffixKeyA ^ duplicateSuffixKeyB));
                        // Skipping the bare-name put leaves the first occurrence's entries as they
                        // were.
                        continue;
                    }

                    // The bare name maps to the previous map's piece if one existed, or else to an
                    // empty tag.
                    cache.put(channel, before != null && before.containsKey(channel)
                            ? (MessagePiece) before.get(channel)
                            : MessageTag.createEmpty(channel));
                    continue;
                }
            }
            current.append(letter);
        }

        // The text after the last tag, which may be empty, becomes the default piece.
        MessagePiece info;
        // The default key comes from four separate slots for lookup, get, create and put; the
        // reuse path relies on the lookup and get slots resolving to the same key.
        if (before != null && before.containsKey(defaultKeyForLookup(defaultLookupIndex,
                defaultLookupKeyA ^ defaultLookupKeyB))) {
            info = ((MessagePiece) before.get(defaultKeyForGet(defaultGetIndex, defaultGetKey)))
                    .editText(current.toString());
        } else {
            info = MessageTag.create(defaultKeyForCreate(defaultCreateIndex, defaultCreateKey),
                    current.toString());
        }

        // Uses put rather than putIfAbsent, so the trailing text always replaces any entry a tag
        // placed under the default key.
        cache.put(defaultKeyForPut(defaultPutIndex & defaultPutMask, defaultPutKey), info);
    }

    // Bootstrap for the string call sites: links them to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Resolves a static method of this class whose name and descriptor come from fixed data,
        // then adapts it with asType to the requested call-site type so callers can invoke it
        // exactly.
        try {
            // The returned MutableCallSite is later checked by Linkage.site, which requires its
            // target type to equal the requested type.
            return new MutableCallSite(lookup.findStatic(ChatInternalImpl.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.unwrap("",
                    (byte) 57, 68), ChatInternalImpl.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException that names the requested
            // site name and type and keeps the original as cause.
            throw new RuntimeException(BootstrapErrorText.reveal("",
                    (byte) 57, 69) + name
                    + BootstrapTypeText.reveal("", (byte) 57, 69)
                    + type.toString(), e);
        }
    }

    /**
     * Returns null for null input and otherwise delegates to ComponentConverter.convert.
     */
    public Component createComponent(Object object) {
        if (object == null) {
            return null;
        }
        return ComponentConverter.convert(object);
    }

    /**
     * A null component or a null target gives null rather than an exception.
     */
    public <T> T convertComponent(Component component, Class<T> target) {
        if (component == null || target == null) {
            return null;
        } else if (VersionSupport.isAdventureAvailable() && target == net.kyori.adventure.text.Component.class) {
            // The cast to T is unchecked, so the result is correct only if the converter returns
            // an instance of target.
            return (T) ComponentConverter.convertComponent(component, new ChatMessage(((ComponentEditor) component).text()));
        } else if (VersionSupport.isBungeeAvailable() && target == TextComponent.class) {
            return (T) ComponentConverter.convertComponent(component, new ChatMessage2(((ComponentEditor) component).text()));
        } else {
            // Any other target, or a supported one whose platform is absent, raises
            // IllegalArgumentException naming the class.
            throw new IllegalArgumentException(unsupportedTypeMessage(unsupportedTypeIndex,
                    unsupportedTypeKeyA ^ unsupportedTypeKeyB) + target.getCanonicalName());
        }
    }

    // Fills the encrypted string table.
    private static void loadStrings() {
        // Fills encrypted slot by slot from the text helper classes, and prepares a cipher from
        // seed the same way a does.
        try {
            seed = -450967481982321322L;
            // Same key derivation as in a, except that seed is XORed with only one mask.
            long mixed = seed ^ 0xa5d536fc81cfd603L;
            Cipher decipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBuffer = new byte[8];
            keyBuffer[0] = (byte) (int) (mixed >>> 56);
            for (int k = 1; k < 8; k++) {
                keyBuffer[k] = (byte) (int) (mixed << k * 8 >>> 56);
            }
            decipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBuffer)), new IvParameterSpec(new byte[8]));
            // With rounds at 1, the loop makes one pass, round 0, which fills slots 0 through 18.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // These slot numbers are the indexes a is asked for, so reordering these
                        // lines changes which text each slot holds.
                        encrypted[0] = DescriptorText.unwrap("",
                                (byte) 37, 68);
                        encrypted[1] = ReplacementText.decode("",
                                (byte) 37, 65);
                        encrypted[2] = SecondSearchText.reveal("",
                                (byte) 37, 69);
                        encrypted[3] = SecondReplacementText.decode("",
                                (byte) 37, 65);
                        encrypted[4] = ClosingTagText.unmask("",
                                (byte) 37, 67);
                        encrypted[5] = SuffixText.unmask("",
                                (byte) 37, 67);
                        encrypted[6] = ErrorPrefixText.reveal("",
                                (byte) 37, 69);
                        encrypted[7] = ErrorSuffixText.unwrap("",
                                (byte) 37, 68);
                        encrypted[8] = KeySuffixText.unpack("",
                                (byte) 37, 66);
                        encrypted[9] = WarningPrefixText.unpack("",
                                (byte) 37, 66);
                        encrypted[10] = WarningText.decode("",
                                (byte) 37, 65);
                        encrypted[11] = SecondReplacementText.restore("",
                                (byte) 37, 70);
                        encrypted[12] = ClosingTagText.restore("",
                                (byte) 37, 70);
                        encrypted[13] = DefaultKeyText.restore("",
                                (byte) 37, 70);
                        encrypted[14] = WarningText.reveal("",
                                (byte) 37, 69);
                        encrypted[15] = SuffixText.restore("",
                                (byte) 37, 70);
                        encrypted[16] = ReplacementText.decode("",
                                (byte) 37, 65);
                        encrypted[17] = NullFileText.restore("",
                                (byte) 37, 70);
                        encrypted[18] = BootstrapTypeText.unpack("",
                                (byte) 37, 66);
                        break;
                    case 1:
                        encrypted[0] = ReplacementText.unwrap("",
                                (byte) 37, 68);
                        encrypted[1] = ErrorPrefixText.unpack("",
                                (byte) 37, 66);
                        encrypted[2] = BootstrapTypeText.unmask("",
                                (byte) 37, 67);
                        encrypted[3] = CipherErrorText.reveal("",
                                (byte) 37, 69);
                        encrypted[4] = SpareTagText.restore("",
                                (byte) 37, 70);
                        encrypted[5] = SecondReplacementText.unpack("",
                                (byte) 37, 66);
                        encrypted[6] = SpareErrorText.decode("",
                                (byte) 37, 65);
                        encrypted[7] = ErrorPrefixText.reveal("",
                                (byte) 37, 69);
                        encrypted[8] = CipherErrorText.decode("",
                                (byte) 37, 65);
                        encrypted[9] = WarningText.decode("",
                                (byte) 37, 65);
                        encrypted[10] = SecondSearchText.unmask("",
                                (byte) 37, 67);
                        encrypted[11] = KeySuffixText.restore("",
                                (byte) 37, 70);
                        encrypted[12] = SpareKeyText.reveal("",
                                (byte) 37, 69);
                        encrypted[13] = SpareLookupText.unwrap("",
                                (byte) 37, 68);
                        encrypted[14] = SpareKeyText.decode("",
                                (byte) 37, 65);
                        encrypted[15] = ErrorSuffixText.decode("",
                                (byte) 37, 65);
                        encrypted[16] = SpareLookupText.unpack("",
                                (byte) 37, 66);
                        encrypted[17] = NullFileText.reveal("",
                                (byte) 37, 69);
                        encrypted[18] = SparePathText.decode("",
                                (byte) 37, 65);
                        break;
                    case 2:
                        encrypted[0] = KeySuffixText.unpack("",
                                (byte) 37, 66);
                        break;
                    case 4:
                        encrypted[0] = SpareText.unpack("",
                                (byte) 37, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Any Throwable, checked or not, propagates unchanged out of the static initializer
            // through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Delegates to VersionSupport.defaultComponent.
     */
    public Component emptyReadOnlyComponent() {
        return VersionSupport.defaultComponent();
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause; the
     * method never returns normally, and its return type lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each lookup method owns one Linkage cell, and this one uses cell 0. On first use it builds a
     * call site through the bootstrap handle with the siteType shape and stores it; later calls
     * reuse the stored site.
     */
    private static String nullFileMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types (int, long) to String exactly, and the String
            // cast and the primitive arguments supply them.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Any throwable from the target, checked ones included, leaves unchanged through
            // Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap method handle that all lookup methods share, resolved once with
     * bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatInternalImpl.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to a LinkageError through Linkage.failure
                // before being stored.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error if resolution failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name and MethodType parameters returning Object, matching bootstrap's signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The shape every string call site must have; Linkage.site compares the target's type against
     * it.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; supplies the prefix that copyChannel puts before the file name.
     */
    private static String backupPathPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Cell 3; the search text of the second replacement in processFormat.
     */
    private static String secondSearch(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Cell 4; the text that replaces what secondSearch returns.
     */
    private static String secondReplacement(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Cell 5; the search text of the first replacement.
     */
    private static String firstSearch(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Cell 6; the replacement for the first search text.
     */
    private static String firstReplacement(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Cell 7; the closing marker searched for after a tag start.
     */
    private static String closingTag(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; the suffix that makes a tag name invalid.
     */
    private static String forbiddenSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; the text placed before the name in the invalid-name error.
     */
    private static String invalidNamePrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; the text placed after the name in that error.
     */
    private static String invalidNameSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; appended to a tag name to form the piece key.
     */
    private static String pieceKeySuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; the start of the duplicate-tag debug message.
     */
    private static String duplicatePrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; the separator between the name and the processed text in that message.
     */
    private static String duplicateMiddle(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; the end of that message.
     */
    private static String duplicateSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; the default key checked with containsKey for the trailing piece.
     */
    private static String defaultKeyForLookup(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; the default key used to fetch the previous trailing piece.
     */
    private static String defaultKeyForGet(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; the default key given to MessageTag.create.
     */
    private static String defaultKeyForCreate(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; the default key under which the trailing piece is put.
     */
    private static String defaultKeyForPut(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; the message prefix for unsupported conversion targets.
     */
    private static String unsupportedTypeMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per slot; a linkage failure is kept and rethrown.
    private static final class Linkage {
        /**
         * Twenty cells, indexes 0 through 19: one per lookup method plus cell 1 for the bootstrap
         * handle. A null cell means that slot is not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        /**
         * value is used only when error is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer install a Linkage; racing threads all read back
         * that winner, so every caller sees one outcome per cell.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Replays a stored linkage failure on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and type in the order the bootstrap expects, so
         * arguments[2] is the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Non-CallSite results and target type mismatches are rejected before the site is
                // stored.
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
         * Runs a bootstrap that yields a value. It requires at least two parameters with a Lookup
         * first, and passes the result through an identity handle of the class in arguments[2],
         * which casts it to that type.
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
         * Maps a reflective exception to the matching LinkageError, preferring its cause when that
         * cause is already a LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it for
            // access, method and field failures.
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
            // The cause points at the original cause, or at the exception itself when it has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as sneakyThrow, used by the lookup methods to pass invocation
         * failures through.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
