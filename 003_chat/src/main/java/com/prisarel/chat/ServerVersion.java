/*
 * Holds a server's major, minor and patch numbers and compares them field by field, both against
 * fixed constants and against the running server's own version, which is parsed once from
 * Bukkit.getVersion() during class initialisation. The static block runs in a fixed order:
 * loadStrings first fills the encrypted table with Base64 ciphertext, then the constants are
 * built, then the version text is parsed. Every literal the parser and toString need comes from a
 * small accessor that lazily links a MutableCallSite through the bootstrap c to a(int, long),
 * which DES-decrypts one table entry and caches it in decrypted. Linkage keeps each linked handle,
 * or each link failure, in one of twelve atomic cells, so each accessor links at most once.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;

/**
 * Major, minor and patch version of the running server, plus known versions to compare against.
 */
public class ServerVersion {

    // Keys handed to the string call sites
    private static final long STRING_KEY = Long.reverse(4445601787419289239L) ^ Long.reverse(-6341068275337658368L);
    /**
     * Computed at class load from a bit-reversed constant. The accessors for table entries 3 and 6
     * pass this value instead of STRING_KEY, so a derives a different DES key for those two
     * entries.
     */
    private static final long ALTERNATE_KEY = Long.reverse(-7660074010952604009L);

    /**
     * Set by loadStrings just before it derives its cipher key; a never reads it, since a builds
     * its key only from the long it is given.
     */
    private static long seed;
    /**
     * Per-index plaintext cache filled by a on first request, where a null slot means not yet
     * decrypted. Its size of 11 limits valid indices to 0 to 10.
     */
    private static String[] decrypted;
    /**
     * Base64 ciphertext, one entry per index, written by loadStrings and read by a. It must be
     * filled before any string accessor runs.
     */
    private static String[] encrypted;

    /**
     * Fixed versions built in the static block, for callers to compare with isBelow, isAtLeast,
     * isAbove and isAtMost; a version given without a patch number stores 0.
     */
    public static final ServerVersion VERSION_1_20_6;
    public static final ServerVersion VERSION_1_20_2;
    public static final ServerVersion VERSION_1_20;
    public static final ServerVersion VERSION_1_19_4;
    public static final ServerVersion VERSION_1_19_3;
    public static final ServerVersion VERSION_1_19;
    public static final ServerVersion VERSION_1_18;
    public static final ServerVersion VERSION_1_17;
    public static final ServerVersion VERSION_1_16;
    public static final ServerVersion VERSION_1_15;
    public static final ServerVersion VERSION_1_14;
    public static final ServerVersion VERSION_1_13;
    public static final ServerVersion VERSION_1_12;
    public static final ServerVersion VERSION_1_11;
    public static final ServerVersion VERSION_1_10;
    public static final ServerVersion VERSION_1_9;
    public static final ServerVersion VERSION_1_8;

    /**
     * The running server's version, parsed once at class initialisation; current() hands out this
     * same instance on every call.
     */
    private static final ServerVersion CURRENT_VERSION;

    static {
        // Both tables must exist before loadStrings writes into encrypted and before the first
        // accessor caches into decrypted.
        decrypted = new String[11];
        encrypted = new String[11];
        // Must run before any string accessor below, because a reads encrypted[index] and would
        // otherwise find an empty slot to decode.
        loadStrings();
        VERSION_1_20_6 = of(1, 20, 6);
        VERSION_1_20_2 = of(1, 20, 2);
        VERSION_1_20 = of(1, 20, 0);
        VERSION_1_19_4 = of(1, 19, 4);
        VERSION_1_19_3 = of(1, 19, 3);
        VERSION_1_19 = of(1, 19, 0);
        VERSION_1_18 = of(1, 18, 0);
        VERSION_1_17 = of(1, 17, 0);
        VERSION_1_16 = of(1, 16, 0);
        VERSION_1_15 = of(1, 15, 0);
        VERSION_1_14 = of(1, 14, 0);
        VERSION_1_13 = of(1, 13, 0);
        VERSION_1_12 = of(1, 12, 0);
        VERSION_1_11 = of(1, 11, 0);
        VERSION_1_10 = of(1, 10, 0);
        VERSION_1_9 = of(1, 9, 0);
        VERSION_1_8 = of(1, 8, 0);

        // An exception thrown from here on aborts class initialisation, which the JVM reports as
        // ExceptionInInitializerError; the class then stays unusable for the rest of the run.
        String version = Bukkit.getVersion();

        // Text that must occur in the server's version string. The accessor reads decrypted index
        // 4 while using Linkage cell 0, so cell numbers and table indices do not line up.
        String versionMarker = markerString(4, STRING_KEY);

        int markerStart = version.indexOf(versionMarker);
        // Without the marker nothing can be parsed, so the whole raw version string is appended to
        // the message for diagnosis.
        if (markerStart == -1) {
            throw new IllegalArgumentException(missingMarkerMessage(5, STRING_KEY) + version);
        }

        // Drops everything before the marker, but the marker itself is still at the front of
        // versionText at this point.
        String versionText = version.substring(markerStart);

        // Table index 6, decrypted under ALTERNATE_KEY rather than STRING_KEY.
        String markerEnd = markerEndString(6, ALTERNATE_KEY);

        int markerEndIndex = versionText.indexOf(markerEnd);
        // The cut happens only when the end marker is found: versionText then becomes the span
        // after the marker and before the end marker. Otherwise versionText keeps the marker and
        // any trailing text unchanged.
        if (markerEndIndex != -1) {
            versionText = versionText.substring(versionMarker.length(), markerEndIndex);
        }

        // String.split treats this value as a regular expression, so its characters follow regex
        // rules rather than being matched literally.
        String separator = separatorString(7, STRING_KEY);

        String[] versionParts = versionText.split(separator);
        // At least major and minor are required. The message combines the raw version with the
        // number of parts the split produced, using table indices 8 and 9.
        if (versionParts.length < 2) {
            throw new IllegalArgumentException(tooFewPartsMessage(8, STRING_KEY) + version + partCountString(9, STRING_KEY) + versionParts.length);
        }

        int major;
        int minor;
        int patch;
        try {
            // Example: parts "1", "20", "6" give 1, 20, 6, while parts "1", "20" give patch 0
            // because the third part is optional. Any extra parts beyond the third are ignored.
            major = Integer.parseInt(versionParts[0]);
            minor = Integer.parseInt(versionParts[1]);
            patch = versionParts.length >= 3 ? Integer.parseInt(versionParts[2]) : 0;
        } catch (NumberFormatException exception) {
            // A part that is not a plain integer, such as a number with text still attached, ends
            // up here. The cause is dropped, and the raw version goes into the message.
            throw new RuntimeException(invalidNumberMessage(10, STRING_KEY) + version);
        }
        // Only this instance is the running version; the constants above are separate objects with
        // the same shape.
        CURRENT_VERSION = new ServerVersion(major, minor, patch);
    }

    private final int major;
    private final int minor;
    private final int patch;

    /**
     * Reached only through of, so every instance is created inside this class. Values are stored
     * as given, with no range check.
     */
    private ServerVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    private static ServerVersion of(int major, int minor, int patch) {
        // Each call creates a new object, so versions must be compared with equals or the compare
        // methods, never with ==.
        return new ServerVersion(major, minor, patch);
    }

    // Bootstrap that links the string call sites to a(int, long)
    @SuppressWarnings("unused")
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class by the name built from the byte array and the
        // descriptor from StringCloak.restore, resolved with this class's loader. asType adapts
        // that handle to the requested type, so the accessors' invokeExact with (int, long)
        // returning String matches it exactly.
        try {
            return new MutableCallSite(lookup.findStatic(ServerVersion.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringCloak.restore("\u0530\u0552\u0554\u0534\u0558\u0577\u056f\u0585\u0571\u0540\u057e\u0574\u0582\u057c\u0545\u056a\u058c\u058b\u0583\u0589\u0583\u0558",
                    (byte) 76, 69), ServerVersion.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // A lookup or adaptation failure becomes a RuntimeException carrying the requested
            // name and type, with the original kept as its cause; Linkage.site then wraps it in
            // BootstrapMethodError.
            throw new RuntimeException(TextDecoderHelper3.restore("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08c0\u08d6\u08d5\u08d1\u08dd\u08e4\u08d0\u08d2\u08bb\u055b",
                    (byte) 76, 69) + name + TextScrambler.unwrap("\u0542", (byte) 76, 70)
                    + type.toString(), exception);
        }
    }

    public static ServerVersion current() {
        // Calling this first triggers the parsing in the static block if the class has not yet
        // been initialised.
        return CURRENT_VERSION;
    }

    public boolean isBelow(ServerVersion other) {
        // Decides at the first field that differs. Example: 1.19.4 against 1.20.0 stops at minor,
        // and 19 < 20 gives true. Equal versions fall through to patch < patch and give false. A
        // null argument throws NullPointerException on the field read.
        if (this.major < other.major) {
            return true;
        }
        if (this.major > other.major) {
            return false;
        }
        if (this.minor < other.minor) {
            return true;
        }
        if (this.minor > other.minor) {
            return false;
        }
        return this.patch < other.patch;
    }

    public boolean isAtLeast(ServerVersion minimum) {
        // Equal versions count, because isBelow is false for them; 1.20.0 isAtLeast VERSION_1_20
        // is therefore true.
        return !isBelow(minimum);
    }

    public boolean isAtMost(ServerVersion other) {
        // Because this negates isAbove, a version equal to other also returns true.
        return !isAbove(other);
    }

    public boolean isAbove(ServerVersion other) {
        // Mirror of isBelow with the comparisons reversed. Example: 1.20.6 against VERSION_1_20_2
        // ties on major and minor, reaches patch, and 6 > 2 gives true.
        if (this.major > other.major) {
            return true;
        }
        if (this.major < other.major) {
            return false;
        }
        if (this.minor > other.minor) {
            return true;
        }
        if (this.minor < other.minor) {
            return false;
        }
        return this.patch > other.patch;
    }

    @Override
    public String toString() {
        // Labels come from table entries 0 to 2 under STRING_KEY and entry 3 under ALTERNATE_KEY,
        // with the three numbers placed between them. The first call of each label accessor also
        // links its call site.
        return majorLabel(0, STRING_KEY) + getMajor() + minorLabel(1, STRING_KEY) + getMinor() + patchLabel(2, STRING_KEY) + getPatch() + closingLabel(3, ALTERNATE_KEY);
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getPatch() {
        return this.patch;
    }

    protected boolean canEqual(Object other) {
        // Used by equals, which asks the other object's canEqual, so a subclass overriding this
        // method can refuse equality with plain instances.
        return other instanceof ServerVersion;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ServerVersion)) {
            return false;
        } else {
            final ServerVersion that = (ServerVersion) other;
            // Both sides must agree through canEqual before the numbers are compared; after that,
            // all three numbers must match.
            if (!that.canEqual(this)) {
                return false;
            } else if (this.getMajor() != that.getMajor()) {
                return false;
            } else if (this.getMinor() != that.getMinor()) {
                return false;
            } else return this.getPatch() == that.getPatch();
        }
    }

    @Override
    public int hashCode() {
        // Multiplier 59 keeps hashCode consistent with equals. Example: 1.20.6 gives ((59 + 1) *
        // 59 + 20) * 59 + 6 = 210046.
        return ((59 + getMajor()) * 59 + getMinor()) * 59 + getPatch();
    }

    // Sets up the cipher from the seed and fills the encrypted string table
    private static void loadStrings() {
        try {
            seed = -1628068953533215300L;
            // XORs the seed with the same constant that a also folds into its key.
            long key = seed ^ 0x61e89c1900fbec12L;
            // The transformation and key factory names are assembled from byte values at run time.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (67 + 1), (byte) (52 + 17),
                    (byte) (77 + 6), (byte) (42 + 5), (byte) (17 + 50), (byte) (25 + 41), (byte) (54 + 13), 47,
                    (byte) (7 + 73), (byte) (66 + 9), (byte) (18 + 49), (byte) (26 + 57), (byte) (7 + 46),
                    (byte) (64 + 16), 97, (byte) (12 + 88), (byte) (41 + 59), (byte) (30 + 75), (byte) (3 + 107),
                    (byte) (29 + 74)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (67 + 1), 69,
                    (byte) (8 + 75)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first: byte 0 is key >>> 56, and
            // byte i shifts left by 8 * i and then keeps the top byte. Example: 0x0102030405060708
            // yields 01, 02 and so on up to 08.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Same key layout and IV construction as a uses when it decrypts.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            // With rounds at 1, only round 0 runs, and it fills all eleven slots of encrypted from
            // helper-returned literals.
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encrypted[0] = TextDecoderHelper3.decode("\u0117\u00f5\u00f7\u00fa\u0117\u012d\u013a\u011a\u00ff\u0139\u0139\u0120\u0131\u0102\u0111\u0117\u014b\u013a\u0103\u014d\u0149\u010b\u011e\u0139\u0141\u013f\u0121\u0131\u0121\u014f\u014f\u0139\u014a\u0129\u0119\u014d\u011e\u011b\u015b\u013c\u0150\u0139\u0134\u0129",
                                (byte) 33, 65);
                        encrypted[1] = StringCodecHelper.unscramble("\u0463\u0460\u044a\u044c\u0481\u0484\u048c\u0472\u0455\u0452\u0464\u046f\u0498\u045b\u046b\u04a1\u0481\u046b\u04a1\u04a0\u0472\u0494\u046b\u046c",
                                (byte) 33, 67);
                        encrypted[2] = TextMask.restore("\u0545\u0557\u0514\u0545\u0532\u053c\u0552\u053d\u0530\u0554\u052c\u0549\u054d\u054d\u0523\u0559\u0553\u0533\u051f\u0535\u054b\u0559\u0530\u0531",
                                (byte) 33, 69);
                        encrypted[3] = CharShifter.unmask("\u012f\u00f8\u013a\u011b\u00fa\u0136\u0108\u010a\u0121\u0140\u0120\u0109",
                                (byte) 33, 66);
                        encrypted[4] = TextVault.reveal("\u045c\u0465\u0487\u045f\u0450\u0488\u0469\u0455\u048b\u0475\u0456\u0460",
                                (byte) 33, 68);
                        encrypted[5] = StringVault.reveal("\u046e\u046b\u0485\u0480\u0481\u048e\u0471\u0474\u0496\u044c\u047b\u0468\u0475\u0478\u047c\u049e\u0490\u046f\u048d\u0463\u049b\u04a6\u049b\u0486\u0463\u0475\u0476\u049b\u04a6\u046b\u046c\u049e\u048f\u0484\u048f\u0494\u04a6\u046e\u04b6\u04b6\u0489\u0492\u0493\u0480",
                                (byte) 33, 68);
                        encrypted[6] = TextCrypt.reveal("\u0486\u044f\u0491\u0472\u0451\u048d\u045f\u0461\u0478\u0497\u0477\u0460",
                                (byte) 33, 68);
                        encrypted[7] = StringCryptHelper.restore("\u0532\u0532\u0525\u0523\u0515\u0529\u055b\u053e\u055a\u054a\u053c\u0525",
                                (byte) 33, 69);
                        encrypted[8] = StringCodecHelper.unscramble("\u046e\u046b\u0485\u0480\u0481\u048e\u0471\u0474\u0496\u044c\u047b\u0468\u0475\u0478\u047c\u049e\u0490\u046f\u048d\u0463\u049b\u04a6\u049b\u0486\u0463\u0475\u0476\u049b\u04a6\u046b\u046c\u049e\u048f\u0484\u048f\u0494\u04a6\u046e\u04b6\u04b6\u0489\u0492\u0493\u0480",
                                (byte) 33, 67);
                        encrypted[9] = TextShield.decode("\u0106\u0106\u00f2\u011e\u013b\u00f6\u011c\u010c\u00fd\u0120\u0103\u0109",
                                (byte) 33, 65);
                        encrypted[10] = StringShield.reveal("\u048c\u046a\u0491\u0464\u0467\u0470\u0481\u0460\u046d\u0463\u0491\u0452\u0455\u049d\u046c\u046c\u046a\u0483\u048f\u0456\u049d\u0481\u0496\u0472\u0495\u0465\u0495\u0467\u04a8\u0486\u04a0\u04a9\u047b\u047d\u0471\u0493\u0472\u0471\u0491\u04b7\u0481\u04ba\u048d\u04bc\u048b\u0499\u04b4\u047d\u04aa\u04bf\u049b\u047c\u0492\u0494\u04a3\u0484\u0497\u04ca\u04b4\u04c8\u048b\u04bf\u0499\u04ce\u04c8\u04a5\u04d2\u048a\u04b2\u0493\u04af\u04b3\u04d1\u0498\u04c5\u048e\u04a6\u049a\u04ba\u04b8\u04db\u04b1\u04bb\u049c\u04b0\u04ae\u04ab\u04ac",
                                (byte) 33, 68);
                        break;
                    case 1:
                        encrypted[0] = CharShifter.decode("\u0117\u00f5\u00f7\u00fa\u0117\u012d\u013a\u011a\u00ff\u0139\u0139\u0120\u0131\u0102\u0111\u0117\u014b\u013a\u0103\u014d\u0149\u010b\u011e\u0139\u0141\u013f\u0121\u0131\u0121\u014f\u014f\u0139\u0124\u015c\u0118\u012e\u0153\u0150\u0116\u014c\u011e\u0157\u0134\u0129",
                                (byte) 33, 65);
                        encrypted[1] = TextSeal.reveal("\u0463\u0460\u044a\u044c\u0481\u0484\u048c\u0472\u0455\u0452\u0466\u046c\u045c\u0458\u0491\u0458\u048b\u0494\u049c\u049d\u04a0\u045d\u0495\u04a4\u0473\u0499\u04a5\u0485\u0465\u049e\u047c\u0481",
                                (byte) 33, 68);
                        encrypted[2] = StringSeal.reveal("\u0480\u0492\u044f\u0480\u046d\u0477\u048d\u0478\u046b\u048f\u046a\u0474\u0459\u0489\u046a\u0475\u046f\u0478\u046e\u0499\u046e\u046e\u046b\u046c",
                                (byte) 33, 68);
                        encrypted[3] = StringCodecHelper.unwrap("\u0553\u0510\u0545\u0518\u0556\u055c\u0513\u0547\u0557\u051b\u0534\u0525",
                                (byte) 33, 70);
                        encrypted[4] = StringCodecHelper.restore("\u0528\u0509\u0513\u0539\u0538\u0544\u052d\u054e\u0554\u0517\u0528\u053d\u0541\u0551\u0536\u0563\u055d\u051f\u0531\u0555\u0555\u0559\u0530\u0531",
                                (byte) 33, 69);
                        encrypted[5] = TextMask.unscramble("\u046e\u046b\u0485\u0480\u0481\u048e\u0471\u0474\u0496\u044c\u047b\u0468\u0475\u0478\u047c\u049e\u0490\u046f\u048d\u0463\u049b\u04a6\u049b\u0486\u0463\u0475\u0476\u049b\u04a6\u046b\u046c\u049e\u048a\u0468\u049c\u04aa\u04a7\u046c\u04b1\u04ac\u04a1\u04a5\u0498\u04b7\u04af\u04b4\u04ad\u049d\u04a9\u049f\u04b9\u0483\u04a0\u04b4\u048b\u048c",
                                (byte) 33, 67);
                        encrypted[6] = TextVault.unscramble("\u044d\u0473\u0483\u0461\u0492\u046d\u0460\u0477\u0452\u0451\u0456\u0460",
                                (byte) 33, 67);
                        encrypted[7] = TextLock.reveal("\u0450\u0484\u0465\u0473\u0475\u0451\u0485\u0494\u0464\u0495\u046f\u0460",
                                (byte) 33, 68);
                        encrypted[8] = StringSeal.decode("\u0117\u0114\u012e\u0129\u012a\u0137\u011a\u011d\u013f\u00f5\u0124\u0111\u011e\u0121\u0125\u0147\u0139\u0118\u0136\u010c\u0144\u014f\u0144\u012f\u010c\u011e\u011f\u0144\u014f\u0114\u0115\u0147\u0159\u0130\u012e\u015e\u0134\u012b\u011e\u0152\u0135\u0137\u0143\u0161\u0166\u0166\u0153\u0129\u015b\u0158\u0137\u014b\u0146\u015d\u0134\u0135",
                                (byte) 33, 65);
                        encrypted[9] = TextSeal.decode("\u00f2\u012c\u00f5\u0105\u010b\u012a\u011b\u0100\u012f\u00ff\u0132\u0109",
                                (byte) 33, 65);
                        encrypted[10] = TextDecoderHelper3.decode("\u0135\u0113\u013a\u010d\u0110\u0119\u012a\u0109\u0116\u010c\u013a\u00fb\u00fe\u0146\u0115\u0115\u0113\u012c\u0138\u00ff\u0146\u012a\u013f\u011b\u013e\u010e\u013e\u0110\u0151\u012f\u0149\u0152\u0124\u0126\u011a\u013c\u011b\u011a\u013a\u0160\u012a\u0163\u0136\u0165\u0134\u0142\u015d\u0126\u0153\u0168\u0144\u0125\u013b\u013d\u014c\u012d\u0140\u0173\u015d\u0171\u0134\u0168\u0142\u0177\u0171\u014e\u017b\u0133\u015b\u013c\u0158\u015c\u017a\u0141\u0171\u0178\u0179\u0176\u0163\u0151\u0180\u0149\u017f\u014b\u0161\u018d\u0154\u0155",
                                (byte) 33, 65);
                        break;
                    case 2:
                        encrypted[0] = StringCryptHelper.decode("\u0116\u010b\u0111\u0131\u012d\u00f1\u0109\u013a\u0119\u011a\u00fa\u0101\u00fd\u0117\u011a\u00fb\u0133\u010a\u013a\u0149\u013d\u013d\u0114\u0115",
                                (byte) 33, 65);
                        break;
                    case 4:
                        encrypted[0] = StringLock.unscramble("\u0451\u0468\u0489\u0486\u048d\u0468\u0494\u048e\u0484\u046e\u047b\u0460",
                                (byte) 33, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable ex) {
            // Rethrows the original throwable unchanged, so class initialisation fails with the
            // real cause. sneakyThrow lets this method avoid declaring checked exceptions.
            throw sneakyThrow(ex);
        }
    }

    // Decrypts and caches the string at the given index, with the key derived from the call site's value
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds in 0x15 and the constant that loadStrings uses, so the key depends on the long the
        // caller passes; STRING_KEY and ALTERNATE_KEY therefore produce different DES keys.
        long derived = key ^ 0x15L ^ 0x61e89c1900fbec12L;
        // Decrypts only on the first request for an index. Later calls return the cached string
        // and ignore their key argument entirely.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A fresh cipher and key factory are created on each cache miss, named from byte
                // values. If either cannot be obtained, a RuntimeException is thrown with a
                // message from TextCloak.decode.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (4 + 64), (byte) (20 + 49), (byte) (44 + 39),
                        (byte) (11 + 36), (byte) (24 + 43), (byte) (48 + 18), (byte) (38 + 29), (byte) (2 + 45),
                        (byte) (37 + 43), (byte) (18 + 57), (byte) (66 + 1), 83, (byte) (30 + 23), (byte) (12 + 68),
                        (byte) (36 + 61), (byte) (6 + 94), (byte) (17 + 83), (byte) (89 + 16), (byte) (50 + 60),
                        (byte) (56 + 47)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (18 + 50), (byte) (57 + 12), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(TextCloak.decode("\u0140\u014d\u014c\u010f\u014f\u014b\u0146\u014f\u015a\u0149\u0116\u014b\u0151\u014b\u015f\u011b\u0495\u04ab\u04aa\u04a6\u04b2\u04b9\u04a5\u04a7\u0490",
                        (byte) 47, 65));
            }
            byte[] keyBytes = new byte[8];
            // Same most-significant-first byte split as in loadStrings.
            keyBytes[0] = (byte) (int) (derived >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derived << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, reads the result as UTF-8 and caches
            // it. Cipher errors propagate as the checked exceptions declared above.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler treat T as unchecked, so any throwable leaves
        // without wrapping. The RuntimeException return type lets callers write throw
        // sneakyThrow(ex).
        throw (T) thrown;
    }

    private static String markerString(int index, long key) {
        // Every accessor below has this shape: read its own Linkage cell; on first use, link a
        // call site by passing this class's lookup, a name and decryptType to the bootstrap; then
        // invokeExact the target with the index and key. This one uses cell 0 and is called with
        // index 4.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                // The link error is stored, so this call and every later one rethrows it from
                // get() instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The String cast and the (int, long) arguments must match decryptType exactly, or
            // invokeExact throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Whatever the target throws, including a's checked cipher exceptions, is rethrown
            // unchanged.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // The handle to c is kept in cell 1 and looked up once; every accessor calls this before
        // linking its own site.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ServerVersion.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // failure turns a reflective exception into the matching LinkageError, so it can
                // be stored and replayed like any other link error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the stored error if the lookup of c failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The signature c must have: Lookup, String and MethodType in, Object out.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // Every string call site is linked to this type, and c adapts a's handle to it.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String missingMarkerMessage(int index, long key) {
        // Uses cell 2 and is called with index 5 when the marker is missing.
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

    private static String markerEndString(int index, long key) {
        // Uses cell 3 and is called with index 6 and ALTERNATE_KEY.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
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

    private static String separatorString(int index, long key) {
        // Uses cell 4 and is called with index 7; its result is used as the split pattern.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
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

    private static String tooFewPartsMessage(int index, long key) {
        // Uses cell 5 and is called with index 8.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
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

    private static String partCountString(int index, long key) {
        // Uses cell 6 and is called with index 9.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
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

    private static String invalidNumberMessage(int index, long key) {
        // Uses cell 7 and is called with index 10.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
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

    private static String majorLabel(int index, long key) {
        // Uses cell 8, and toString calls it with index 0. Its link name repeats markerString's,
        // but c uses the name only in its error message, so the shared name does not change
        // linking.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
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

    private static String minorLabel(int index, long key) {
        // Uses cell 9, and toString calls it with index 1.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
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

    private static String patchLabel(int index, long key) {
        // Uses cell 10, and toString calls it with index 2.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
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

    private static String closingLabel(int index, long key) {
        // Uses cell 11, and toString calls it with index 3 and ALTERNATE_KEY.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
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
     * Lazily linked call sites and handles, one cell each; a failed link is kept and rethrown on every use.
     */
    private static final class Linkage {
        /**
         * Twelve slots: cell 1 holds the bootstrap handle, and cells 0 and 2 to 11 hold the string
         * call sites. A null slot means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        /**
         * keep is always called with exactly one of value or error set, so only that one is
         * meaningful.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot. When threads race, the first stored
            // result wins, and the re-read gives every caller that same one.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Replays a stored link failure on every use rather than retrying the link.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Calls the bootstrap with lookup, name and type. The result is accepted only if
                // it is a CallSite whose target type equals the requested type, arguments[2].
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through as they are. Anything else, including c's RuntimeException,
                // becomes BootstrapMethodError, which the accessors catch as LinkageError and
                // store.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is. Otherwise
            // IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
            // NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
            // IncompatibleClassChangeError, each keeping the message.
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
            // Keeps the underlying cause, or the exception itself when it has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked-cast rethrow as sneakyThrow, so the accessors can pass on the
            // target's checked exceptions without declaring them.
            throw (T) thrown;
        }
    }
}
