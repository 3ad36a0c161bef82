package com.prisarel.chat;

import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.channel.PublicChannel;

import org.bukkit.entity.Player;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatEventListener2 implements ChatEventListener {

    private static long seedKey;

    private static String[] cachedStrings;
    private static int nameIndex;
    private static long nameKey;
    private static String[] encryptedStrings;
    private static long suffixKeyMask;
    private static int cacheSize;
    private static int encryptedCount;
    private static long suffixKey;
    private static int requiredMode;
    private static int suffixIndex = Integer.reverse(0);
    private static long nameKeyMask;

    static {
        suffixKey = Long.reverse(-7906746323047627853L);
        suffixKeyMask = Long.reverse(7493989779944505344L);
        requiredMode = Integer.reverse(-1879048192);
        nameIndex = Integer.reverse(Integer.MIN_VALUE);
        nameKey = Long.reverse(-7906746323047627853L);
        nameKeyMask = Long.reverse(7493989779944505344L);
        // Shift distances on an int are taken mod 32, so this is 2^26 >>> 25 | 2^26 << 7, giving 2
        // | 0 = 2.
        cacheSize = 67108864 >>> 57 | 67108864 << -57;
        // Integer.reverse moves bit 30 to bit 1, so this is 2, matching the two slots filled
        // below.
        encryptedCount = Integer.reverse(1073741824);
        // One cache slot per encrypted string; a slot stays null until a() first decrypts that
        // index.
        cachedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        // Must run last in the initializer, since it writes into encryptedStrings, which has to be
        // allocated first.
        decryptEncryptedStrings();
    }

    @Override
    public String getName() {
        // nameKey and nameKeyMask hold the same reversed values as suffixKey and suffixKeyMask, so
        // the key passed here equals the one used for the suffix.
        return decryptName(nameIndex, nameKey ^ nameKeyMask);
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        Map<String, String> tags = new HashMap<>();
        for (Map.Entry<String, TagEntry> entry : event.getSenderPieces().entrySet()) {
            // Keys with this suffix are left out of the tag map handed to the LegendChat events,
            // and so are never written back by setTag below.
            if (!entry.getKey().endsWith(decryptBySalt(suffixIndex, suffixKey ^ suffixKeyMask))) {
                tags.put(entry.getKey(), entry.getValue().component().text());
            }
        }
        // A mutable copy, so listeners of the events below may add or remove players; the result
        // is copied back into the event at the end.
        Set<Player> recipients = new HashSet<>(event.getRecipients());
        PublicChannel channel = event.getChannel();
        ChatMessageEvent legendMessage = new ChatMessageEvent(LCBridgeImpl.getInstance().cachedChannel(channel),
                event.getSender(), event.getMessage(), event.getFormat(), recipients, tags);
        // The LegendChat listeners run here, and their cancel, message and format decisions
        // replace the event's own.
        legendMessage.callEvt();
        event.setCancelled(legendMessage.isCancelled());
        event.setMessage(legendMessage.getMessage());
        event.setFormat(legendMessage.getFormat());

        if (channel.isProxyChannel() && ChatSettings.isProxyEnabled()) {
            PluginAPI api = ((PluginFacade) plugin).getApi();
            // requiredMode is Integer.reverse of bits 31 and 28, which is 9; the proxy event fires
            // only when the API reports that mode.
            if (api.getMode() == requiredMode) {
                // Built from the message and format already changed by the first event, and it
                // shares the same recipients set and tag map.
                BungeecordChatMessageEvent bungeecordEvent = new BungeecordChatMessageEvent(event.getMessage(), event.getFormat(), recipients, tags);
                bungeecordEvent.setCancelled(event.isCancelled());
                bungeecordEvent.callEvt();
                event.setCancelled(bungeecordEvent.isCancelled());
                event.setMessage(bungeecordEvent.getMessage());
                event.setFormat(bungeecordEvent.getFormat());
            }
        }
        // Tags are copied back after both events so that changes made by either listener reach the
        // event.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            event.setTag(entry.getKey(), entry.getValue());
        }
        event.setRecipients(recipients);
        // The map is local; clearing it drops references the events may still hold.
        tags.clear();
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        // The target and message go through the LegendChat private event, and its cancel and
        // message results are copied back.
        br.com.valnono.legendchat.api.events.PrivateMessageEvent legendMessage = new br.com.valnono.legendchat.api.events.PrivateMessageEvent(event.getSender(), event.getTarget(), event.getMessage());
        legendMessage.callEvt();
        event.setCancelled(legendMessage.isCancelled());
        event.setMessage(legendMessage.getMessage());
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {}

    private static void decryptEncryptedStrings() {
        try {
            seedKey = -3619915920663010743L;
            // The mask is the seed XOR a constant; its eight bytes, most significant first, become
            // the DES key.
            long mask = seedKey ^ 0x72ed98f9a4a75a80L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (11 + 57), (byte) (21 + 48),
                    (byte) (26 + 57), (byte) (11 + 36), (byte) (28 + 39), (byte) (65 + 1), (byte) (41 + 26),
                    (byte) (3 + 44), (byte) (14 + 66), (byte) (29 + 46), (byte) (2 + 65), (byte) (37 + 46), 53,
                    (byte) (73 + 7), (byte) (63 + 34), 100, (byte) (50 + 50), (byte) (15 + 90), (byte) (80 + 30),
                    (byte) (42 + 61)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (78 + 5)},
                    StandardCharsets.UTF_8));
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (mask >>> 56);
            // Byte i is bits 63-8i down to 56-8i; for mask 0x0102030405060708 the key is 01 02 03
            // 04 05 06 07 08.
            for (int i = 1; i < 8; i++) {
                desKey[i] = (byte) (mask << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is all zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
            // With count at 1 only case 0 runs, filling slots 0 and 1.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = CipherStringsHelper.decode("\u0567\u0548\u0532\u055a\u054a\u057b\u053a\u054e\u055e\u0531\u0561\u057d\u0538\u0562\u057d\u0541\u057b\u0583\u0555\u057c\u0556\u0589\u0550\u0551", (byte) 65, 70);
                        encryptedStrings[1] = StringDecoderHelper.decode("\u04dc\u04c8\u04cd\u04be\u04e6\u04f6\u04c5\u04aa\u04f7\u04cc\u04b2\u04f6\u04d3\u04f6\u04df\u04d1\u0501\u04fe\u04d5\u04d2\u04df\u04de\u04cb\u04cc", (byte) 65, 68);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoder16Helper.decode("\u016b\u014c\u0136\u015e\u014e\u017f\u013e\u0152\u0162\u0135\u0165\u0156\u0184\u0142\u017d\u0147\u0141\u0174\u0158\u0157\u0164\u0157\u0154\u0155", (byte) 65, 66);
                        encryptedStrings[1] = NoticeStrings.decode("\u0165\u0151\u0156\u0147\u016f\u017f\u014e\u0133\u0180\u0155\u013d\u016e\u0182\u0166\u0161\u0145\u0189\u0158\u0186\u0175\u0159\u0157\u0154\u0155", (byte) 65, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = PermissionStrings.decode("\u04c3\u04bf\u04a5\u04af\u04af\u04c2\u04c7\u04e8\u04e3\u04e9\u04d5\u04c6\u04f9\u04d6\u04b8\u04e8\u0502\u04c0\u04d5\u04d6\u04d9\u04ce\u04cb\u04cc", (byte) 65, 67);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = ExceptionMessages2.decode("\u04b9\u04ee\u04df\u04df\u04ec\u04b4\u04f4\u04ce\u04e8\u04ac\u04e7\u04e9\u04c9\u04de\u04ec\u04d5\u04c0\u04ba\u04ee\u04f7\u04f9\u04cf\u04fd\u04f8\u0500\u04d5\u04d9\u0504\u04ff\u04db\u0509\u04ce", (byte) 65, 68);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Lets checked exceptions leave a static initializer without wrapping; the class then
            // fails to initialize.
            throw rethrow(t);
        }
    }

    // Bootstrap for the call sites below; resolved by its name "c" in invokeBootstrap().
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle handle = lookup.findStatic(ChatEventListener2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(BungeecordDecoder.decode("\u0407\u0429\u042b\u040b\u042f\u044e\u0446\u045c\u0448\u0417\u0455\u044b\u0459\u0453\u041c\u0441\u0463\u0462\u045a\u0460\u045a\u042f", (byte) 14, 68), ChatEventListener2.class.getClassLoader()));
            // The handle is adapted to the type the caller asked for, so a mismatch fails here
            // rather than at invocation.
            return new MutableCallSite(handle.asType(type));
        }
        catch (Exception e) {
            throw new RuntimeException(ErrorStrings.decode("\u00fe\u010b\u010a\u00cd\u010d\u0109\u0104\u010d\u0118\u0107\u00d4\u0109\u010f\u0109\u011d\u00d9\u046c\u0468\u046f\u0475\u0455\u0462\u046e\u0466\u046c\u0468\u045b\u0476\u00f1", (byte) 14, 66) + name + TextStrings.decode("\u00d5", (byte) 14, 65) + type.toString(), e);
        }
    }

    // Resolved by its name "a" in c(); decrypts and caches one string.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key passed in is XORed with 0x16 and the same constant as the initializer's seed,
        // then expanded to a DES key in the same way.
        long mask = key ^ 0x16L ^ 0x72ed98f9a4a75a80L;
        // Decryption runs once per index, and later calls return the cached string. Two threads
        // can both decrypt, but they store equal values.
        if (cachedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (28 + 40), 69, (byte) (48 + 35),
                        (byte) (9 + 38), (byte) (17 + 50), (byte) (2 + 64), (byte) (17 + 50), (byte) (33 + 14),
                        (byte) (28 + 52), (byte) (31 + 44), (byte) (22 + 45), (byte) (4 + 79), 53, (byte) (38 + 42),
                        (byte) (18 + 79), (byte) (83 + 17), (byte) (13 + 87), (byte) (33 + 72), (byte) (90 + 20),
                        (byte) (33 + 70)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (46 + 23), 83},
                        StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                throw new RuntimeException(StringDecoderHelper.decodeMessage("\u01ac\u01b9\u01b8\u017b\u01bb\u01b7\u01b2\u01bb\u01c6\u01b5\u0182\u01b7\u01bd\u01b7\u01cb\u0187\u051a\u0516\u051d\u0523\u0503\u0510\u051c\u0514\u051a\u0516\u0509\u0524", (byte) 101, 65));
            }
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (mask >>> 56);
            for (int i = 1; i < 8; i++) {
                desKey[i] = (byte) (mask << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64 and is decoded before decryption; bad padding or a wrong
            // key surfaces as a checked exception from doFinal.
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
            cachedStrings[index] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        return cachedStrings[index];
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, be thrown from a method that declares
     * none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decryptName(int csite, long info) {
        // Slot 0 is linked on first use; a LinkageError is stored so every later call rethrows the
        // same error.
        Callsite site = Callsite.CALL_SITES.get(0);
        if (site == null) {
            try {
                site = Callsite.observe(0, Callsite.spin(ChatEventListener2.invokeBootstrap(), MethodHandles.lookup(),
                        "\u3e80",
                        ChatEventListener2.scripted()), null);
            }
            catch (LinkageError e) {
                site = Callsite.observe(0, null, e);
            }
        }
        try {
            // invokeExact needs the static types (int, long) -> String exactly, which is why the
            // cast and primitive arguments are kept.
            return (String)((CallSite)site.get()).getTarget().invokeExact(csite, info);
        }
        catch (Throwable e) {
            throw Callsite.raise(e);
        }
    }

    private static MethodHandle invokeBootstrap() {
        // Slot 1 caches the handle to c(); a failed lookup is turned into a LinkageError and
        // cached like one.
        Callsite site = Callsite.CALL_SITES.get(1);
        if (site == null) {
            try {
                MethodType type = ChatEventListener2.composeMethodType();
                // The type must be (Lookup, String, MethodType) -> Object to match c(), or
                // findStatic throws NoSuchMethodException.
                MethodHandle handle = MethodHandles.lookup().findStatic(ChatEventListener2.class, "c", type);
                site = Callsite.observe(1, handle, null);
            }
            catch (ReflectiveOperationException e) {
                site = Callsite.observe(1, null, Callsite.assume(e));
            }
            catch (LinkageError e) {
                site = Callsite.observe(1, null, e);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType composeMethodType() {
        Class<?>[] argTypes = new Class<?>[3];
        argTypes[0] = MethodHandles.Lookup.class;
        argTypes[1] = String.class;
        argTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, argTypes);
    }

    private static MethodType scripted() {
        Class<?>[] argTypes = new Class<?>[2];
        argTypes[0] = Integer.TYPE;
        argTypes[1] = Long.TYPE;
        return MethodType.methodType(String.class, argTypes);
    }

    private static String decryptBySalt(int bigchonk, long grunk) {
        // Slot 2 works like slot 0, but is linked separately, so each of the two callers owns its
        // own call site.
        Callsite site = Callsite.CALL_SITES.get(2);
        if (site == null) {
            try {
                site = Callsite.observe(2, Callsite.spin(ChatEventListener2.invokeBootstrap(), MethodHandles.lookup(),
                        "\u3e80",
                        ChatEventListener2.scripted()), null);
            }
            catch (LinkageError e) {
                site = Callsite.observe(2, null, e);
            }
        }
        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(bigchonk, grunk);
        }
        catch (Throwable e) {
            throw Callsite.raise(e);
        }
    }

    // Holds a lazily linked value, or the linkage error to rethrow on each use.
    private static final class Callsite {
        /**
         * Three slots: 0 for decryptName, 1 for the bootstrap handle, 2 for decryptBySalt.
         */
        static final AtomicReferenceArray<Callsite> CALL_SITES = new AtomicReferenceArray<>(3);

        final Object frame;
        final LinkageError error;

        Callsite(Object frame, LinkageError error) {
            this.frame = frame;
            this.error = error;
        }

        /**
         * args[2] is the expected MethodType; the bootstrap result must be a CallSite whose target
         * has exactly that type.
         */
        static Object spin(MethodHandle mh, Object ... args) {
            try {
                Object site = mh.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object bind(MethodHandle mh, Object ... args) {
            try {
                // Only bootstrap-shaped handles are accepted: at least two parameters, with a
                // Lookup first.
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class<?>)args[2]);
                Object value = mh.invokeWithArguments(args);
                return identity.invoke(value);
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError assume(ReflectiveOperationException e) {
            // An existing LinkageError cause is reused as is; otherwise the most specific matching
            // error is chosen, and IncompatibleClassChangeError is the fallback.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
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
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static Callsite observe(int cell, Object frame, LinkageError error) {
            // compareAndSet keeps the first value stored, so threads racing to link a slot all
            // read back the same Callsite.
            CALL_SITES.compareAndSet(cell, null, new Callsite(frame, error));
            return CALL_SITES.get(cell);
        }

        /**
         * Same unchecked rethrow as in the outer class; callers write "throw raise(e)" so the
         * compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException raise(Throwable t) throws T {
            throw (T)t;
        }

        Object get() {
            // A stored linkage failure is thrown on every access rather than retrying the link.
            if (this.error != null) {
                throw this.error;
            }
            return this.frame;
        }
    }
}
