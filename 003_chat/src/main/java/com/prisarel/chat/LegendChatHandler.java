/*
 * Bridges this plugin's chat events to the LegendChat event API. Public and private messages are
 * rebuilt as LegendChat events and fired, and the listeners' cancel flag, message and format are
 * copied back; proxy channels also get a second, proxy-wide event. Two strings the handler needs,
 * a tag-key suffix and its own name, are stored encoded and decrypted with DES on first use, then
 * cached per index. Those decryptions are reached through call sites that a bootstrap method
 * builds once and that CallSiteLinker slots memoize. The static initializer therefore has to fill
 * both string tables before any handler method runs.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LegendChatHandler implements MessageHandler {

    private static long stringKeyA;
    private static String[] encryptedStrings;
    /**
     * Both shifts of zero give zero, so public-message lookups read slot 0 of the string tables.
     */
    private static int keyIndex = 0 >>> 199 | 0 << -199;
    private static int encryptedCount;
    private static long desKeySeed;
    private static String[] decryptedStrings;
    private static int decryptedCount;
    private static long nameSeed;
    private static int nameMaskB;
    private static int nameMaskA;
    private static int bungeeServerId;
    private static long stringKeyB;

    static {
        stringKeyA = Long.reverse(8938682567789318610L);
        stringKeyB = Long.reverse(6629298651489370112L);
        // Java masks int shift counts to five bits, so the pair is a rotation. 237 mod 32 is 13,
        // which turns 73728 (bits 16 and 13 set) into 9 (bits 3 and 0 set).
        bungeeServerId = (73728 >>> 237 | 73728 << -237) & ~0;
        // Reversing MIN_VALUE gives 1 and reversing -1 gives -1, so getName passes 1 & -1 = 1.
        nameMaskA = Integer.reverse(Integer.MIN_VALUE);
        nameMaskB = Integer.reverse(-1);
        nameSeed = Long.reverse(2309383916299948498L);
        // By the same rotation rule, 81 mod 32 is 17 and moves 262144 (bit 18) to 2. The next line
        // rotates 16 by 3 to 2, so both tables hold two entries.
        decryptedCount = (262144 >>> 81 | 262144 << -81) & ~0;
        encryptedCount = 16 >>> 67 | 16 << -67;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // This has to run after both arrays are allocated, because it writes into
        // encryptedStrings.
        initEncryptedStrings();
    }

    // Loads the encoded string table used by a(int, long).
    private static void initEncryptedStrings() {
        try {
            desKeySeed = 5442864813986885694L;
            long key = (desKeySeed ^ 0xc3d53cb1d8b1128bL);
            // The key is split big-endian: for a key of 0x0102030405060708 the bytes come out as
            // 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            Cipher cipher = Cipher.getInstance((new String(new byte[] { }, StandardCharsets.UTF_8)));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance((new String(new byte[] { }, StandardCharsets.UTF_8)));
            SecretKey key0 = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, key0, new IvParameterSpec(new byte[8]));
            int index = 0;
            // The loop runs once with i equal to 0, so the case 0 branch fills entries 0 and 1.
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 2 -> encryptedStrings[index] = StringDecoder26.decode("", (byte) 67, 66);
                    case 4 -> encryptedStrings[index] = StringDecoder13Helper.decode("", (byte) 67, 70);
                    case 0 -> {
                        encryptedStrings[index] = LookupMessages.decodeString("", (byte) 67, 70);
                        encryptedStrings[index + 1] = StringDecoder10Helper3.decode("", (byte) 67, 68);
                    }
                    case 1 -> {
                        encryptedStrings[index] = StringDecoderG.decode("", (byte) 67, 66);
                        encryptedStrings[index + 1] = ByteStringDecoder.decode("", (byte) 67, 69);
                    }
                    default -> {
                    }
                }
            }
        } catch (Throwable throwable) {
            // Lets a checked exception leave the static initializer without being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Resolves a static method of this class using the descriptor decoded here, adapts it to the
     * requested type and wraps it in a MutableCallSite. Any failure becomes a RuntimeException
     * that names the requested method and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            Class<?> clazz = LegendChatHandler.class;
            String name = (new String(new byte[] { 97 }, StandardCharsets.UTF_8));
            MethodType mt = MethodType.fromMethodDescriptorString(LookupMessages.decodeDescriptor("", (byte) 83, 69), clazz.getClassLoader());
            MethodHandle mh = lookup.findStatic(clazz, name, mt).asType(methodType);
            return new MutableCallSite(mh);
        } catch (Exception e) {
            throw new RuntimeException(ChatMotd.decode("", (byte) 83, 66) + methodName + ChatStringDecoderHelper.decode("", (byte) 83, 69) + methodType.toString(), e);
        }
    }

    @Override
    public void handleProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
    }

    @Override
    public void handlePublicMessage(PublicMessageEvent event, nChat plugin) {
        HashMap<String, String> tags = new HashMap<>();
        for (Map.Entry<String, ChatMessagePiece> entry : event.getSenderPieces().entrySet()) {
            // Keys ending with the slot-0 string are left out of tags, so they are neither offered
            // to LegendChat listeners nor written back at the end.
            if (!entry.getKey().endsWith(decryptSite(keyIndex, stringKeyA ^ stringKeyB))) {
                tags.put(entry.getKey(), entry.getValue().component().text());
            }
        }

        // The same set goes to both events and is put back on the event at the end, so recipient
        // changes made by listeners carry over.
        HashSet defaultRecipients = new HashSet<>(event.getRecipients());
        PublicChannel channel = event.getChannel();
        ChatMessageEvent chevt = new ChatMessageEvent(ChannelCache.getInstance().cachedChannel(channel), event.getSender(), event.getMessage(), event.getFormat(), defaultRecipients, tags);
        chevt.callEvt();
        event.setCancelled(chevt.isCancelled());
        event.setMessage(chevt.getMessage());
        event.setFormat(chevt.getFormat());

        // The proxy event fires only for a proxy channel, with proxy support enabled, when the
        // server id equals bungeeServerId. The cast assumes plugin is a PluginWrapper; any other
        // type throws ClassCastException.
        if (channel.isProxyChannel() && ChatConfig.isProxyEnabled() && ((PluginWrapper) plugin).enableAsync().getServerId() == bungeeServerId) {
            BungeecordChatMessageEvent gevt = new BungeecordChatMessageEvent(event.getMessage(), event.getFormat(), defaultRecipients, tags);
            // Seeding the proxy event with the current cancel flag lets its listeners see, and
            // override, the result of the first event.
            gevt.setCancelled(event.isCancelled());
            gevt.callEvt();
            event.setCancelled(gevt.isCancelled());
            event.setMessage(gevt.getMessage());
            event.setFormat(gevt.getFormat());
        }

        // The tags map was handed to both events, so whatever it contains after they run becomes
        // the event's tags.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            event.setTag(entry.getKey(), entry.getValue());
        }

        event.setRecipients(defaultRecipients);
        tags.clear();
    }

    @Override
    public void handlePrivateMessage(PrivateMessageEvent event, nChat plugin) {
        // The fully qualified name is needed because this plugin's own PrivateMessageEvent has the
        // same simple name.
        br.com.valnono.legendchat.api.events.PrivateMessageEvent chevt = new br.com.valnono.legendchat.api.events.PrivateMessageEvent(event.getSender(), event.getTarget(), event.getMessage());
        chevt.callEvt();
        event.setCancelled(chevt.isCancelled());
        event.setMessage(chevt.getMessage());
    }

    @Override
    public String getName() {
        return nameSite(nameMaskA & nameMaskB, nameSeed);
    }

    // Named "a" because bootstrap looks it up by that name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The two XORs act as one combined mask, and the result is the DES key. The arguments must
        // match those used to encode the table entry.
        key ^= 58L;
        key ^= 0xc3d53cb1d8b1128bL;
        // Each index is decrypted only once; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }

            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance((new String(new byte[] { }, StandardCharsets.UTF_8)));
                keyFactory = SecretKeyFactory.getInstance((new String(new byte[] { }, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(MaskStringDecoder.decode("", (byte) 61, 69));
            }

            SecretKey key0 = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, key0, new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted with DES under an all-zero IV, and
            // read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Casting to a type parameter makes the compiler treat any throwable as unchecked. Callers can
     * then write throw rethrow(t) for checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * On first use this builds the slot-0 call site through bootstrapHandle. It then calls the
     * site's target with (int, long), and invokeExact needs the String cast and those exact
     * parameter types. A LinkageError raised while linking is cached, so every later call throws
     * it again.
     */
    private static String decryptSite(int index, long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(0);
        if (cell == null) {
            try {
                Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
                cell = CallSiteLinker.keep(0, site, null);
            } catch (LinkageError e) {
                cell = CallSiteLinker.keep(0, null, e);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 1 holds the bootstrap handle that both call sites share. A reflective failure is turned
     * into a LinkageError through failure and cached the same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker cell = CallSiteLinker.cells.get(1);
        if (cell == null) {
            try {
                MethodHandle mh = MethodHandles.lookup().findStatic(LegendChatHandler.class, "", bootstrapType());
                cell = CallSiteLinker.keep(1, mh, null);
            } catch (ReflectiveOperationException e) {
                cell = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                cell = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType decryptType() {
        Class<?>[] params = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Works exactly like decryptSite but uses slot 2, so the handler name gets its own call site.
     */
    private static String nameSite(int index, long key) {
        CallSiteLinker cell = CallSiteLinker.cells.get(2);
        if (cell == null) {
            try {
                Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
                cell = CallSiteLinker.keep(2, site, null);
            } catch (LinkageError e) {
                cell = CallSiteLinker.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Each slot is written once, with either a linked value or the LinkageError that stopped
     * linking.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored in a slot. A thread that loses the
            // race returns the winner's cell, so all callers share one site or one error.
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle target, Object... args) {
            try {
                Object callSite = target.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a site whose target has any other type is
                // rejected.
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, and calls it. The
         * result is passed through identity on the class in args[2], which casts it to that class.
         */
        static Object constant(MethodHandle target, Object... args) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(target.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // The default IncompatibleClassChangeError is replaced by a more specific error for
            // access, method or field failures. The cause is the original exception, unless that
            // exception has a cause of its own.
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * The same unchecked rethrow as the outer class's rethrow, used for failures raised while
         * calling a site's target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
