/*
 * Sends a channel chat event through three timed stages: filtering recipients, firing the event to
 * the plugin manager, and, unless it ends up cancelled, delivering the formatted text to each
 * recipient. The timer section labels and the highlight prefix and suffix come from the encrypted
 * string table. Each is fetched through a call site linked on first use by the bootstrap method,
 * and the linked site is held in a per-slot atomic cell. The static initializer must run first,
 * because it sizes the cache and the table and fills the table. Each table index is decrypted at
 * most once per cache slot and then reused.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PublicChannel;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelMessageDispatcher {

    /**
     * These static ints and longs are the arguments passed to the siteString methods. Each int
     * picks a table slot, and each long, alone or XORed with a pad, picks the key.
     */
    private static int cellIndexG ;
    private static  String[]
    encryptedStrings;
    private static    int cellIndexJ;private static    int cellIndexL;
    /**
     * Seed that initEncryptedStrings XORs with a fixed constant to form its key.
     */
    private static  long desKeySeed  ;
    private static int flagE;
    private static   String[] stringCache;
    private static  int sizeW ;
    private static int stringIndexZero;
    private static int flagO;
    private static int flagP;
    private static int flagU;
    private static int flagV;
    private static int flagS;
    private static  int sizeX;
    /**
     * Mask and pad fields are XORed together at each call to form a key argument, while the salt
     * fields are passed unchanged.
     */
    private static long xorMaskA;
    private static long xorPadA;
    private static long xorMaskB;
    private static long xorMaskC;
    private static  long xorMaskD;

    private static long xorPadB;
    private static  long xorPadC;

    private static  long xorSaltA;
    private static long xorPadD;
    private static  long xorSaltB;

    private static  long xorSaltC;

    static {
        // Values are produced by bit reversal and rotation instead of plain literals. The only
        // ordering the block depends on is that the two sizes are set before the arrays are
        // allocated and filled at its end.
        xorMaskA = Long.reverse(7293362729282722626L);
        xorPadA =  Long.reverse(144115188075855872L);
        flagE = Integer.reverse(-2147483648);
        xorSaltA = Long.reverse(7437477917358578498L);
        cellIndexG = ((8192 >>> 140) | (8192 << -140)) & ~0;

        xorMaskB = Long.reverse(7293362729282722626L);
        xorPadB =  Long.reverse(144115188075855872L);

        cellIndexJ = Integer.reverse(-1073741824); 
        xorSaltB = Long.reverse(7437477917358578498L);
        cellIndexL = Integer.reverse(536870912);

        xorMaskC = Long.reverse(7293362729282722626L);
        xorPadC =  Long.reverse(144115188075855872L);

        flagO = (0 >>> 67) | (0 << -67) ;
        flagP = ((671088640 >>> 251) | (671088640 << (~251+1))) & ~0;

        xorMaskD = Long.reverse(7293362729282722626L);
        xorPadD =  Long.reverse(144115188075855872L);

        flagS = Integer.reverse(1610612736); 
        xorSaltC = Long.reverse(7437477917358578498L);
        flagU = (16777216 >>> 216) | (16777216 << (~216+1));
        flagV = Integer.reverse(0);

        stringIndexZero = Integer.reverse(0);
        sizeW = Integer.reverse(-536870912);
        sizeX = Integer.reverse(-536870912);
        // Both arrays are sized by the same expression, so any index that is valid for the
        // encrypted table is also valid for the cache.
        stringCache = new String[sizeW];
        encryptedStrings = new String[sizeX];
        // This runs last, and because it writes slots 0 through 6 the arrays must already hold at
        // least seven entries.
        initEncryptedStrings();
    }
    /**
     * Used to map players to users through the event bus and, after a cast, to reach the plugin
     * manager.
     */
    private final nChat plugin;
    public ChannelMessageDispatcher(nChat plugin) {
        this.plugin = plugin;
    }

    // Bootstrap for the string call sites: binds them to the static string lookup method "a".
    @SuppressWarnings("unused")
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method by a one-byte name and a decoded descriptor, adapts it to the
        // requested type and wraps it in a MutableCallSite. Any failure is rethrown as a
        // RuntimeException whose message includes the site name and type.
        try {
            return new MutableCallSite(
                    lookup.findStatic(ChannelMessageDispatcher.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.decode("", (byte) 109, 68), ChannelMessageDispatcher.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ChatTextDecoderOne.decode("", (byte) 109, 67) + name + StringDecoder17Helper6.decode("", (byte) 109, 70) + type.toString(), e);
        }
    }

    /**
     * Stages run in a fixed order, so listeners see the filtered recipients. The cancelled flag is
     * read only after both the listeners and the optional consumer have run.
     */
    public void dispatch(VirtualMessageEvent event, SectionTimer timer, Consumer<VirtualMessageEvent> consumer) {
        PublicChannel channel = event.getChannel();

        // The recipient predicate yields the low bit of flagU when the player lacks the channel
        // but holds either suffixed permission, and the low bit of flagV otherwise. ChatNotifier
        // decides what each result means for that player.
        timer.create(siteString0(stringIndexZero,(xorMaskA ^ xorPadA)), () -> ChatNotifier.setEventRecipients((MessageEvent) event,
                player -> {
                    // When the player maps to a user, the user's hasChannel answers. Otherwise the
                    // answer is whether flagO is non-zero.
                    boolean has = MoneyCharge.findOptional(plugin.getEventBus().getPlayerByObject(player))
                            .map((user) -> user.hasChannel(channel))
                            .orElse(flagO != 0);
                    return !has && (player.hasPermission(channel.getPermission() + siteString1(flagP,(xorMaskD ^ xorPadD)))
                            || player.hasPermission(channel.getPermission() + siteString2(flagS,(
                            xorSaltC)))) ? (flagU & 1) != 0 : (flagV & 1) != 0;
                }));

        // Listeners run inside their own timer section. The cast requires plugin to be a
        // BukkitChatBootstrap, or a ClassCastException is thrown when the section runs.
        timer.create(siteString3(flagE,(xorSaltA)),
                () -> ((BukkitChatBootstrap) plugin).getScheduler().getPluginManager().callEvent(event));

        // The consumer is optional, and null simply skips this step.
        if (consumer != null) {
            consumer.accept(event);
        }

        if (!event.isCancelled()) {
            // The format is decoded once per event, not once per recipient.
            timer.create(siteString4(cellIndexG,(xorMaskB ^ xorPadB)), () -> {
                String format = ChatFormatter2.decodeAndTranslate(event.getFormat());

                // The prefix and suffix are added only when both the channel and the event enable
                // highlighting. The same text then goes to every recipient.
                event.getRecipients().forEach(player -> player.sendMessage((channel.isHighlight() && event.isHighlight())
                        ? (siteString5(cellIndexJ,(xorSaltB)) + format + siteString6(cellIndexL,(xorMaskC ^ xorPadC))) : format));
            });
        }
    }

    /**
     * Derives a key from desKeySeed, builds key bytes from it and initialises a cipher in decrypt
     * mode. Slots of encryptedStrings are then filled from decoder helpers. Any throwable escapes
     * unchanged through rethrow.
     */
    private static void initEncryptedStrings() {
        desKeySeed = 4817196927611104422L;
        long key = desKeySeed ^ 0xe06a77079c096dfdL;
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // The long is split with its most significant byte first. For i = 1, shifting left by
            // 8 drops the top byte, and >>> 56 leaves the second byte alone in the low bits.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            
            int caseCount = 1;
            for (int i = 0; i < caseCount; i++) {
                switch (i) {
                    case 0:
                        // Slots 0 through 6 are filled here, each helper taking the same byte
                        // argument and its own int.
                        encryptedStrings[0] = ChatLiterals.decode("", (byte)34, 70);
                        encryptedStrings[1] = StringDecryptorE.decode("", (byte)34, 66);
                        encryptedStrings[2] = CipherErrorTextCodec.decode("", (byte)34, 69);
                        encryptedStrings[3] = StringDecryptorE.decrypt("", (byte)34, 68);
                        encryptedStrings[4] = ByteStringCodecSix.decode("", (byte)34, 66);
                        encryptedStrings[5] = ByteStringCodecTwelve.decode("", (byte)34, 68);
                        encryptedStrings[6] = ChatTextDecoderEight.decode("", (byte)34, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderB.decode("", (byte)34, 67);
                        encryptedStrings[1] = ByteStringCodecSix.decode("", (byte)34, 66);
                        encryptedStrings[2] = ChannelTextDecoder.decode("", (byte)34, 70);
                        encryptedStrings[3] = StringDecoderC.decode("", (byte)34, 68);
                        encryptedStrings[4] = ChatTextDecoderTen.decode("", (byte)34, 66);
                        encryptedStrings[5] = BroadcastLiterals.decode("", (byte)34, 69);
                        encryptedStrings[6] = ChatTextDecoderOne.decrypt("", (byte)34, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderG.decode("", (byte)34, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder5.decode("", (byte)34, 66);
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow throws t itself, so a checked crypto exception leaves the static initializer
            // unwrapped.
            throw rethrow(t);
        }
    }
    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long xorKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends only on xorKey and two fixed constants, so the caller's long, not the
        // index, selects the key. An index outside the table throws ArrayIndexOutOfBoundsException
        // at the cache check.
        long key = xorKey ^ 0x40L ^ 0xe06a77079c096dfdL;
        if (stringCache[index] == null) {
            Cipher c;
            SecretKeyFactory factory;
            try {
                c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Only failure to obtain the cipher or the factory is converted here. Key and
                // decryption exceptions propagate through the throws clause.
                throw new RuntimeException(ChatLiterals.decrypt("", (byte)34, 66));
            }
            // Same most-significant-first byte split as in initEncryptedStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = ((byte) (key >>> 56));
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = ((byte) (key << (i * 8) >>> 56));
            }
            c.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8. Two threads racing
            // on an empty slot both decrypt and store the same text.
            stringCache[index] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return stringCache[index];
    }

    /**
     * The unchecked cast lets any throwable, checked or not, be thrown without a throws clause or
     * a wrapper, and the declared return type lets callers write it as a throw.
     */
    private static  <T extends Throwable> RuntimeException rethrow( final Throwable t ) throws T { throw (T) t; }

    /**
     * On the first call, slot 0 is linked by invoking the bootstrap with the decrypt type, and
     * either the site or the LinkageError is stored. A failed link therefore fails the same way on
     * every later call. invokeExact works only because the argument and cast types match
     * decryptType exactly.
     */
    private static String siteString0(int p0, long p1){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(0,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[]{}),decryptType()),null);}
            catch(LinkageError error){linked = CallSiteLinkage.keep(0,null,error);}
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0,p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The bootstrap handle lives in cell 1, shared by all sites. Reflective lookup failures are
     * converted into the matching LinkageError before being stored.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle(){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelMessageDispatcher.class, new String(new char[]{}) , bootstrapType()),null);}
            catch(ReflectiveOperationException error){linked = CallSiteLinkage.keep(1,null,CallSiteLinkage.failure(error));}
            catch(LinkageError error){linked = CallSiteLinkage.keep(1,null,error);}
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * Must match createCallSite's signature (Lookup, String, MethodType) returning Object, or
     * findStatic fails.
     */
    private static java.lang.invoke.MethodType bootstrapType(){
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class,MethodType.class};
        return MethodType.methodType(Object.class, parameters);}

    /**
     * Must equal the target type of the linked site, since CallSiteLinkage.site compares the two
     * and throws WrongMethodTypeException on a mismatch.
     */
    private static java.lang.invoke.MethodType decryptType(){
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as siteString0, using cell 2.
     */
    private static String siteString1(int p0, long p1){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(2,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[]{}),decryptType()),null);}
            catch(LinkageError error){linked = CallSiteLinkage.keep(2,null,error);}
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0,p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme, using cell 3.
     */
    private static String siteString2(int p0, long p1){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(3,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[]{}),decryptType()),null);}
            catch(LinkageError error){linked = CallSiteLinkage.keep(3,null,error);}
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0,p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme, using cell 4.
     */
    private static String siteString3(int p0, long p1){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(4,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[]{}),decryptType()),null);}
            catch(LinkageError error){linked = CallSiteLinkage.keep(4,null,error);}
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0,p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme, using cell 5.
     */
    private static String siteString4(int p0, long p1){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(5,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[]{}),decryptType()),null);}
            catch(LinkageError error){linked = CallSiteLinkage.keep(5,null,error);}
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0,p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme, using cell 6.
     */
    private static String siteString5(int p0, long p1){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(6,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[]{}),decryptType()),null);}
            catch(LinkageError error){linked = CallSiteLinkage.keep(6,null,error);}
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0,p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme, using cell 7, the last slot of the array.
     */
    private static String siteString6(int p0, long p1){
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if(linked == null){
            try{linked = CallSiteLinkage.keep(7,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[]{}),decryptType()),null);}
            catch(LinkageError error){linked = CallSiteLinkage.keep(7,null,error);}
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0,p1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Write-once holder for either a linked value or the error from linking it, stored per cell.
     * It lets each site be linked once even when many threads call at the same time.
     */
    private static final class CallSiteLinkage{
        /**
         * Cells 0 and 2 to 7 hold call sites and cell 1 holds the bootstrap handle, so adding a
         * site requires enlarging this array.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error){
            this.value = value;
            this.error = error;
        }
        static CallSiteLinkage keep(int cell, Object value, LinkageError error){
            // Only the first stored result is kept. A thread that loses the race discards its own
            // result and returns the winner's.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value,error));
            return cells.get(cell);
        }
        Object get(){
            // A stored linkage error is thrown again on every access, never retried.
            if(error != null){throw error;}
            return value;
        }
        /**
         * arguments[2] is the requested MethodType. The result must be a CallSite whose target has
         * exactly that type. Errors pass through unchanged, and any other throwable is wrapped in
         * a BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments){
            try{
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)){throw new ClassCastException();}
                if(!((CallSite) made).getTarget().type().equals(arguments[2])){throw new WrongMethodTypeException();}
                return made;
            }catch(Error error){throw error;}
            catch(Throwable thrown){throw new BootstrapMethodError(thrown);}
        }
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments){
            try{
                if((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)){throw new BootstrapMethodError();}
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }catch(Error error){throw error;}
            catch(Throwable thrown){throw new BootstrapMethodError(thrown);}
        }
        /**
         * A LinkageError cause is returned as is. Otherwise the exception is mapped by type, for
         * example NoSuchMethodException to NoSuchMethodError, with IncompatibleClassChangeError
         * for the rest, and the original cause is attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown){
            if((thrown.getCause()instanceof LinkageError)){return (LinkageError)thrown.getCause();}
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof java.lang.IllegalAccessException){error= new IllegalAccessError(thrown.getMessage());}
            if(thrown instanceof java.lang.NoSuchMethodException){error= new NoSuchMethodError(thrown.getMessage());}
            if(thrown instanceof java.lang.NoSuchFieldException){error= new NoSuchFieldError(thrown.getMessage());}
            error.initCause(thrown.getCause()==null? thrown:thrown.getCause()); return error;
        }
        /**
         * Same unchecked rethrow as the outer rethrow, so errors from call targets reach the
         * caller unwrapped.
         */
        static<T extends Throwable> RuntimeException pass(Throwable thrown)throws T{throw (T)thrown;}
    }
}
