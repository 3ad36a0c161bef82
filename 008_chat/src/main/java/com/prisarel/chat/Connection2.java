package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class Connection2 implements ChatUser {

    final ProxiedPlayer player;
    private final ProxyServer proxy;

    /**
     * A fresh random id per instance means two wrappers of the same player are never equal and
     * hash differently.
     */
    private final UUID uniqueId = UUID.randomUUID();
    private PlayerConnection channel;

    private static final long CIPHER_MASK = Long.reverse(4290568250767896180L);
    private static final long CIPHER_SALT = Long.reverse(-2161727821137838080L);
    private static final long CIPHER_KEY = Long.reverse(-2771075964949041548L);

    private static long stringSeed;
    /**
     * Both tables hold 9 entries, indexes 0..8, matching the indexes the string helpers pass.
     */
    private static final String[] decodedStrings = new String[9];
    private static final String[] encodedStrings = new String[9];

    static {
        // This must run before any string lookup, because a() reads encodedStrings and fails on
        // entries still null.
        loadStrings();
    }

    static final Map<ProxiedPlayer, Connection2> playerCache = new ConcurrentHashMap<>();

    /**
     * Synchronized on the class, so lookups through find are serialized. A cached entry is
     * returned when present; otherwise a new instance is built for the player.
     */
    private static synchronized Connection2 getOrCreate(ProxyServer proxy, ProxiedPlayer player) {
        return Optional.ofNullable(playerCache.get(player)).orElseGet(() -> create(proxy, player));
    }

   static Connection2 create(ProxyServer proxy, ProxiedPlayer player) {
        return new Connection2(player, proxy);
   }

    @Override
    public int hashCode() {
        // Hashing uniqueId together with player keeps hashCode consistent with equals.
        @SuppressWarnings("deprecation") int hashCode = Objects.hash(uniqueId,
                player
        );
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals;
        // getClass comparison excludes subclasses from equality.
        if (obj == null || getClass() != obj.getClass()) {
            equals = false;
        } else {
            Connection2 conn = (Connection2) obj;
            equals = Objects.equals(uniqueId, conn.uniqueId) && Objects.equals(player, conn.player);
        }
        return equals;
    }

    @Override
    public String getName() {
        return player.getName();
    }

    @Override
    public String getName2() {
        return player.getDisplayName();
    }

    @Override
    public String getLanguageTag() {
        return (player.getLocale() != null ? player.getLocale() : Locale.getDefault()).toLanguageTag();
    }

    /**
     * A proxy API without getSocketAddress throws NoSuchMethodError, and getAddress is used
     * instead. The cast assumes an InetSocketAddress.
     */
    @Override
    public InetSocketAddress getAddress2() {
        try {
            return (InetSocketAddress) player.getSocketAddress();
        } catch (NoSuchMethodError ex) {
            return player.getAddress();
        }
    }

    @Override
    public CompletableFuture<Void> sendAsync(String message) {
        // The future is already complete when returned, so callers never wait on it.
        CompletableFuture<Void> future = new CompletableFuture<>();
        player.disconnect(TextComponent.fromLegacyText(TextFormatter.lowercaseMatches(message, true)));
        future.complete(null);
        return future;
    }

    @Override
    public void setServerName(String text) {
        player.chat(text);
    }

    @Override
    public void connect(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // fadeIn, stay and fadeOut pass through unchanged in the proxy title API's units.
        player.sendTitle(proxy.createTitle().title(TextComponent.fromLegacyText(TextFormatter.lowercaseMatches(title, true))).subTitle(TextComponent.fromLegacyText(TextFormatter.lowercaseMatches(subtitle, true))).fadeIn(fadeIn).fadeOut(fadeOut).stay(stay));
    }

    @Override
    public int getPort() {
        return player.getPing();
    }

    @Override
    public void sendText(String message) {
        player.sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(TextFormatter.lowercaseMatches(message, true)));
    }

    @Override
    public void setLabel(String text) {
        // drop a leading slash before dispatching
        if (text.length() >= 2 && text.charAt(0) == '/') {
            text = text.substring(1);
        }
        proxy.getPluginManager().dispatchCommand(player, text);
    }

    @Override
    public void flush() {
        player.sendTitle(proxy.createTitle().reset());
    }

    @Override
    public <T> T getHandle() {
        // Unchecked cast: a wrong T only fails with ClassCastException where the caller assigns
        // the result.
        return (T) player;
    }

    public static Connection2 find(ProxyServer proxy, Object obj) {
        if (obj instanceof String) {
            // Locale.ENGLISH keeps the lowercasing independent of the server's default locale, for
            // example the Turkish dotted and dotless i. Returns null when no player has that name.
            ProxiedPlayer player = proxy.getPlayer(((String) obj).toLowerCase(Locale.ENGLISH));
            return player == null ? null : getOrCreate(proxy, player);
        } else if (obj instanceof ProxiedPlayer) {
            return getOrCreate(proxy, (ProxiedPlayer) obj);
        } else {
            // A null obj lands here too, and its type name comes from a table entry instead of
            // getClass.
            throw new IllegalArgumentException(lookupErrorHead(6, CIPHER_KEY) + obj + lookupErrorTail(7, CIPHER_KEY) + (obj != null ? obj.getClass().getCanonicalName() : nullTypeName(8, CIPHER_MASK ^ CIPHER_SALT)));
        }
    }

    @Override
    public void sendPacket(ChatContext<?> context, PluginMessageChannel channel, Object target, byte[] data) {
        // The target check comes before the connection check, so a non-String target throws even
        // for a disconnected player.
        if (!(target instanceof String)) {
            throw new IllegalArgumentException(targetError(2, CIPHER_MASK ^ CIPHER_SALT));
        }
        // A disconnected player silently drops the data.
        if (!player.isConnected()) {
            return;
        }
        switch (channel) {
            case BUNGEECORD -> player.sendData((String) target, data);
            case PROXY_CHANNEL -> {
                Server server = player.getServer();
                // getServer can be null while the player has no server connection, and the data is
                // dropped.
                if (server != null) {
                    server.sendData((String) target, data);
                }
            }
            // Reached by any channel constant other than the two handled above.
            default -> throw new IllegalArgumentException(channelError(3, CIPHER_KEY) + channel);
        }
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public boolean hasPermission(String s) {
        return player.hasPermission(s);
    }

    @Override
    public boolean isConnected() {
        return player.isConnected();
    }

    @Override
    public void disconnect(String text) {
        player.setDisplayName(text);
    }

    @Override
    public void sendObject(Object obj) {
        // A null obj reaches the final branch, and obj.getClass() throws NullPointerException.
        if (obj instanceof String) {
            player.sendMessage(TextComponent.fromLegacyText(TextFormatter.lowercaseMatches((String) obj, true)));
        } else {
            if (obj instanceof TextComponent) {
                player.sendMessage((TextComponent) obj);
            } else {
                throw new IllegalArgumentException(objectErrorHead(0, CIPHER_MASK ^ CIPHER_SALT) + obj + objectErrorTail(1, CIPHER_KEY) + obj.getClass().getCanonicalName());
            }
        }
    }

    @Override
    public String toString() {
        return toStringHead(4, CIPHER_KEY) + uniqueId + toStringTail(5, CIPHER_MASK ^ CIPHER_SALT) + player + '}';
    }

    @Override
    public PlayerConnection getSession() {
        // Created on first use; later calls return the same sender.
        if (channel == null) {
            channel = new ConnectionPacketSender(this);
        }
        return channel;
    }

    // Fills the encrypted string table; only the first variant is ever selected.
    private static void loadStrings() {
        try {
            stringSeed = 3348261322798453212L;
            long key = stringSeed ^ 0x3ccce435dd32ee74L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (29 + 39), (byte) (59 + 10),
                    (byte) (33 + 50), (byte) (2 + 45), 67, (byte) (33 + 33), (byte) (13 + 54), (byte) (12 + 35),
                    (byte) (68 + 12), (byte) (57 + 18), 67, (byte) (64 + 19), (byte) (45 + 8), (byte) (16 + 64),
                    (byte) (87 + 10), (byte) (30 + 70), (byte) (46 + 54), (byte) (10 + 95), (byte) (58 + 52),
                    (byte) (84 + 19)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (9 + 59), 69, 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as in a(): byte 0 is the top 8 bits of key.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With variants = 1 only case 0 runs. The other cases are never reached, and case 2
            // and case 4 would overwrite only entry 0.
            int variants = 1;
            for (int variant = 0; variant < variants; variant++) {
                switch (variant) {
                    case 0:
                        encodedStrings[0] = AltEncodedFirstEntry.decode("\u0520\u052a\u0555\u0543\u0552\u0555\u052d\u0555\u0527\u0547\u0531\u0548\u0529\u0532\u051d\u055f\u0523\u0538\u0522\u0555\u053d\u053f\u0552\u052b\u055b\u0544\u0543\u056e\u052b\u052d\u053b\u0530\u053c\u0569\u056a\u0563\u0571\u0534\u055b\u055a\u0551\u0568\u0556\u0543",
                                (byte) 98, 68);
                        encodedStrings[1] = StringMasker.restore("\u0594\u0590\u057a\u0557\u0557\u0565\u0571\u055c\u059e\u0594\u057d\u0566",
                                (byte) 98, 70);
                        encodedStrings[2] = TextScrambler.decipher("\u0544\u0531\u0549\u0545\u0551\u052f\u052c\u0556\u0524\u0556\u055a\u053e\u0528\u0556\u051c\u0523\u0550\u0538\u0525\u0522\u0536\u056a\u0558\u0553\u0545\u053e\u0563\u052f\u0522\u0531\u055c\u0560\u055e\u0543\u052c\u0558\u0566\u0534\u0559\u0545\u052e\u0578\u056c\u0543",
                                (byte) 98, 67);
                        encodedStrings[3] = TextMask.unscramble("\u0563\u056d\u0598\u0586\u0595\u0598\u0570\u0598\u056a\u058a\u0574\u059c\u059e\u05a0\u057a\u0572\u0570\u0571\u0593\u059e\u0599\u05ad\u059a\u05a5\u057c\u05a4\u05aa\u05ad\u05b4\u0582\u05a9\u059e",
                                (byte) 98, 69);
                        encodedStrings[4] = CharShifter.unmask("\u01ad\u01a8\u01ac\u018d\u01b9\u0191\u017e\u01b2\u019c\u01a1\u0199\u01c8\u01a2\u01c9\u0180\u0193\u01ba\u0196\u0188\u01a4\u01cf\u01a5\u01cf\u01bd\u01ce\u018e\u01a1\u01c9\u01c2\u01aa\u01ad\u01d8\u01dd\u01d7\u01d3\u01b7\u01aa\u01cd\u01cc\u01b0\u01dc\u01d5\u01c2\u01ab",
                                (byte) 98, 65);
                        encodedStrings[5] = CharMixer.decode("\u0510\u054e\u0535\u0537\u0536\u0517\u054c\u053a\u054c\u0539\u052b\u0555\u0530\u053a\u055c\u0540\u0550\u055b\u051e\u055e\u0524\u0541\u052e\u052f",
                                (byte) 98, 68);
                        encodedStrings[6] = CharShifter.restore("\u0563\u056d\u0598\u0586\u0595\u0598\u0570\u0598\u056a\u058a\u0574\u059b\u0577\u0584\u056e\u0566\u0578\u0571\u0562\u0564\u05a4\u0597\u0596\u0565\u05a0\u0579\u0583\u05a6\u05ae\u0566\u057d\u0581\u0587\u05b8\u05a8\u0585\u0587\u058d\u05ba\u0577\u057f\u0577\u05b7\u0586",
                                (byte) 98, 70);
                        encodedStrings[7] = SymbolCodec.decipher("\u0551\u054d\u0537\u0514\u0514\u0522\u052e\u0519\u055b\u0551\u053a\u0523",
                                (byte) 98, 67);
                        encodedStrings[8] = AltEncodedFirstEntry.decode("\u052f\u0549\u0554\u0546\u054b\u0533\u0531\u051a\u0527\u051d\u055c\u0523",
                                (byte) 98, 68);
                        break;
                    case 1:
                        encodedStrings[0] = SymbolMask.decipher("\u0520\u052a\u0555\u0543\u0552\u0555\u052d\u0555\u0527\u0547\u0531\u0548\u0529\u0532\u051d\u055f\u0523\u0538\u0522\u0555\u053d\u053f\u0552\u052b\u055b\u0544\u0543\u056e\u052b\u052d\u053b\u0530\u0547\u056b\u053f\u052e\u054c\u0567\u055b\u0574\u0556\u0555\u0568\u0543",
                                (byte) 98, 67);
                        encodedStrings[1] = SymbolMask.restore("\u0551\u0593\u0586\u0576\u0589\u0553\u058e\u0596\u0590\u055e\u059b\u0566",
                                (byte) 98, 70);
                        encodedStrings[2] = GlyphCodec.unscramble("\u0587\u0574\u058c\u0588\u0594\u0572\u056f\u0599\u0567\u0599\u059d\u0581\u056b\u0599\u055f\u0566\u0593\u057b\u0568\u0565\u0579\u05ad\u059b\u0596\u0588\u0581\u05a6\u0572\u0565\u0574\u059f\u05a3\u05b7\u056a\u058f\u058c\u05bc\u0597\u057b\u058b\u0599\u058b\u057c\u0586",
                                (byte) 98, 69);
                        encodedStrings[3] = AltEncodedFirstEntry.decode("\u0520\u052a\u0555\u0543\u0552\u0555\u052d\u0555\u0527\u0547\u0531\u0559\u055b\u055d\u0537\u052f\u052d\u052e\u0550\u055b\u0556\u0522\u053a\u0523\u055f\u0557\u0558\u0562\u055b\u055a\u0524\u056c\u056d\u0533\u0553\u0532\u054d\u0550\u0556\u0572\u0564\u056a\u054a\u0543",
                                (byte) 98, 68);
                        encodedStrings[4] = CharShifter.decode("\u0545\u0540\u0544\u0525\u0551\u0529\u0516\u054a\u0534\u0539\u0531\u0560\u053a\u0561\u0518\u052b\u0552\u052e\u0520\u053c\u0567\u053d\u0567\u0555\u0566\u0526\u0539\u0561\u055a\u0542\u0545\u0570\u0541\u0542\u0535\u0552\u0538\u0543\u0563\u0554\u0570\u0553\u053c\u0572\u053f\u057b\u0562\u0553\u0575\u053c\u053d\u0562\u057b\u0561\u054e\u054f",
                                (byte) 98, 68);
                        encodedStrings[5] = BlockSource.unscramble("\u0553\u0591\u0578\u057a\u0579\u055a\u058f\u057d\u058f\u057c\u056f\u0580\u0573\u0580\u0570\u055d\u057a\u057e\u0585\u0575\u0583\u059a\u0571\u0572",
                                (byte) 98, 69);
                        encodedStrings[6] = SymbolMask.restore("\u0563\u056d\u0598\u0586\u0595\u0598\u0570\u0598\u056a\u058a\u0574\u059b\u0577\u0584\u056e\u0566\u0578\u0571\u0562\u0564\u05a4\u0597\u0596\u0565\u05a0\u0579\u0583\u05a6\u05ae\u0566\u057d\u0581\u058f\u05a8\u05a6\u0584\u058c\u0590\u05ab\u059f\u0599\u05b4\u0578\u0586",
                                (byte) 98, 70);
                        encodedStrings[7] = CharMixer.unmask("\u0184\u017a\u0174\u01bc\u018d\u019c\u01c0\u018f\u0199\u01b9\u0185\u018b",
                                (byte) 98, 65);
                        encodedStrings[8] = GlyphMask.decipher("\u054e\u0551\u052f\u0521\u0510\u0538\u055b\u0535\u0512\u0550\u053e\u0523",
                                (byte) 98, 67);
                        break;
                    case 2:
                        encodedStrings[0] = SymbolCodec.reveal("\u017b\u01be\u0191\u01be\u01bf\u01af\u017b\u01c1\u017d\u0195\u01b2\u019f\u019e\u019a\u019e\u01c5\u01a3\u01bd\u01a8\u019c\u01bd\u01cf\u0196\u0197",
                                (byte) 98, 66);
                        break;
                    case 4:
                        encodedStrings[0] = LiteralCodec.unmask("\u01bd\u019d\u01b9\u0190\u01b8\u017e\u018c\u01af\u01c3\u01b4\u01be\u01b7\u019b\u01b6\u0189\u0182\u0198\u01a9\u01be\u019c\u01a9\u0199\u0196\u0197",
                                (byte) 98, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave the static initializer unchanged. The JVM
            // still turns any non-Error into ExceptionInInitializerError, and the class then fails
            // to load.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches one entry of the string table; linked by name from the bootstrap method c.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is folded with two fixed values, so callers pass the raw seed, not the key.
        long key = seed ^ 0x47L ^ 0x3ccce435dd32ee74L;
        // The cache is keyed by index only. The first seed used for an index decides the stored
        // string, and later calls with any seed return it. The check is not locked, so two threads
        // may both decrypt; the last write wins.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (57 + 11), (byte) (16 + 53),
                        (byte) (17 + 66), (byte) (37 + 10), 67, 66, (byte) (45 + 22), (byte) (26 + 21),
                        (byte) (22 + 58), (byte) (15 + 60), (byte) (3 + 64), (byte) (23 + 60), (byte) (12 + 41),
                        (byte) (38 + 42), (byte) (41 + 56), (byte) (34 + 66), (byte) (29 + 71), (byte) (85 + 20),
                        (byte) (11 + 99), (byte) (10 + 93)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (20 + 48), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(LiteralCodec.decode("\u04d5\u04e2\u04e1\u04a4\u04e4\u04e0\u04db\u04e4\u04ef\u04de\u04ab\u04e0\u04e6\u04e0\u04f4\u04b0\u0842\u0834\u0835\u0819\u0829\u0844\u0830\u083c\u0847\u0843\u0851",
                        (byte) 63, 68));
            }
            byte[] keyBytes = new byte[8];
            // The key bytes are big-endian, high byte first. For example, key 0x0102030405060708
            // gives keyBytes 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned-right by 56 isolates byte i. For i = 1
                // that is bits 48..55.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The key must be the 8-byte DESKeySpec form, and the IV is 8 zero bytes. An index
            // outside 0..8 throws ArrayIndexOutOfBoundsException. A null table entry fails inside
            // Base64 decoding.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // Bootstrap for the string call sites; looked up by name.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The call site wraps a static method of this class found by name and adapted with
            // asType to the requested type. The name argument only appears in the error message.
            return new MutableCallSite(lookup.findStatic(Connection2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LiteralMask.reveal("\u00f3\u0115\u0117\u00f7\u011b\u013a\u0132\u0148\u0134\u0103\u0141\u0137\u0145\u013f\u0108\u012d\u014f\u014e\u0146\u014c\u0146\u011b",
                    (byte) 38, 66), Connection2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ConstantCodec.reveal("\u012e\u013b\u013a\u00fd\u013d\u0139\u0134\u013d\u0148\u0137\u0104\u0139\u013f\u0139\u014d\u0109\u049b\u048d\u048e\u0472\u0482\u049d\u0489\u0495\u04a0\u049c\u04aa\u0120",
                    (byte) 38, 66) + name + ConstantMask.decipher("\u0461", (byte) 38, 67)
                    + type.toString(), e);
        }
    }

    /**
     * The throws-T generic tricks the compiler, so checked throwables escape undeclared. The
     * return type lets callers write throw rethrow(x) to end control flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String objectErrorHead(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(0);
        if (linked == null) {
            try {
                // Cell 0 caches either the linked call site or the LinkageError from linking. A
                // failed link is stored and rethrown on every later call, never retried.
                linked = ConverterK.keep(0, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call type to match exactly: int and long arguments and a
            // String result. Changing an argument type or dropping the cast fails with
            // WrongMethodTypeException at run time, not at compile time.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by all string call sites. Cells 0 and 2..9 hold
        // one call site per helper.
        ConverterK linked = ConverterK.cells.get(1);
        if (linked == null) {
            try {
                linked = ConverterK.keep(1,
                        MethodHandles.lookup()
                        .findStatic(Connection2.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = ConverterK.keep(1, null, ConverterK.failure(error));
            } catch (LinkageError error) {
                linked = ConverterK.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * This must match c's signature exactly, (Lookup, String, MethodType) returning Object, or
     * findStatic throws NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This must match a's signature, (int, long) returning String. site() compares against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String objectErrorTail(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(2);
        if (linked == null) {
            try {
                linked = ConverterK.keep(2, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static String targetError(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(3);
        if (linked == null) {
            try {
                linked = ConverterK.keep(3, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static String channelError(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(4);
        if (linked == null) {
            try {
                linked = ConverterK.keep(4, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static String lookupErrorHead(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(5);
        if (linked == null) {
            try {
                linked = ConverterK.keep(5, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static String lookupErrorTail(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(6);
        if (linked == null) {
            try {
                linked = ConverterK.keep(6, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static String nullTypeName(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(7);
        if (linked == null) {
            try {
                linked = ConverterK.keep(7, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static String toStringHead(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(8);
        if (linked == null) {
            try {
                linked = ConverterK.keep(8, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    private static String toStringTail(int index, long seed) {
        ConverterK linked = ConverterK.cells.get(9);
        if (linked == null) {
            try {
                linked = ConverterK.keep(9, ConverterK.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = ConverterK.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw ConverterK.pass(thrown);
        }
    }

    // Lazily linked call sites and the bootstrap handle, one cell each.
    private static final class ConverterK {
        /**
         * Ten cells, indexes 0..9. A helper's cell index is not its string index.
         */
        static final AtomicReferenceArray<ConverterK> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        ConverterK(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ConverterK keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a cell. A thread that loses the race
            // gets the winner's entry back, so concurrent first calls all use the same call site
            // or the same error.
            cells.compareAndSet(cell, null, new ConverterK(value, error));
            return cells.get(cell);
        }

        /**
         * This rethrows the same stored LinkageError instance on each call, so repeated failures
         * share one stack trace.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(args[2])) {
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

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is. Otherwise the reflective failure maps to the
            // matching LinkageError subtype. The three exception types are disjoint, so at most
            // one override applies. Any other type stays IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }
                // The cause keeps the original exception when it has none of its own, so the root
                // failure stays visible.
                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
