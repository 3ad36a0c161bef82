/*
 * Keeps a case-insensitive map of GlobalTag handlers, registers each key with the chat instance's
 * tag registry, and lets formatMessage run the matching tag's replaceTag on a player's message.
 * Every piece of text it shows, logs or throws comes from a decodeLinkN call. Each such call links
 * its own MutableCallSite once through bootstrap, and that site's target DES-decrypts a Base64
 * entry of encryptedStrings and caches the plain text in decodedStrings. The static initializer
 * must fill encryptedStrings before anything is decoded. CallSiteCache keeps each linked site, or
 * its LinkageError, in a fixed slot so linking is tried once per slot.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.translator.GlobalTag;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class ManagedChannel implements CommandAliasProvider {

    /**
     * Assigned last in the static initializer, because decoding needs encryptedStrings to be
     * filled first.
     */
    private static final String label;
    private final Map<String, GlobalTag> tags;
    private final nChat chat;

    /**
     * Rotating zero by any distance gives zero, so any mask ANDed with maskA is 0.
     */
    private static int maskA = 0 >>> 241 | 0 << -241;
    private static int maskB;
    private static long keyPartC;
    private static long keyPartD;
    private static int lengthE;
    private static long keyPartF;
    private static long keyPartG;
    private static int offsetH;
    private static long keyPartI;
    private static int offsetJ;
    private static long keyPartK;
    private static long keyPartL;
    private static int maskM;
    private static int maskN;
    private static long keyPartO;
    private static int offsetP;
    private static long keyPartQ;
    private static int offsetR;
    private static int maskS;
    private static long keyPartT;
    private static int nameIndexU;
    private static long keyPartV;
    private static long keyPartW;
    private static int decodedStringsArrayLength;
    private static int encryptedStringsArrayLength;
    private static int maskAA;
    private static long keyPartAa;
    private static long keyPartAb;

    private static String[] decodedStrings;
    private static String[] encryptedStrings;
    
    static {
      // Reversing -1 gives all one bits, so maskA & maskB equals maskA.
      ManagedChannel.maskB = Integer.reverse(-1);
      // The same three reversed constants recur across the keyPart fields. Some calls pass one
      // part alone, others pass the XOR of two parts, and a mixes that long into the DES key.
      ManagedChannel.keyPartD = Long.reverse(7587762078702555465L);
      // The pattern x >>> n | x << -n rotates an int right by n mod 32 bits. For example, 1
      // rotated right by 1 gives Integer.MIN_VALUE. The trailing & ~0 ANDs with all ones and
      // changes nothing.
      ManagedChannel.lengthE = (4194304 >>> 86 | 4194304 << ~86 + 1) & ~0;
      ManagedChannel.keyPartF = Long.reverse(6434840574095708489L);
      ManagedChannel.keyPartG  = Long.reverse(3458764513820540928L);
      ManagedChannel.offsetH = (131072 >>> 176 | 131072 << -176) & ~0;
      ManagedChannel.keyPartI = Long.reverse(7587762078702555465L);
      ManagedChannel.offsetJ  = 48 >>> 196 | 48 << -196;
      ManagedChannel.keyPartK = Long.reverse(6434840574095708489L);
      ManagedChannel.keyPartL = Long.reverse(3458764513820540928L);
      ManagedChannel.maskM  = Integer.reverse(536870912);
      // All one bits rotate to all one bits, so maskN is -1 and maskM & maskN equals maskM.
      ManagedChannel.maskN = (-1 >>> 115 | -1 << -115) & ~0;
      ManagedChannel.keyPartO = Long.reverse(7587762078702555465L);
      ManagedChannel.offsetP = 1280 >>> 232 | 1280 << ~232 + 1;
      ManagedChannel.keyPartQ = Long.reverse(7587762078702555465L);
      ManagedChannel.offsetR = 3072 >>> 105 | 3072 << -105;
      // All one bits, so offsetR & maskS equals offsetR.
      ManagedChannel.maskS = Integer.reverse(-1);
      ManagedChannel.keyPartT = Long.reverse(7587762078702555465L);
      ManagedChannel.nameIndexU = 14 >>> 193 | 14 << ~193 + 1;
      ManagedChannel.keyPartV  = Long.reverse(6434840574095708489L);
      ManagedChannel.keyPartW = Long.reverse(3458764513820540928L);

      ManagedChannel.decodedStringsArrayLength = (9 >>> 224 | 9 << ~224 + 1) & ~0;
      // initEncryptedStrings writes indices 0 through 8, so this length must be at least 9. A
      // rotation by 234 mod 32, which is 10 bits, takes 9216 down to 9, and the left shift by 22
      // pushes every set bit past bit 31.
      ManagedChannel.encryptedStringsArrayLength = 9216 >>> 234 | 9216 << -234;
      ManagedChannel.maskAA = (32 >>> 66 | 32 << ~66 + 1) & ~0;
      ManagedChannel.keyPartAa = Long.reverse(6434840574095708489L);
      ManagedChannel.keyPartAb  = Long.reverse(3458764513820540928L);
      // Indexed in parallel with encryptedStrings; a null slot means that entry has not been
      // decrypted yet.
      decodedStrings = new String[ManagedChannel.decodedStringsArrayLength];
      ManagedChannel.encryptedStrings = new String[ManagedChannel.encryptedStringsArrayLength];
      // Must run before label is computed, since decodeLink0 reads encryptedStrings.
      initEncryptedStrings();
      label = ManagedChannel.decodeLink0(maskAA, (keyPartAa ^ keyPartAb));
    }
    
    private static void initEncryptedStrings() {
        try {
            ManagedChannel.keyPartC = -7887073205198474598L;
            // Uses the same XOR constant as a, so both methods derive their keys the same way.
            final long key = ManagedChannel.keyPartC ^ 0xd0f898c0aaee3310L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            // Splits the long big-endian: byte i is bits (63 - 8i) down to (56 - 8i). For example,
            // 0x0102030405060708L gives the bytes 01 through 08.
            final byte[] keyInBytes = new byte[8];
            keyInBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < keyInBytes.length; ++i) {
                // Shifting left by i*8 drops the higher bytes, and the unsigned shift by 56 keeps
                // only the byte that is now on top.
                keyInBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            final DESKeySpec des = new DESKeySpec(keyInBytes);
            cipher.init(2, keyFactory.generateSecret(des), new IvParameterSpec(new byte[8]));
            int i = 1;
            // With i set to 1 the loop body runs once, for num 0.
            for (int num = 0; num < i; num++) {
                switch (num) {
                    case 0: {
                        // Every slot must hold Base64 text, because a Base64-decodes the entry
                        // before decrypting it.
                        ManagedChannel.encryptedStrings[0] = CharlieStrings.unpack("", (byte)19, 70);
                        ManagedChannel.encryptedStrings[1] = StringDecoderF2.unscramble("", (byte)19, 67);
                        ManagedChannel.encryptedStrings[2] = StringVault.unscramble("", (byte)19, 67);
                        ManagedChannel.encryptedStrings[3] = AltEncodedFirstEntry.decode("", (byte)19, 66);
                        ManagedChannel.encryptedStrings[4] = DescriptorStrings.reveal("", (byte)19, 68);
                        ManagedChannel.encryptedStrings[5] = BlockSource.unscramble("", (byte)19, 67);
                        ManagedChannel.encryptedStrings[6] = SealedText.unscramble("", (byte)19, 67);
                        ManagedChannel.encryptedStrings[7] = CipherText.decrypt("", (byte)19, 65);
                        ManagedChannel.encryptedStrings[8] = AlderStrings.reveal("", (byte)19, 68);
                        break;
                    }
                    case 1: {
                        ManagedChannel.encryptedStrings[0] = CharlieStrings.unpack("", (byte)19, 70);
                        ManagedChannel.encryptedStrings[1] = CharScrambler.decrypt("", (byte)19, 65);
                        ManagedChannel.encryptedStrings[2] = AltEncodedFirstEntry.decode("", (byte)19, 66);
                        ManagedChannel.encryptedStrings[3] = HiddenStrings.restore("", (byte)19, 69);
                        ManagedChannel.encryptedStrings[4] = StringKeys.decode("", (byte)19, 66);
                        ManagedChannel.encryptedStrings[5] = MaskedText.reveal("", (byte)19, 68);
                        ManagedChannel.encryptedStrings[6] = PackedStrings.unscramble("", (byte)19, 67);
                        ManagedChannel.encryptedStrings[7] = StringDecoderE3.unscramble("", (byte)19, 67);
                        ManagedChannel.encryptedStrings[8] = StringPool.reveal("", (byte)19, 68);
                        break;
                    }
                    case 2: {
                        ManagedChannel.encryptedStrings[0] = CryptStrings.reveal("", (byte)19, 68);
                        break;
                    }
                    case 4: {
                        ManagedChannel.encryptedStrings[0] = CipherText.decode("", (byte)19, 66);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable t) {
            // rethrow lets a checked exception leave a static initializer unwrapped; the leading
            // throw tells the compiler that the line never completes.
            throw rethrow(t);
        }
    }
    
    public ManagedChannel(final nChat chat) {
        // ConcurrentHashMap rejects null keys and values, which is why setGlobalTag removes an
        // entry instead of storing null.
        this.tags = new ConcurrentHashMap<String, GlobalTag>();
        this.chat = chat;
    }
    
    /**
     * Returns null in three cases: no tag matches, the tag yields null or an empty string, or the
     * tag throws.
     */
    @Override
    public String formatMessage(final Player player, final String message) {
        // The whole lowercased message is the key, so only a message equal to a registered key,
        // ignoring case, matches. For example, key "shop" matches "SHOP" but not "shop now".
        final GlobalTag globalTag = this.tags.get(message.toLowerCase());
        if (globalTag == null) {
            return null;
        }
        try {
            final String string = globalTag.replaceTag(player, message);
            return (string == null || string.isEmpty()) ? null : string;
        }
        catch (Throwable t) {
            // Catches Throwable, so a failing tag is logged with the message, the tag's class and
            // its owner instead of propagating into the chat path.
            ChatLog.error(ManagedChannel.decodeLink1(offsetH,  keyPartI) + message + ManagedChannel.decodeLink2(offsetJ, (keyPartK ^ keyPartL) ) + globalTag.getClass().getCanonicalName() + ManagedChannel.decodeLink3(maskM & maskN,  keyPartO) + globalTag.getOwner() + ManagedChannel.decodeLink4(offsetP,  keyPartQ), t);
            return null;
        }
    }
    
    /**
     * Lookup is by lowercased name, matching how setGlobalTag stores keys; returns null when
     * absent.
     */
    @Nullable
    public GlobalTag getGlobalTag(final String s) {
        if (s == null) {
            // The index here is always 0, because maskA is 0.
            throw new IllegalArgumentException(ManagedChannel.decodeLink5(maskA & maskB,  keyPartD));
        }
        return this.tags.get(s.toLowerCase());
    }
    
    /**
     * Always throws UnsupportedOperationException, so a caller reaching this through
     * CommandAliasProvider gets the exception instead of an array.
     */
    @Override
    public String[] getAliases() {
        throw new UnsupportedOperationException(ManagedChannel.decodeLink6(offsetR & maskS,  keyPartT));
    }
    
    /**
     * Builds the call site for every decodeLink method. The target is a static method of this
     * class found by a one-byte name and a descriptor from ChannelStrings.restore, then adapted
     * with asType so CallSiteCache.site's type check passes. The name s appears only in the
     * failure message.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ManagedChannel.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChannelStrings.restore("", (byte)14, 69), ManagedChannel.class.getClassLoader())).asType(type));
        }
        catch (Exception ex) {
            throw new RuntimeException(StringDecoderA.decrypt("", (byte)14, 65) + s + ChannelStrings.unpack("", (byte)14, 70) + type.toString(), ex);
        }
    }
    
    /**
     * Returns whether the lowercased key existed before the call. For example, on an empty map
     * setGlobalTag("Shop", t1, false) stores t1 under "shop" and returns false. A later
     * setGlobalTag("SHOP", t2, false) returns true and keeps t1.
     */
    public boolean setGlobalTag(@Nonnull final String s, final GlobalTag globalTag, final boolean overwrite) {
        if (s == null) {
            throw new IllegalArgumentException(ManagedChannel.decodeLink7(lengthE,  (keyPartF ^ keyPartG)));
        }
        final String lowerCase = s.toLowerCase();
        // Read before any change, so the result reports the earlier state.
        final boolean containsKey = this.tags.containsKey(lowerCase);
        if (globalTag == null) {
            // A null tag means removal: the key is unregistered from the registry and dropped from
            // the map.
            this.chat.getTagRegistry().unregister(lowerCase);
            this.tags.remove(lowerCase);
        }
        else if (!containsKey || overwrite) {
            this.tags.put(lowerCase, globalTag);
            // Registers this channel as the provider for the key, so the registry routes that key
            // back here.
            this.chat.getTagRegistry().register(lowerCase, this);
        }
        return containsKey;
    }
    
    /**
     * The first call links slot 9 and decrypts the name. Later calls reuse both the linked site
     * and the cached string.
     */
    @Override
    public String getName() {
        return ManagedChannel.decodeLink8(nameIndexU,  (keyPartV ^ keyPartW) );
    }
    
    // Resolved by name from the bootstrap method; decrypts the string at the given index once and caches it.
    private static String a(final int encryptedStringIndex, final long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is XORed with 12 and the shared constant to form the 64 DES key bits.
        final long key = l ^ 12L ^ 0xd0f898c0aaee3310L;
        
            int i;
            
            // Decrypts only on the first request for an index; later calls return the cached
            // string.
            if (ManagedChannel.decodedStrings[encryptedStringIndex] == null) {
                Cipher cipher;
                SecretKeyFactory keyFactory;
                
                try {
                    cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                    keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                }
                catch (Exception ex) {
                    throw new RuntimeException(BirchStrings.restore("", (byte)49, 69));
                }
                
                
                final byte[] keyInBytes = new byte[8];
                keyInBytes[0] = (byte)(key >>> 56);
                for (i = 1; i < keyInBytes.length; ++i) {
                    keyInBytes[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec des = new DESKeySpec(keyInBytes);
                
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, keyFactory.generateSecret(des), new IvParameterSpec(new byte[8]));
                // Precondition: initEncryptedStrings has filled this index, because Base64
                // decoding a null String throws.
                ManagedChannel.decodedStrings[encryptedStringIndex] = new String( cipher.doFinal(Base64.getDecoder().decode(ManagedChannel.encryptedStrings[encryptedStringIndex])), StandardCharsets.UTF_8);
            }
            return ManagedChannel.decodedStrings[encryptedStringIndex];
        
    }
    
    /**
     * T is inferred as RuntimeException at the call site, and the cast is erased. The original
     * Throwable, checked or not, therefore propagates unchanged and unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    // Each decodeLink method lazily links its own call site through the bootstrap method and invokes it.
    private static String decodeLink0(final int index, final long key) {
        // Slot 0 belongs to this method. Slot 1 holds the bootstrap handle, and slots 2 through 9
        // belong to decodeLink1 through decodeLink8.
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(0)) == null) {
            try {
                f = CallSiteCache.keep(0, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                // Storing the LinkageError makes every later call rethrow it through get instead
                // of relinking.
                f = CallSiteCache.keep(0, null, x);
            }
        }

        try {
            // invokeExact needs the exact type (int, long)String. decodeType and the String cast
            // supply it.
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }
    
    /**
     * Caches the bootstrap method handle in slot 1, so all ten decodeLink sites share one lookup.
     */
    private static MethodHandle decodeHandle() {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(1)) == null) {
            try {
                f = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ManagedChannel.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException x) {
                // Turns a reflective failure into the matching LinkageError so it can be cached
                // like any other linkage failure.
                f = CallSiteCache.keep(1, null, CallSiteCache.failure(x));
            }
            catch (LinkageError x2) {
                f = CallSiteCache.keep(1, null, x2);
            }
        }
        return (MethodHandle) f.get();
    }
    
    /**
     * Must equal bootstrap's signature exactly, or findStatic fails with NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }


    /**
     * Matches a's (int, long)String signature; CallSiteCache.site compares the site's target type
     * against this.
     */
    private static MethodType decodeType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Decodes the first fragment of formatMessage's error log through slot 2.
     */
    private static String decodeLink1(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(2)) == null) {
            try {
                f = CallSiteCache.keep(2, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(2, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }

    /**
     * Decodes the text placed between the message and the tag class name, through slot 3.
     */
    private static String decodeLink2(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(3)) == null) {
            try {
                f = CallSiteCache.keep(3, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(3, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }

    /**
     * Decodes the text placed before the tag owner, through slot 4.
     */
    private static String decodeLink3(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(4)) == null) {
            try {
                f = CallSiteCache.keep(4, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(4, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }

    /**
     * Decodes the closing text of the log line, through slot 5.
     */
    private static String decodeLink4(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(5)) == null) {
            try {
                f = CallSiteCache.keep(5, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(5, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }

    /**
     * Decodes getGlobalTag's null-argument message, through slot 6.
     */
    private static String decodeLink5(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(6)) == null) {
            try {
                f = CallSiteCache.keep(6, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(6, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }

    /**
     * Decodes getAliases' exception message, through slot 7.
     */
    private static String decodeLink6(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(7)) == null) {
            try {
                f = CallSiteCache.keep(7, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(7, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }

    /**
     * Decodes setGlobalTag's null-argument message, through slot 8.
     */
    private static String decodeLink7(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(8)) == null) {
            try {
                f = CallSiteCache.keep(8, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(8, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }

    /**
     * Decodes the channel name returned by getName, through slot 9.
     */
    private static String decodeLink8(final int index, final long key) {
        CallSiteCache f;
        if ((f = CallSiteCache.cells.get(9)) == null) {
            try {
                f = CallSiteCache.keep(9, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (LinkageError x) {
                f = CallSiteCache.keep(9, null, x);
            }
        }

        try {
            return (String)((CallSite) f.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteCache.<RuntimeException>pass(t);
        }
    }
    /**
     * Immutable holder pairing a linked value with an optional LinkageError; at most one of the
     * two is meant to be set.
     */
    private static final class CallSiteCache
    {
        final static AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;
        
        static {
            // Ten slots, indices 0 to 9, matching the slots the methods above use.
            cells = new AtomicReferenceArray<CallSiteCache>(10);
        }
        
        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet fills only an empty slot. Returning the slot's current content means a
         * thread that loses a race uses the winner's entry, so each slot settles on one value.
         */
        static CallSiteCache keep(final int cell, final Object value, final LinkageError linkageError) {
            CallSiteCache.cells.compareAndSet(cell, null, new CallSiteCache(value, linkageError));
            return CallSiteCache.cells.get(cell);
        }
        
        /**
         * Rethrows the same cached error on every call, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * array is (lookup, name, type), and array[2] is the expected MethodType. A non-CallSite
         * result or a mismatched target type becomes a BootstrapMethodError, which decodeLinkN
         * catches as a LinkageError and caches.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a handle whose first parameter is a Lookup and that takes at least two
         * parameters. It invokes the handle and passes the result through identity on the class in
         * array[2], which checks and converts it to that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Keeps a cause that is already a LinkageError. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, falls back
         * to IncompatibleClassChangeError, and chains the original cause or the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            linkageError.initCause((e.getCause() == null) ? e : e.getCause());
            return linkageError;
        }
        
        /**
         * Same unchecked-throw technique as rethrow, used by decodeLinkN so any Throwable from the
         * target escapes unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
