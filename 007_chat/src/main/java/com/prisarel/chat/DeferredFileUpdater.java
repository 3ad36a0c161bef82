/*
 * Downloads a replacement for the host's current file in the background and, when asked, arranges
 * for it to be swapped in when the JVM shuts down. checkUpdate claims the shared running flag and
 * fetches the file through ConfigRegistry on the host scheduler. It logs the outcome, reports it
 * to an optional listener, then clears the flag. updateOnExit refuses while that flag is set;
 * otherwise it compares the downloaded file's hash with the checksum from the bootstrap settings
 * and registers a shutdown hook that renames the file to the new name and removes the old one.
 * Every log text and file-name piece comes from a per-text accessor that links a call site on
 * first use and returns a string decrypted and cached by a.
 */
package com.prisarel.chat;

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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DeferredFileUpdater {
   /**
    * Static fields come in sets per text: an index into the string tables, a key, and for some
    * texts a mask. At the call site the index is combined with an int mask by & or the key with a
    * long mask by ^ before the accessor is called, so the fields of a set must be kept together
    * and changed together.
    */
   private static long downloadedNoHashEndKeyMask;
   private static int mismatchExpectedMask;
   private static long hashFailedKey;
   private static int commandArgumentSlot;
   private static long downloadSuffixKey;
   private static long mismatchExpectedKey;
   private static long downloadErrorVersionKey;
   private static long installedEndKeyMask;
   /**
    * Passed unchanged to ConfigRegistry.setConnectTimeout, in whatever unit that method expects;
    * readTimeout is handled the same way.
    */
   private static int connectTimeout;
   private static int fileNameSeparatorIndex;
   private static long installedDetailKey;
   private static int alreadyRunningIndex;
   private static long hashFailedKeyMask;
   private static int downloadErrorResult;
   private static int installedBuildMask;
   private static long hookErrorKey;
   private static long commandFailedKey;
   private static int downloadedNoHashEndIndex;
   private static int downloadFailedResult;
   /**
    * Read as a boolean for setDaemon on the shutdown-hook thread built in updateOnExit.
    */
   private static int daemonFlag;
   private static long installedEndKey;
   private static int threadNameIndex;
   private static int mismatchExpectedIndex;
   private static int enabledDefault;
   private static long renameTargetKeyMask;
   private static long downloadFileSuffixKey;
   private static int osNameIndex;
   private static int updatesDisabledIndex;
   private static long fileNameSuffixKey;
   private static long altFileNameSuffixKeyMask;
   private static long threadNameKey;
   /**
    * True while a download task owns the updater. checkUpdate claims it atomically, every exit
    * path of the task stores a value back, and updateOnExit refuses to install while it is set.
    */
   private final AtomicBoolean running = new AtomicBoolean();
   private static long mismatchEndKey;
   /**
    * Supplies the name, folders, scheduler, file and bootstrap settings; every instance method
    * reads it and none replaces it.
    */
   private final ChatSource<?> host;
   private static int renameFailedIndex;
   private static int hookErrorIndex;
   private static int altFileNameSeparatorIndex;
   private static long downloadedNoHashKey;
   private static int downloadErrorIndex;
   /**
    * The *Running fields are the values the task stores back into running on each exit path;
    * abortedRunning covers an unexpected Throwable.
    */
   private static int downloadErrorRunning;
   private static int encryptedCount;
   private static int fileNameSuffixMask;
   /**
    * Read as a boolean and given to the listener when checkUpdate finds a check already running;
    * deleteFailedResult, downloadFailedResult, downloadedResult and downloadErrorResult play the
    * same role for each outcome of the task.
    */
   private static int busyResult;
   /**
    * A field initializer, so it is assigned in textual order before the static block below runs;
    * checkUpdate stores it into running when claiming the flag.
    */
   private static int runningValue = Integer.reverse(Integer.MIN_VALUE);
   private static int mismatchIndex;
   /**
    * Holds each decrypted text at the same index as its ciphertext in encryptedStrings; a fills a
    * slot on first request and returns the stored string afterwards.
    */
   private static String[] decryptedCache;
   private static int deleteFailedIndex;
   private static long mismatchKey;
   private static long installedVersionKey;
   private static long downloadFailedMessageKey;
   private static long fileNameSeparatorKey;
   private static int downloadSuffixIndex;
   private static long deleteFailedKey;
   private static long renameTargetKey;
   private static long downloadFailedEndKeyMask;
   private static long downloadedEndKey;
   private static int downloadedHashIndex;
   private static int fileNameSuffixIndex;
   private static int downloadedNoHashIndex;
   /**
    * Size of the command array built in the shutdown hook; commandProgramSlot and
    * commandArgumentSlot pick which entries receive the program text and the argument, so both
    * must be below this length.
    */
   private static int commandLength;
   private static long downloadFailedKeyMask;
   private static long downloadErrorKeyMask;
   private static int downloadedNoHashMask;
   private static long installedKey;
   private static int decryptedCount;
   private static int hashFailedIndex;
   private static long renameFailedKey;
   private static long updateFolderKey;
   private static long downloadFolderKey;
   private static int updateFolderMask;
   private static long alreadyRunningKey;
   private static long downloadErrorKey;
   private static long installedBuildKey;
   private static long downloadFileSuffixKeyMask;
   private static int installedIndex;
   private static int deleteFailedRunning;
   private static int commandArgumentIndex;
   private static int renameTargetIndex;
   /**
    * Base64 ciphertexts written by initStrings. a decodes slot i, so each index field must point
    * at the slot holding the text its call site expects.
    */
   private static String[] encryptedStrings;
   private static long deleteFailedKeyMask;
   private static long osPropertyKeyMask;
   private static int osPropertyIndex;
   private static long downloadedHashKey;
   private static int commandFailedIndex;
   private static long commandFailedKeyMask;
   private static int renameFailedMask;
   private static int downloadFailedMessageIndex;
   private static long commandArgumentKey;
   private static long altFileNameSuffixKey;
   private static int threadNameMask;
   private static int downloadFailedIndex;
   private static int downloadErrorVersionIndex;
   private static int downloadFolderIndex;
   private static int downloadedHashMask;
   private static long downloadSuffixKeyMask;
   private static int installedBuildIndex;
   private static long downloadedKeyMask;
   private static int downloadFileSuffixIndex;
   private static long osNameKey;
   private static int downloadFailedRunning;
   /**
    * Starts from enabledDefault, which the static block has set before any instance can exist;
    * updateOnExit is the only method that acts on it, and there the settings' install permission
    * can override it.
    */
   private boolean enabled = DeferredFileUpdater.enabledDefault != 0;
   private static int installedDetailIndex;
   private static long hookErrorKeyMask;
   private static int downloadedResult;
   private static int installedVersionMask;
   private static int downloadedIndex;
   /**
    * Converted to a boolean and passed as the first argument of the host scheduler's run call in
    * checkUpdate.
    */
   private static int asyncFlag;
   /**
    * Third argument of ConfigRegistry.download, passed through as is.
    */
   private static int downloadOption;
   private static int downloadedEndIndex;
   private static int abortedRunning;
   private static long downloadedKey;
   private static long altFileNameSeparatorKey;
   /**
    * Assigned inside initStrings and mixed there with a fixed mask to form key bytes; a derives
    * its own key from the per-call key argument instead.
    */
   private static long cipherKey;
   private static int readTimeout;
   private static long downloadFailedKey;
   private static long osPropertyKey;
   private static int installedVersionIndex;
   private static int downloadFailedEndIndex;
   private static int installedEndIndex;
   private static long installedKeyMask;
   private static long installedDetailKeyMask;
   private static int mismatchEndIndex;
   private static long commandKey;
   private static long downloadFailedEndKey;
   private static int altFileNameSuffixIndex;
   private static long osNameKeyMask;
   private static long commandKeyMask;
   private static int commandIndex;
   private static int downloadedRunning;
   private static int deleteFailedResult;
   private static int updatesDisabledMask;
   private static int updateFolderIndex;
   private static long downloadedNoHashEndKey;
   private static long updatesDisabledKey;
   private static int commandProgramSlot;
   private static long downloadFolderKeyMask;
   private static int downloadedEndMask;

   static {
      // Every constant is computed here, at class initialization, from bit operations; int fields
      // used as flags are later compared with 0, so any nonzero result means true.
      busyResult = Integer.reverse(Integer.MIN_VALUE);
      asyncFlag = Integer.reverse(Integer.MIN_VALUE);
      // The form x >>> n | x << ~n + 1 rotates x right by n bits: ~n + 1 equals -n, and int shifts
      // use only the low five bits of the distance, so a distance of 35 acts as 3. Example: 8 >>>
      // 3 | 8 << -3 gives 1 | (8 << 29), and 8 << 29 overflows to 0, so the result is 1.
      alreadyRunningIndex = 0 >>> 186 | 0 << ~186 + 1;
      // Long.reverse flips the bit order of the 64-bit literal; many key fields below receive the
      // same reversed literal.
      alreadyRunningKey = Long.reverse(-1082566204240995400L);
      updateFolderIndex = 32768 >>> 111 | 32768 << ~111 + 1;
      updateFolderMask = Integer.reverse(-1);
      updateFolderKey = Long.reverse(-1082566204240995400L);
      downloadSuffixIndex = Integer.reverse(1073741824);
      downloadSuffixKey = Long.reverse(-2523718084999554120L);
      downloadSuffixKeyMask = Long.reverse(3170534137668829184L);
      // The trailing & ~0 ands with all ones and leaves the rotated value unchanged.
      updatesDisabledIndex = (393216 >>> 209 | 393216 << -209) & ~0;
      updatesDisabledMask = Integer.reverse(-1);
      updatesDisabledKey = Long.reverse(-1082566204240995400L);
      hashFailedIndex = (2097152 >>> 179 | 2097152 << -179) & ~0;
      hashFailedKey = Long.reverse(-2523718084999554120L);
      hashFailedKeyMask = Long.reverse(3170534137668829184L);
      mismatchIndex = 5242880 >>> 84 | 5242880 << -84;
      mismatchKey = Long.reverse(-1082566204240995400L);
      mismatchExpectedIndex = (49152 >>> 205 | 49152 << ~205 + 1) & ~0;
      mismatchExpectedMask = Integer.reverse(-1);
      mismatchExpectedKey = Long.reverse(-1082566204240995400L);
      mismatchEndIndex = 469762048 >>> 122 | 469762048 << ~122 + 1;
      mismatchEndKey = Long.reverse(-1082566204240995400L);
      fileNameSeparatorIndex = Integer.reverse(268435456);
      fileNameSeparatorKey = Long.reverse(-1082566204240995400L);
      fileNameSuffixIndex = 576 >>> 198 | 576 << -198;
      fileNameSuffixMask = (-1 >>> 43 | -1 << -43) & ~0;
      fileNameSuffixKey = Long.reverse(-1082566204240995400L);
      altFileNameSeparatorIndex = Integer.reverse(1342177280);
      altFileNameSeparatorKey = Long.reverse(-1082566204240995400L);
      altFileNameSuffixIndex = 2883584 >>> 210 | 2883584 << -210;
      altFileNameSuffixKey = Long.reverse(-2523718084999554120L);
      altFileNameSuffixKeyMask = Long.reverse(3170534137668829184L);
      osPropertyIndex = Integer.reverse(805306368);
      osPropertyKey = Long.reverse(-2523718084999554120L);
      osPropertyKeyMask = Long.reverse(3170534137668829184L);
      osNameIndex = Integer.reverse(-1342177280);
      osNameKey = Long.reverse(-2523718084999554120L);
      osNameKeyMask = Long.reverse(3170534137668829184L);
      threadNameIndex = Integer.reverse(1879048192);
      threadNameMask = -1 >>> 12 | -1 << -12;
      threadNameKey = Long.reverse(-1082566204240995400L);
      daemonFlag = (131072 >>> 209 | 131072 << -209) & ~0;
      hookErrorIndex = 1006632960 >>> 122 | 1006632960 << ~122 + 1;
      hookErrorKey = Long.reverse(-2523718084999554120L);
      hookErrorKeyMask = Long.reverse(3170534137668829184L);
      installedIndex = Integer.reverse(134217728);
      installedKey = Long.reverse(-2523718084999554120L);
      installedKeyMask = Long.reverse(3170534137668829184L);
      installedBuildIndex = (2176 >>> 7 | 2176 << -7) & ~0;
      installedBuildMask = -1 >>> 182 | -1 << ~182 + 1;
      installedBuildKey = Long.reverse(-1082566204240995400L);
      installedVersionIndex = Integer.reverse(1207959552);
      installedVersionMask = (-1 >>> 2 | -1 << ~2 + 1) & ~0;
      installedVersionKey = Long.reverse(-1082566204240995400L);
      installedDetailIndex = Integer.reverse(-939524096);
      installedDetailKey = Long.reverse(-2523718084999554120L);
      installedDetailKeyMask = Long.reverse(3170534137668829184L);
      installedEndIndex = (167772160 >>> 87 | 167772160 << ~87 + 1) & ~0;
      installedEndKey = Long.reverse(-2523718084999554120L);
      installedEndKeyMask = Long.reverse(3170534137668829184L);
      enabledDefault = 67108864 >>> 218 | 67108864 << ~218 + 1;
      renameFailedIndex = (-1610612734 >>> 221 | -1610612734 << -221) & ~0;
      renameFailedMask = Integer.reverse(-1);
      renameFailedKey = Long.reverse(-1082566204240995400L);
      renameTargetIndex = 1476395008 >>> 122 | 1476395008 << -122;
      renameTargetKey = Long.reverse(-2523718084999554120L);
      renameTargetKeyMask = Long.reverse(3170534137668829184L);
      commandLength = Integer.reverse(1073741824);
      commandProgramSlot = Integer.reverse(0);
      commandIndex = 48234496 >>> 53 | 48234496 << -53;
      commandKey = Long.reverse(-2523718084999554120L);
      commandKeyMask = Long.reverse(3170534137668829184L);
      commandArgumentSlot = 33554432 >>> 153 | 33554432 << -153;
      commandArgumentIndex = Integer.reverse(402653184);
      commandArgumentKey = Long.reverse(-1082566204240995400L);
      commandFailedIndex = Integer.reverse(-1744830464);
      commandFailedKey = Long.reverse(-2523718084999554120L);
      commandFailedKeyMask = Long.reverse(3170534137668829184L);
      connectTimeout = 1275068445 >>> 248 | 1275068445 << -248;
      readTimeout = Integer.reverse(212729856);
      downloadFolderIndex = Integer.reverse(1476395008);
      downloadFolderKey = Long.reverse(-2523718084999554120L);
      downloadFolderKeyMask = Long.reverse(3170534137668829184L);
      downloadFileSuffixIndex = (221184 >>> 13 | 221184 << -13) & ~0;
      downloadFileSuffixKey = Long.reverse(-2523718084999554120L);
      downloadFileSuffixKeyMask = Long.reverse(3170534137668829184L);
      deleteFailedIndex = (-2147483645 >>> 125 | -2147483645 << -125) & ~0;
      deleteFailedKey = Long.reverse(-2523718084999554120L);
      deleteFailedKeyMask = Long.reverse(3170534137668829184L);
      deleteFailedResult = (0 >>> 70 | 0 << ~70 + 1) & ~0;
      deleteFailedRunning = (0 >>> 163 | 0 << ~163 + 1) & ~0;
      downloadOption = Integer.reverse(1048576);
      downloadFailedIndex = 118784 >>> 172 | 118784 << ~172 + 1;
      downloadFailedKey = Long.reverse(-2523718084999554120L);
      downloadFailedKeyMask = Long.reverse(3170534137668829184L);
      downloadFailedMessageIndex = Integer.reverse(2013265920);
      downloadFailedMessageKey = Long.reverse(-1082566204240995400L);
      downloadFailedEndIndex = 253952 >>> 13 | 253952 << -13;
      downloadFailedEndKey = Long.reverse(-2523718084999554120L);
      downloadFailedEndKeyMask = Long.reverse(3170534137668829184L);
      downloadFailedResult = Integer.reverse(0);
      downloadFailedRunning = Integer.reverse(0);
      downloadedIndex = 134217728 >>> 214 | 134217728 << ~214 + 1;
      downloadedKey = Long.reverse(-2523718084999554120L);
      downloadedKeyMask = Long.reverse(3170534137668829184L);
      downloadedHashIndex = Integer.reverse(-2080374784);
      downloadedHashMask = Integer.reverse(-1);
      downloadedHashKey = Long.reverse(-1082566204240995400L);
      downloadedEndIndex = (268435457 >>> 187 | 268435457 << ~187 + 1) & ~0;
      downloadedEndMask = -1 >>> 21 | -1 << ~21 + 1;
      downloadedEndKey = Long.reverse(-1082566204240995400L);
      downloadedNoHashIndex = Integer.reverse(-1006632960);
      downloadedNoHashMask = Integer.reverse(-1);
      downloadedNoHashKey = Long.reverse(-1082566204240995400L);
      downloadedNoHashEndIndex = Integer.reverse(603979776);
      downloadedNoHashEndKey = Long.reverse(-2523718084999554120L);
      downloadedNoHashEndKeyMask = Long.reverse(3170534137668829184L);
      downloadedResult = 128 >>> 231 | 128 << ~231 + 1;
      downloadedRunning = Integer.reverse(0);
      downloadErrorIndex = Integer.reverse(-1543503872);
      downloadErrorKey = Long.reverse(-2523718084999554120L);
      downloadErrorKeyMask = Long.reverse(3170534137668829184L);
      downloadErrorVersionIndex = Integer.reverse(1677721600);
      downloadErrorVersionKey = Long.reverse(-1082566204240995400L);
      downloadErrorResult = (0 >>> 87 | 0 << -87) & ~0;
      downloadErrorRunning = 0 >>> 79 | 0 << -79;
      abortedRunning = (0 >>> 240 | 0 << ~240 + 1) & ~0;
      // The two table sizes are computed before the arrays; a throws
      // ArrayIndexOutOfBoundsException for any index at or past decryptedCount.
      decryptedCount = (319488 >>> 45 | 319488 << -45) & ~0;
      encryptedCount = (638976 >>> 46 | 638976 << -46) & ~0;
      // Both arrays must exist before initStrings runs, because it writes encryptedStrings and
      // every accessor reaches both through a.
      decryptedCache = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Called last so every key, index and flag above is already set. A non-Error throwable
      // escaping it surfaces from the static initializer as ExceptionInInitializerError, and later
      // uses of the class then fail with NoClassDefFoundError.
      initStrings();
   }

   /**
    * Reports the flag that, together with the settings' install permission, gates installation in
    * updateOnExit; checkUpdate downloads regardless of it.
    */
   public boolean isEnabled() {
      return this.enabled;
   }

   // Bootstrap that binds each call site to the static method named "a"
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType mt) {
      // The target is found with the caller's lookup. Its type is built from a decoded descriptor
      // resolved with this class's loader, and asType adapts it to the type the call site asked
      // for, so the accessor's invokeExact with an int, a long and a String result matches
      // exactly.
      try {
         return new MutableCallSite(lookup.findStatic(DeferredFileUpdater.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(DescriptorDecoder.decipher("",
               (byte) 112, 69), DeferredFileUpdater.class.getClassLoader())).asType(mt));
      } catch (Exception e) {
         // Any lookup or type failure becomes a RuntimeException carrying the requested name and
         // type; LinkageCallSite.site then wraps it in BootstrapMethodError, which the accessor
         // stores.
         throw new RuntimeException(ChatStringDecoder16.unmask("", (byte) 112, 67) + name
               + StringDecoderB.decode("", (byte) 112, 65) + mt.toString(), e);
      }
   }

   /**
    * Starts a check with no listener, so the outcome shows up only in the log.
    */
   public void runCheck() {
      this.checkUpdate(null);
   }

   /**
    * Takes effect on the next updateOnExit call; a hook that is already registered does not read
    * this field.
    */
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * Fills encryptedStrings from the decoder classes after preparing a cipher the same way a does.
    * Any Throwable is rethrown unchanged through rethrow, so checked exceptions from the crypto
    * API leave without a throws clause.
    */
   private static void initStrings() {
      try {
         cipherKey = 2151307180959047483L;
         // The key is the stored constant xor a fixed mask; a computes its key from the per-call
         // argument instead, with an extra xor by 0x34.
         long key = cipherKey ^ 0x34cbf8d517a2ff50L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
               StandardCharsets.UTF_8));
         // Splits the 64-bit key into eight bytes, most significant first. Byte 0 is key >>> 56,
         // and byte i shifts the key left by 8*i bits so that byte lands on top before >>> 56.
         // With key 0x0102030405060708, i = 1 gives 0x0203040506070800 >>> 56 = 0x02, and the
         // array ends up as 01 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec takes the first eight bytes of keyBytes, and
         // the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int count = 1;

         // The switch picks a fill routine by loop index. Each assignment stores one ciphertext at
         // a fixed slot, and that slot number is the index a later decrypts, so moving a text to
         // another slot changes what the matching accessor returns.
         for (int ix = 0; ix < count; ix++) {
            switch (ix) {
               case 0:
                  encryptedStrings[0] = StringDecoderD.reveal("", (byte) 82, 68);
                  encryptedStrings[1] = ChatStringDecoder2.reveal("", (byte) 82, 68);
                  encryptedStrings[2] = ChatStringDecoder2.reveal("", (byte) 82, 68);
                  encryptedStrings[3] = ChatStrings.decode("", (byte) 82, 65);
                  encryptedStrings[4] = StringDecoderC2.restore("", (byte) 82, 70);
                  encryptedStrings[5] = StringDecoderF2.reveal("", (byte) 82, 68);
                  encryptedStrings[6] = StringDecoderC.decode("", (byte) 82, 65);
                  encryptedStrings[7] = ChannelTextsC.restore("", (byte) 82, 70);
                  encryptedStrings[8] = AliasStrings.unscramble("", (byte) 82, 66);
                  encryptedStrings[9] = ErrorMessages.decode("", (byte) 82, 65);
                  encryptedStrings[10] = StringDecoderC.reveal("", (byte) 82, 68);
                  encryptedStrings[11] = ChatStringDecoder2.decipher("", (byte) 82, 69);
                  encryptedStrings[12] = AliasStrings.restore("", (byte) 82, 70);
                  encryptedStrings[13] = AliasStrings.decode("", (byte) 82, 65);
                  encryptedStrings[14] = DescriptorDecoder.restore("", (byte) 82, 70);
                  encryptedStrings[15] = StringDecoderC2.reveal("", (byte) 82, 68);
                  encryptedStrings[16] = ChatStringDecoder21.decipher("", (byte) 82, 69);
                  encryptedStrings[17] = StringDecoderM.unscramble("", (byte) 82, 66);
                  encryptedStrings[18] = StringDecoderA.restore("", (byte) 82, 70);
                  encryptedStrings[19] = StringDecoderM.unscramble("", (byte) 82, 66);
                  encryptedStrings[20] = ChannelTextsJ.reveal("", (byte) 82, 68);
                  encryptedStrings[21] = AnsiDecoder.decipher("", (byte) 82, 69);
                  encryptedStrings[22] = ChatStringDecoder21.decipher("", (byte) 82, 69);
                  encryptedStrings[23] = BootstrapErrorStrings.restore("", (byte) 82, 70);
                  encryptedStrings[24] = StringDecoderC2.decode("", (byte) 82, 65);
                  encryptedStrings[25] = StringDecoderC2.reveal("", (byte) 82, 68);
                  encryptedStrings[26] = StringDecoderA.restore("", (byte) 82, 70);
                  encryptedStrings[27] = ChannelTextsC.unscramble("", (byte) 82, 66);
                  encryptedStrings[28] = StringDecoder14.unmask("", (byte) 82, 67);
                  encryptedStrings[29] = BootstrapErrorStrings.restore("", (byte) 82, 70);
                  encryptedStrings[30] = AliasStrings.decode("", (byte) 82, 65);
                  encryptedStrings[31] = StringDecoderD.unscramble("", (byte) 82, 66);
                  encryptedStrings[32] = ChatStringDecoder16.reveal("", (byte) 82, 68);
                  encryptedStrings[33] = BootstrapMessages.decipher("", (byte) 82, 69);
                  encryptedStrings[34] = ChatStringDecoder4.decode("", (byte) 82, 65);
                  encryptedStrings[35] = ChatStrings.unscramble("", (byte) 82, 66);
                  encryptedStrings[36] = ConfigStrings.restore("", (byte) 82, 70);
                  encryptedStrings[37] = BootstrapErrorStrings.unscramble("", (byte) 82, 66);
                  encryptedStrings[38] = StringDecoderF.unscramble("", (byte) 82, 66);
                  break;
               case 1:
                  encryptedStrings[0] = ChannelTextsC.reveal("", (byte) 82, 68);
                  encryptedStrings[1] = StringDecoderF.unscramble("", (byte) 82, 66);
                  encryptedStrings[2] = BootstrapErrorStrings.decode("", (byte) 82, 65);
                  encryptedStrings[3] = StringDecoderE.unmask("", (byte) 82, 67);
                  encryptedStrings[4] = ChannelTextsJ.restore("", (byte) 82, 70);
                  encryptedStrings[5] = StringDecoderC.decipher("", (byte) 82, 69);
                  encryptedStrings[6] = DescriptorDecoder.restore("", (byte) 82, 70);
                  encryptedStrings[7] = ChatStrings.unmask("", (byte) 82, 67);
                  encryptedStrings[8] = StringDecoderC.unmask("", (byte) 82, 67);
                  encryptedStrings[9] = DescriptorDecoder.unscramble("", (byte) 82, 66);
                  encryptedStrings[10] = AnsiDecoder.unscramble("", (byte) 82, 66);
                  encryptedStrings[11] = StringDecoderB.decode("", (byte) 82, 65);
                  encryptedStrings[12] = StringDecoderD2.unscramble("", (byte) 82, 66);
                  encryptedStrings[13] = ChatStringDecoder7.unmask("", (byte) 82, 67);
                  encryptedStrings[14] = StringDecoderA2.reveal("", (byte) 82, 68);
                  encryptedStrings[15] = ConfigCipher.decode("", (byte) 82, 65);
                  encryptedStrings[16] = ChannelTextsC.decipher("", (byte) 82, 69);
                  encryptedStrings[17] = ChannelTextsJ.unmask("", (byte) 82, 67);
                  encryptedStrings[18] = StringDecoderC2.restore("", (byte) 82, 70);
                  encryptedStrings[19] = ChatStringDecoder4.reveal("", (byte) 82, 68);
                  encryptedStrings[20] = ChatStrings.restore("", (byte) 82, 70);
                  encryptedStrings[21] = ChatStringDecoder7.reveal("", (byte) 82, 68);
                  encryptedStrings[22] = AliasStrings.unmask("", (byte) 82, 67);
                  encryptedStrings[23] = StringDecoderD.restore("", (byte) 82, 70);
                  encryptedStrings[24] = ConfigStrings.unscramble("", (byte) 82, 66);
                  encryptedStrings[25] = ConfigStrings.unmask("", (byte) 82, 67);
                  encryptedStrings[26] = AnsiDecoder.unscramble("", (byte) 82, 66);
                  encryptedStrings[27] = StringDecoderF.unmask("", (byte) 82, 67);
                  encryptedStrings[28] = ChatStringDecoder16.restore("", (byte) 82, 70);
                  encryptedStrings[29] = StringDecoderC.unmask("", (byte) 82, 67);
                  encryptedStrings[30] = AnsiDecoder.unmask("", (byte) 82, 67);
                  encryptedStrings[31] = AliasStrings.decipher("", (byte) 82, 69);
                  encryptedStrings[32] = ChatStringDecoder2.restore("", (byte) 82, 70);
                  encryptedStrings[33] = ChatStringDecoder16.decode("", (byte) 82, 65);
                  encryptedStrings[34] = ChatStringDecoder2.decode("", (byte) 82, 65);
                  encryptedStrings[35] = StringDecoderQ.unscramble("", (byte) 82, 66);
                  encryptedStrings[36] = AnsiDecoder.decipher("", (byte) 82, 69);
                  encryptedStrings[37] = ChatStrings.reveal("", (byte) 82, 68);
                  encryptedStrings[38] = StringDecoderC2.decipher("", (byte) 82, 69);
                  break;
               case 2:
                  encryptedStrings[0] = BootstrapMessages.restore("", (byte) 82, 70);
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoderD2.restore("", (byte) 82, 70);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow never returns; the throw in front only satisfies the compiler's reachability
         // check.
         throw rethrow(thrown);
      }
   }

   /**
    * Only checks the downloaded file and registers a hook; no file is moved before shutdown.
    * Returns quietly when no download exists or no checksum is configured, and logs before
    * returning when installing is not allowed, hashing fails, or the hash differs.
    */
   public void updateOnExit() {
      // While a check holds the flag the download may still be in progress, so nothing is
      // installed and only a log line is written.
      if (this.running.get()) {
         ChatLogger.info(alreadyRunningText(alreadyRunningIndex, alreadyRunningKey));
      } else {
         String currentVersion = this.host.getName();
         // The file is expected under the host's data folder, in a sub-folder named by a decrypted
         // text, with the host name plus a suffix as its name.
         File downloadedFile = new File(this.host.getDataFolder() + File.separator
               + updateFolderText(updateFolderIndex & updateFolderMask, updateFolderKey),
               currentVersion + downloadSuffixText(downloadSuffixIndex, downloadSuffixKey ^ downloadSuffixKeyMask));
         if (downloadedFile.exists()) {
            ChatBootstrap bootstrap = this.host.getBootstrap();
            LicenseSession settings = bootstrap.getSettings();
            String expectedSha256 = settings.getChecksum();
            // Without a checksum nothing can be verified, so the method stops without logging.
            if (expectedSha256 == null) {
               return;
            }

            // Installing goes ahead if either this updater is enabled or the settings allow
            // install; it logs and stops only when both are false.
            if (!this.enabled && !settings.isInstallAllowed()) {
               ChatLogger.info(updatesDisabledText(updatesDisabledIndex & updatesDisabledMask, updatesDisabledKey));
               return;
            }

            String shaDownloadedFile;
            try {
               // Any exception while hashing is logged with its stack and stops the install.
               shaDownloadedFile = FileHasher.INSTANCE.hash(downloadedFile);
            } catch (Exception e) {
               ChatLogger.exception(hashFailedText(hashFailedIndex, hashFailedKey ^ hashFailedKeyMask), e);
               return;
            }

            // The comparison is exact and case-sensitive, so the hasher's output and the
            // configured checksum must use the same textual form; a mismatch logs both values.
            if (!shaDownloadedFile.equals(expectedSha256)) {
               ChatLogger.info(mismatchText(mismatchIndex, mismatchKey) + shaDownloadedFile
                     + mismatchExpectedText(mismatchExpectedIndex & mismatchExpectedMask, mismatchExpectedKey)
                     + expectedSha256 + mismatchEndText(mismatchEndIndex, mismatchEndKey));
               return;
            }

            // The new file is placed next to the host's current file, in its parent directory.
            File parentDir = this.host.getFile().getParentFile();
            File oldFile = bootstrap.getCurrentFile();
            ChatBootstrap2.prepare(this.host, parentDir);
            String newVersion = settings.getVersion();
            // The new name is the host name, a separator, the new version from settings, and a
            // suffix.
            String expectedNewFileName = currentVersion + fileNameSeparatorText(fileNameSeparatorIndex, fileNameSeparatorKey)
                  + newVersion + fileNameSuffixText(fileNameSuffixIndex & fileNameSuffixMask, fileNameSuffixKey);
            // If the running file already carries that name, renaming onto it and then deleting
            // oldFile in the hook would remove the new file, so an alternate separator and suffix
            // are used instead.
            if (oldFile.getName().equals(expectedNewFileName)) {
               expectedNewFileName = currentVersion + altFileNameSeparatorText(altFileNameSeparatorIndex, altFileNameSeparatorKey)
                     + newVersion + altFileNameSuffixText(altFileNameSuffixIndex, altFileNameSuffixKey ^ altFileNameSuffixKeyMask);
            }

            File newFile = new File(parentDir, expectedNewFileName);
            // Lowercasing with Locale.ENGLISH keeps the contains test below independent of the
            // default locale, where rules such as the Turkish dotted and dotless i could change
            // letters.
            String os = System.getProperty(osPropertyText(osPropertyIndex, osPropertyKey ^ osPropertyKeyMask)).toLowerCase(Locale.ENGLISH);
            boolean isLinux = os.contains(osNameText(osNameIndex, osNameKey ^ osNameKeyMask));
            // The hook body runs only when the JVM shuts down. It uses the File objects and
            // isLinux value captured here, so later changes to settings or the enabled flag do not
            // affect it.
            Thread installThread = new Thread(() -> {
               // If the downloaded file is gone by shutdown, the hook does nothing.
               if (downloadedFile.exists()) {
                  // renameTo can fail when the target exists on some platforms, so an existing
                  // file with the new name is deleted first; the delete result is not checked, and
                  // a failed delete shows up as a rename failure below.
                  if (newFile.exists()) {
                     newFile.delete();
                  }

                  // A failed rename throws inside the hook thread, which ends only that thread;
                  // the old file is then left in place.
                  if (!downloadedFile.renameTo(newFile)) {
                     throw new RuntimeException(renameFailedText(renameFailedIndex & renameFailedMask, renameFailedKey) + downloadedFile
                           + renameTargetText(renameTargetIndex, renameTargetKey ^ renameTargetKeyMask) + newFile);
                  } else {
                     // The old file is deleted only after the rename succeeded, so a failed rename
                     // never leaves the host without its current file; the delete result is
                     // ignored.
                     oldFile.delete();
                     // When the lowercased property value contains the OS text, a command is also
                     // started with the old file's absolute path appended to its argument text.
                     if (isLinux) {
                        String oldFileName = oldFile.getAbsolutePath();

                        try {
                           Runtime runtime = Runtime.getRuntime();
                           // The array is sized by commandLength and filled at the two slot
                           // indexes; exec starts the process and the hook does not wait for it to
                           // finish.
                           String[] command = new String[commandLength];
                           command[commandProgramSlot] = commandText(commandIndex, commandKey ^ commandKeyMask);
                           command[commandArgumentSlot] = commandArgumentText(commandArgumentIndex, commandArgumentKey) + oldFileName;
                           runtime.exec(command);
                        } catch (IOException e) {
                           // An IOException from exec is rethrown with the old path attached,
                           // again ending only the hook thread.
                           throw new RuntimeException(commandFailedText(commandFailedIndex, commandFailedKey ^ commandFailedKeyMask) + oldFileName, e);
                        }
                     }
                  }
               }
            }, currentVersion + threadNameText(threadNameIndex & threadNameMask, threadNameKey));
            installThread.setDaemon(daemonFlag != 0);

            try {
               // addShutdownHook throws IllegalStateException once the JVM is already shutting
               // down.
               Runtime.getRuntime().addShutdownHook(installThread);
            } catch (IllegalStateException e) {
               String message = e.getMessage();
               // Only an exception whose message equals this decrypted text is swallowed,
               // returning without the success log; any other IllegalStateException propagates to
               // the caller.
               if (hookErrorText(hookErrorIndex, hookErrorKey ^ hookErrorKeyMask).equals(message)) {
                  return;
               }

               throw e;
            }

            // The success log is written at registration time; the actual rename happens later, at
            // shutdown, and can still fail there.
            String newBuild = bootstrap.getBuild();
            ChatLogger.info(installedText(installedIndex, installedKey ^ installedKeyMask) + this.host.getDisplayName()
                  + installedBuildText(installedBuildIndex & installedBuildMask, installedBuildKey) + newBuild
                  + installedVersionText(installedVersionIndex & installedVersionMask, installedVersionKey) + newVersion
                  + installedDetailText(installedDetailIndex, installedDetailKey ^ installedDetailKeyMask)
                  + settings.getDescription()
                  + installedEndText(installedEndIndex, installedEndKey ^ installedEndKeyMask));
         }
      }
   }

   // Decrypts the string stored at the given index once and caches it
   private static String a(int i, long k) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The call site passes the key already combined with its mask; xor with 0x34 and the fixed
      // mask turns it into the cipher key, so these constants and the key fields in the static
      // block must match.
      long key = k ^ 0x34L ^ 0x34cbf8d517a2ff50L;
      // Only the first request for a slot decrypts; two threads arriving together may both decrypt
      // and both store the result.
      if (decryptedCache[i] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // A fresh cipher and key factory are created for each decryption, so no Cipher
            // instance is shared between threads.
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A failure to obtain either algorithm becomes an unchecked exception with a decoded
            // message.
            throw new RuntimeException(BootstrapMessages.unmask("", (byte) 87, 67));
         }

         // Same most-significant-first byte split as in initStrings.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);

         for (int j = 1; j < 8; j++) {
            keyBytes[j] = (byte) (int) (key << j * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The slot's text is Base64-decoded, decrypted and read as UTF-8; the declared crypto
         // exceptions reach the accessor through the call site.
         decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
      }

      return decryptedCache[i];
   }

   /**
    * Starts one background download unless another is in progress. The optional listener receives
    * a Boolean built from the result field that matches the outcome.
    */
   public void checkUpdate(@Nullable Consumer<Boolean> resultListener) {
      // getAndSet claims the flag atomically, so of two concurrent callers only one sees false and
      // schedules work.
      boolean alreadyRunning = this.running.getAndSet(runningValue != 0);
      if (alreadyRunning) {
         if (resultListener != null) {
            // A busy call does not queue a second run; it only reports busyResult.
            resultListener.accept(busyResult != 0);
         }
      } else {
         // The task runs on the host scheduler with asyncFlag. Each return below stores a running
         // value itself first, because those returns skip the store at the end of the task.
         this.host.getScheduler().run(asyncFlag != 0, () -> {
            try {
               try {
                  // Started before the delete and the download, so the logged elapsed time covers
                  // both.
                  ElapsedTimer timer = new ElapsedTimer();
                  ConfigRegistry registry = ConfigRegistry.create();
                  registry.setConnectTimeout(connectTimeout);
                  registry.setReadTimeout(readTimeout);
                  // The target sits under the data folder in the download sub-folder and is named
                  // after the host plus a suffix.
                  File downloadedFile = new File(
                     this.host.getDataFolder() + File.separator + downloadFolderText(downloadFolderIndex, downloadFolderKey ^ downloadFolderKeyMask),
                     this.host.getName() + downloadFileSuffixText(downloadFileSuffixIndex, downloadFileSuffixKey ^ downloadFileSuffixKeyMask)
                  );
                  // A leftover file that cannot be removed stops the check, so the download never
                  // starts on top of it.
                  if (downloadedFile.exists() && !downloadedFile.delete()) {
                     ChatLogger.warn(deleteFailedText(deleteFailedIndex, deleteFailedKey ^ deleteFailedKeyMask));
                     if (resultListener != null) {
                        resultListener.accept(deleteFailedResult != 0);
                     }
                     this.running.set(deleteFailedRunning != 0);
                     return;
                  }

                  // Downloads from the URL in the bootstrap settings straight into the target
                  // file.
                  DiagnosticReport report = registry.download(this.host.getBootstrap().getSettings().getDownloadUrl(), downloadedFile, downloadOption);
                  // A failed report logs its status and message and ends the task without hashing.
                  if (!report.isSuccess()) {
                     ChatLogger.error(downloadFailedText(downloadFailedIndex, downloadFailedKey ^ downloadFailedKeyMask)
                           + report.getStatus() + downloadFailedMessageText(downloadFailedMessageIndex, downloadFailedMessageKey)
                           + report.getMessage() + downloadFailedEndText(downloadFailedEndIndex, downloadFailedEndKey ^ downloadFailedEndKeyMask));
                     if (resultListener != null) {
                        resultListener.accept(downloadFailedResult != 0);
                     }
                     this.running.set(downloadFailedRunning != 0);
                     return;
                  }

                  long elapsedTime = timer.elapsed();
                  try {
                     // Hashing here only feeds the log and verifies nothing; the checksum
                     // comparison happens in updateOnExit.
                     ChatLogger.info(
                        downloadedText(downloadedIndex, downloadedKey ^ downloadedKeyMask)
                           + elapsedTime
                           + downloadedHashText(downloadedHashIndex & downloadedHashMask, downloadedHashKey)
                           + FileHasher.INSTANCE.hash(downloadedFile)
                           + downloadedEndText(downloadedEndIndex & downloadedEndMask, downloadedEndKey)
                     );
                  } catch (Exception e) {
                     // If hashing throws, the download still counts as a success and the log omits
                     // the hash.
                     ChatLogger.info(downloadedNoHashText(downloadedNoHashIndex & downloadedNoHashMask, downloadedNoHashKey)
                           + elapsedTime + downloadedNoHashEndText(downloadedNoHashEndIndex, downloadedNoHashEndKey ^ downloadedNoHashEndKeyMask));
                  }

                  // An exception thrown by the listener here lands in the handler below, which
                  // logs an error and calls the listener a second time with downloadErrorResult.
                  if (resultListener != null) {
                     resultListener.accept(downloadedResult != 0);
                  }
               } catch (Exception e) {
                  ChatLogger.error(downloadErrorText(downloadErrorIndex, downloadErrorKey ^ downloadErrorKeyMask));
                  ChatLogger.error(downloadErrorVersionText(downloadErrorVersionIndex, downloadErrorVersionKey) + this.host.getName());
                  if (resultListener != null) {
                     resultListener.accept(downloadErrorResult != 0);
                  }
                  this.running.set(downloadErrorRunning != 0);
                  return;
               }
            } catch (Throwable e) {
               this.running.set(abortedRunning != 0);
               throw e;
            }

            // Reached only on the success path.
            this.running.set(downloadedRunning != 0);
         });
      }
   }

   /**
    * Only stores the host; running starts false and enabled starts from enabledDefault.
    */
   public DeferredFileUpdater(ChatSource<?> host) {
      this.host = host;
   }

   /**
    * Casts to an unchecked type parameter so any Throwable, checked or not, leaves without being
    * wrapped; the RuntimeException return type exists only so callers can write throw rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Each accessor links its own call site on first use and returns one decrypted string
   private static String alreadyRunningText(int index, long key) {
      // Slot 0 of LinkageCallSite.sites caches this accessor's call site or its link error; every
      // accessor below follows the same pattern with its own slot.
      LinkageCallSite linked = LinkageCallSite.sites.get(0);
      if (linked == null) {
         try {
            // Linking calls the bootstrap handle with this class's lookup, a name and the type
            // from siteType; keep stores the first result, so racing threads end up with the same
            // call site.
            linked = LinkageCallSite.keep(0, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            // A link failure is stored in place of a site, so every later call rethrows the same
            // error instead of retrying.
            linked = LinkageCallSite.keep(0, null, error);
         }
      }
      try {
         // The (String) cast is part of invokeExact's call type; without it the call would be
         // typed as returning Object and fail with WrongMethodTypeException.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows without wrapping, so checked crypto exceptions from the decryptor reach
         // the caller unchanged.
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 1 caches the handle to a static method of this class, found by the name given here and
    * the type from bootstrapType; each accessor calls this first when it links.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCallSite linked = LinkageCallSite.sites.get(1);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(1,
                  MethodHandles.lookup().findStatic(DeferredFileUpdater.class, "", bootstrapType()),
                  null);
         } catch (ReflectiveOperationException error) {
            // failure turns the reflective exception into the matching LinkageError so it can be
            // stored and rethrown like any other link error.
            linked = LinkageCallSite.keep(1, null, LinkageCallSite.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * The type Lookup, String, MethodType returning Object, which matches the declared signature of
    * bootstrap.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The call type every accessor uses: an int index and a long key in, a String out;
    * LinkageCallSite.site checks the returned target against it.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 2; supplies the sub-folder part of the path updateOnExit checks, and receives an index
    * already masked with &.
    */
   private static String updateFolderText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(2);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(2, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 3; supplies the file-name suffix in updateOnExit, with its key xor'ed by the mask at the
    * call site.
    */
   private static String downloadSuffixText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(3);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(3, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 4; logged when neither enabled nor the settings permit installing.
    */
   private static String updatesDisabledText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(4);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(4, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 5; prefix of the log written with the exception when hashing fails in updateOnExit.
    */
   private static String hashFailedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(5);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(5, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 6; this and slots 7 and 8 frame the actual and expected hashes in the mismatch log.
    */
   private static String mismatchText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(6);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(6, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String mismatchExpectedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(7);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(7, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String mismatchEndText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(8);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(8, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 9; with slot 10 it builds the new file name around the new version.
    */
   private static String fileNameSeparatorText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(9);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(9, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String fileNameSuffixText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(10);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(10, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 11; with slot 12 it builds the alternate name used when the running file already has the
    * first one.
    */
   private static String altFileNameSeparatorText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(11);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(11, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String altFileNameSuffixText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(12);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(12, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 13; the text searched for in the lowercased property value to decide whether the command
    * runs.
    */
   private static String osNameText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(13);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(13, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 14; the key passed to System.getProperty before lowercasing.
    */
   private static String osPropertyText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(14);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(14, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 15; with slot 16 it frames the source and target files in the rename failure message.
    */
   private static String renameFailedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(15);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(15, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String renameTargetText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(16);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(16, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 17; the program entry of the command array, placed at commandProgramSlot.
    */
   private static String commandText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(17);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(17, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 18; the argument prefix to which the old file's absolute path is appended.
    */
   private static String commandArgumentText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(18);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(18, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 19; message prefix when exec throws IOException.
    */
   private static String commandFailedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(19);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(19, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 20; appended to the host name to name the hook thread.
    */
   private static String threadNameText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(20);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(20, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 21; the only IllegalStateException message that updateOnExit swallows.
    */
   private static String hookErrorText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(21);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(21, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 22; this and slots 23 to 26 frame display name, build, version and description in the
    * install log.
    */
   private static String installedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(22);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(22, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String installedBuildText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(23);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(23, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(23, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String installedVersionText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(24);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(24, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(24, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String installedDetailText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(25);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(25, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(25, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String installedEndText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(26);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(26, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(26, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 27; the download sub-folder used by checkUpdate.
    */
   private static String downloadFolderText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(27);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(27, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(27, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 28; the suffix appended to the host name for the download target.
    */
   private static String downloadFileSuffixText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(28);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(28, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(28, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 29; warning logged when a leftover download cannot be deleted.
    */
   private static String deleteFailedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(29);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(29, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(29, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 30; with slots 31 and 32 it frames the report status and message on a failed download.
    */
   private static String downloadFailedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(30);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(30, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(30, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String downloadFailedMessageText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(31);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(31, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(31, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String downloadFailedEndText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(32);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(32, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(32, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 33; with slots 34 and 35 it frames the elapsed time and hash in the success log.
    */
   private static String downloadedText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(33);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(33, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(33, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String downloadedHashText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(34);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(34, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(34, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String downloadedEndText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(35);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(35, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(35, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 36; with slot 37 it frames the elapsed time when the hash cannot be computed.
    */
   private static String downloadedNoHashText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(36);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(36, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(36, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   private static String downloadedNoHashEndText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(37);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(37, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(37, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 38; first of the two error lines logged when the download task throws.
    */
   private static String downloadErrorText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(38);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(38, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(38, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Slot 39; prefix of the second error line, followed by the host name.
    */
   private static String downloadErrorVersionText(int index, long key) {
      LinkageCallSite linked = LinkageCallSite.sites.get(39);
      if (linked == null) {
         try {
            linked = LinkageCallSite.keep(39, LinkageCallSite.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCallSite.keep(39, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCallSite.pass(thrown);
      }
   }

   /**
    * Per-slot holder for a linked value or the LinkageError hit while linking it; slots are
    * written only through keep, which fills only empty slots.
    */
   private static final class LinkageCallSite {
      /**
       * Forty slots: 0 and 2 through 39 hold call sites for the text accessors, and 1 holds the
       * bootstrap handle.
       */
      static final AtomicReferenceArray<LinkageCallSite> sites = new AtomicReferenceArray<>(40);
      final Object value;
      final LinkageError error;

      LinkageCallSite(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCallSite keep(int cell, Object value, LinkageError error) {
         // compareAndSet fills only an empty slot, and the re-read returns whichever holder won,
         // so a thread that lost the race discards its own result.
         sites.compareAndSet(cell, null, new LinkageCallSite(value, error));
         return sites.get(cell);
      }

      /**
       * Rethrows the stored error on every call, which makes a failed link permanent for that
       * slot.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // invokeWithArguments spreads lookup, name and type into the bootstrap handle's three
            // parameters.
            Object made = bootstrap.invokeWithArguments(arguments);
            // A result that is not a CallSite, or whose target type differs from the requested
            // type in arguments[2], is rejected.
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap with at least two parameters whose first is Lookup; its result
            // then goes through an identity handle for the class in arguments[2], which converts
            // it to that type.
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
       * Prefers a LinkageError already set as the cause. Otherwise it picks the error matching the
       * reflective exception, IncompatibleClassChangeError by default, and sets the original
       * cause, or the exception itself, as its cause. Example: a NoSuchMethodException with no
       * cause yields a NoSuchMethodError whose cause is that exception.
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
       * Same unchecked rethrow as the outer rethrow, used by every accessor to let the decryptor's
       * exceptions through unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
