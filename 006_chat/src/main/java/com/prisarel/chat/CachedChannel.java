/*
 * Adapts one PublicChannel to the Legendchat Channel interface so code written against that
 * interface can read and change the channel. Most getters and setters pass straight through to the
 * wrapped channel. Messages go out through nChatAPI, and the player lists come from Bukkit's
 * online players or from ApiHolder's player set. The focus, shortcut and crossworlds flags are
 * fixed by the static initializer, and the color lookups cache their results per instance. Text
 * constants are kept as Base64 ciphertext and decrypted on first use through method-handle call
 * sites, which are linked lazily and stored in a shared atomic array.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.api.nChatAPI;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * The constructor is package-private, so instances are made only inside this package. setFormat
 * does not clear cachedColor or cachedStringColor, so the first color lookup stays in effect for
 * the life of the instance.
 */
public class CachedChannel implements Channel {

    /**
     * The wrapped channel; every delegating getter and setter reads or writes it.
     */
    private final PublicChannel channel;
    /**
     * Filled by getColor, or by getStringColor's fallback when getStringColor runs first.
     */
    private String cachedColor;
    private String cachedStringColor;
    /**
     * Base64 ciphertext for each slot, filled once by initEncryptedStrings.
     */
    private static String[] encryptedStrings;
    /**
     * Plaintext for the same slot index as encryptedStrings; a slot stays null until method a
     * decrypts it.
     */
    private static String[] decryptedStrings;
    private static int encryptedSize;
    private static int encryptedCount;
    private static long decryptKeyLong;
    /**
     * Evaluates to 0 because both shifted operands are 0; getNickname uses it to take the first
     * character of the name.
     */
    private static int nameCharIndex = 0 >>> 62 | 0 << ~62 + 1;
    private static int colorStartIndex = Integer.reverse(0);
    private static int colorScanStep;
    private static int colorScanLimit;
    private static int colorCharFirst;
    private static int colorCharSecond;
    private static int colorCharsetA;
    private static long colorKeyE;
    private static long colorKeyB;
    private static int colorMissIndex;
    private static int colorKeyA;
    private static long colorKeyD;
    private static long colorKeyC;
    private static int colorMarkerA;
    private static long colorSeedB;
    private static int colorMinIndex;
    private static int formatMinLength;
    private static int defaultColorSeed;
    private static long colorSeedD;
    private static int colorScanOffset;
    private static int colorCharOne;
    private static int colorCharTwo;
    private static int colorCharsetSeed;
    private static long colorSeedC;
    private static long colorKeyF;
    private static int colorMissValue;
    private static int colorMaskB;
    private static int colorMaskA;
    private static long colorSeedE;
    private static int shortcutFlag;
    private static int focusFlagB;
    private static int crossworldsFlag;
    private static int labelMaskA;
    private static int labelMaskB;
    private static long labelSeed;
    private static int labelCharCode;
    private static int permissionSeedA;
    private static long permissionSeedB;
    private static int permissionSeedC;
    private static long colorSeedG;
    private static long colorSeedF;
    private static int focusFlagA;
    private static int focusDefaultA;
    private static int channelFlagA;
    private static int focusDefaultB;

static {
   // Each value is computed by bit reversal or rotation. For example,
   // Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0 and gives 1, so colorScanStep,
   // colorKeyA, shortcutFlag, focusFlagA and channelFlagA are all 1, while Integer.reverse(0)
   // gives 0.
   colorScanStep = Integer.reverse(Integer.MIN_VALUE);
   // The pattern x >>> n | x << -n rotates x right by n mod 32. Here 177 mod 32 is 17 and 131072
   // is 2^17, so the right shift gives 1 and the left shift overflows to 0, which makes
   // colorScanLimit 1.
   colorScanLimit = 131072 >>> 177 | 131072 << ~177 + 1;
   colorCharFirst = Integer.reverse(1677721600);
   colorCharSecond = (1308622849 >>> 217 | 1308622849 << -217) & ~0;
   colorCharsetA = (0 >>> 23 | 0 << -23) & ~0;
   colorKeyE = Long.reverse(1315725523271737182L);
   colorKeyB = Long.reverse(-6917529027641081856L);
   // Rotating -1 by any distance gives -1, the value String.indexOf returns when nothing is found.
   colorMissIndex = -1 >>> 36 | -1 << -36;
   colorKeyA = Integer.reverse(Integer.MIN_VALUE);
   colorKeyD = Long.reverse(1315725523271737182L);
   colorKeyC = Long.reverse(-6917529027641081856L);
   colorMarkerA = (16 >>> 35 | 16 << ~35 + 1) & ~0;
   colorSeedB = Long.reverse(-5601803504369344674L);
   // 244 mod 32 is 20, and 2^21 rotated right by 20 gives 2, so colorMinIndex is 2.
   colorMinIndex = 2097152 >>> 244 | 2097152 << -244;
   // 0xD0000000 has bits 31, 30 and 28 set; reversing moves them to bits 0, 1 and 3, so
   // formatMinLength is 11.
   formatMinLength = Integer.reverse(-805306368);
   defaultColorSeed = Integer.reverse(-1073741824);
   colorSeedD = Long.reverse(-5601803504369344674L);
   // 199 mod 32 is 7 and 128 is 2^7, so colorScanOffset is 1.
   colorScanOffset = (128 >>> 199 | 128 << -199) & ~0;
   colorCharOne = Integer.reverse(1677721600);
   colorCharTwo = Integer.reverse(-452984832);
   colorCharsetSeed = Integer.reverse(536870912);
   colorSeedC = Long.reverse(1315725523271737182L);
   colorKeyF = Long.reverse(-6917529027641081856L);
   colorMissValue = -1 >>> 79 | -1 << -79;
   colorMaskB = Integer.reverse(-1610612736);
   colorMaskA = Integer.reverse(-1);
   colorSeedE = Long.reverse(-5601803504369344674L);
   shortcutFlag = Integer.reverse(Integer.MIN_VALUE);
   focusFlagB = Integer.reverse(0);
   // The result is 0, so isCrossworlds returns false.
   crossworldsFlag = (0 >>> 231 | 0 << ~231 + 1) & ~0;
   labelMaskA = 402653184 >>> 90 | 402653184 << ~90 + 1;
   labelMaskB = (-1 >>> 151 | -1 << -151) & ~0;
   labelSeed = Long.reverse(-5601803504369344674L);
   labelCharCode = Integer.reverse(-1107296256);
   permissionSeedA = Integer.reverse(-536870912);
   permissionSeedB = Long.reverse(-5601803504369344674L);
   permissionSeedC = Integer.reverse(268435456);
   colorSeedF = Long.reverse(1315725523271737182L);
   colorSeedG = Long.reverse(-6917529027641081856L);
   focusFlagA = Integer.reverse(Integer.MIN_VALUE);
   focusDefaultA = Integer.reverse(0);
   channelFlagA = Integer.reverse(Integer.MIN_VALUE);
   focusDefaultB = Integer.reverse(0);
   // Both sizes come from reversing 0x90000000, whose bits 31 and 28 become bits 0 and 3, giving 9
   // slots per table.
   encryptedSize = Integer.reverse(-1879048192);
   encryptedCount = Integer.reverse(-1879048192);
   decryptedStrings = new String[encryptedSize];
   encryptedStrings = new String[encryptedCount];
   // This call must come after the two arrays are allocated, because it writes into
   // encryptedStrings.
   initEncryptedStrings();
}

    /**
     * Hands the player and text to nChatAPI's public-message handler for the wrapped channel, with
     * null as the last argument.
     */
    public void sendMessage(Player player, String message) {
        nChatAPI.getApi().handlePublicMessage(player, message, this.channel, null);
    }

    @Override
    public int getDelayPerMessage() {
        // The cast makes the stored delay fit the interface's int return type.
        return (int)this.channel.getDelayMessage();
    }

    public void setShowCostMessage(boolean value) {
        this.channel.setShowMessageCost(value);
    }

    @Override
    public double getMaxDistance() {
        return this.channel.getDistance();
    }

    public void setMessageCost(double messageCost) {
        this.channel.setMessageCost(messageCost);
    }

    /**
     * The alternative text and the flag are ignored; only the two-argument overload runs.
     */
    public void sendMessage(Player player, String message, String alternative, boolean flag) {
        this.sendMessage(player, message);
    }

    public void setMaxDistance(double maxDistance) {
        this.channel.setDistance(maxDistance);
    }

    // Decrypts the table entry at the given index once and caches it; resolved by name from the bootstrap method
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The decryption key comes from the seed argument alone; index only selects the table
        // slot.
        long key = seed ^ 5L ^ 0xe3c958bc6cd7e55bL;
        String name;
        // Only the first call for an index decrypts; later calls return the cached plaintext.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A missing cipher or key factory turns into an unchecked RuntimeException, so the
                // caller does not need to declare it.
                throw new RuntimeException(CipherMessages.unwrap("", (byte)63, 69));
            }
            // The key bytes are laid out big-endian. Byte 0 takes the top 8 bits, and for byte i
            // the key is shifted left by i*8 and the top 8 bits are kept, so byte 1 is the
            // second-highest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // Mode 2 equals Cipher.DECRYPT_MODE; DESKeySpec reads the eight key bytes built above.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 is decoded first, then the bytes are decrypted, and the plaintext is read as
            // UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        name = decryptedStrings[index];
        return name;
    }

    public void setNickname(String command) {
        this.channel.setCommand(command);
    }

    public void setDelayPerMessage(int delayPerMessage) {
        this.channel.setDelayMessage(delayPerMessage);
    }

    @Override
    public boolean showCostMessage() {
        return this.channel.isShowMessageCost();
    }

    /**
     * Has no effect; getColor keeps deriving the color from the format.
     */
    public void setColor(ChatColor chatColor) {
    }

    /**
     * Has no effect; isFocusNeeded keeps returning the fixed flag.
     */
    public void setFocusNeeded(boolean value) {
    }

    @Override
    public String getFormat() {
        return this.channel.getFormat();
    }

    public double getMessageCost() {
        return this.channel.getMessageCost();
    }

    public void setFormat(String format) {
        this.channel.setFormat(format);
    }

    /**
     * focusFlagB is 0, so this returns false.
     */
    public boolean isFocusNeeded() {
        return focusFlagB != 0;
    }

    // Links each string site to the decrypting method through a mutable call site
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        // Looks up the static decrypting method in this class and then adapts it with asType to
        // the exact type the call site asked for.
        try {
            MethodHandle handle = caller.findStatic(CachedChannel.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(BootstrapMessages.unfold("", (byte)47, 70), CachedChannel.class.getClassLoader()));
            handle = handle.asType(type);
            // A MutableCallSite lets the target be replaced later; here it is set once.
            return new MutableCallSite(handle);
        } catch (Exception exception) {
            // The failure message includes the requested name and type, and the original exception
            // is kept as the cause.
            throw new RuntimeException(BootstrapMessages.unmask("", (byte)47, 65) + name + LinkMessages.unmask("", (byte)47, 65) + type.toString(), exception);
        }
    }

    /**
     * Finds the color code that comes just before a marker string in the format. If the marker
     * index is at least 2 and the format has at least 11 characters, the scan walks left from the
     * marker and the nearest valid pair wins. Otherwise a default string is cached. If the scan
     * finds no pair, the field stays null and the next call scans again.
     */
    public String getStringColor() {
        if (this.cachedStringColor == null) {
            String format = this.getFormat();
            int indexOfColor = format.indexOf(stringSite0(colorMarkerA, colorSeedB));
            if (indexOfColor >= colorMinIndex && format.length() >= formatMinLength) {
                // Starting at marker index minus 1 keeps i + 1 at or below the marker index. For a
                // marker at 5, the pairs checked are (4,5), (3,4) and so on down to (0,1).
                for (int i = indexOfColor - colorScanOffset; i >= 0; --i) {
                    char first;
                    char second;
                    // Skips unless the first character is one of the two color characters and the
                    // next character is found in the decrypted allowed-character string.
                    if ((first = format.charAt(i)) != colorCharOne && first != colorCharTwo || stringSite1(colorCharsetSeed, colorSeedC ^ colorKeyF).indexOf(second = format.charAt(i + 1)) == colorMissValue) continue;
                    this.cachedStringColor = Character.toString(first) + second;
                    break;
                }
            } else {
                this.cachedStringColor = stringSite2(defaultColorSeed, colorSeedD);
            }
            // Also fills cachedColor with a default when it is unset. A later getColor then
            // returns that default without scanning the format.
            if (this.cachedColor == null) {
                this.cachedColor = stringSite3(colorMaskB & colorMaskA, colorSeedE);
            }
        }
        return this.cachedStringColor;
    }

    /**
     * Keeps each online player who holds either of two permissions, each built by appending a
     * decrypted suffix to the channel's permission. The permission is read again for each player;
     * a null permission becomes "null" plus the suffix in the concatenation.
     */
    public List<Player> getPlayersWhoCanSeeChannel() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> {
            String permission;
            if (player.hasPermission((permission = this.channel.getPermission()) + stringSite4(permissionSeedA, permissionSeedB)) || player.hasPermission(permission + stringSite5(permissionSeedC, colorSeedF ^ colorSeedG))) {
                // focusFlagA is 1, so players with a matching permission are kept; focusDefaultA
                // is 0, so the others are dropped.
                return (focusFlagA & 1) != 0;
            }
            return (focusDefaultA & 1) != 0;
        }).collect(Collectors.toList());
    }

    @Override
    public String getName() {
        return this.channel.getName();
    }

    /**
     * shortcutFlag is 1, so this returns true.
     */
    public boolean isShortcutAllowed() {
        return shortcutFlag != 0;
    }

    /**
     * Has no effect; isCrossworlds keeps returning the fixed flag.
     */
    public void setCrossworlds(boolean value) {
    }

    /**
     * Has no effect; isShortcutAllowed keeps returning the fixed flag.
     */
    public void setShortcutAllowed(boolean value) {
    }

    /**
     * Cost per message and message cost are the same stored value under two names.
     */
    @Override
    public double getCostPerMessage() {
        return this.getMessageCost();
    }

    public void setCostPerMessage(double costPerMessage) {
        this.setMessageCost(costPerMessage);
    }

    public boolean isCrossworlds() {
        return crossworldsFlag != 0;
    }

    @Override
    public String toString() {
        // Builds a decrypted label, then the wrapped channel's own toString, then the single
        // character whose code is labelCharCode.
        return stringSite6(labelMaskA & labelMaskB, labelSeed) + this.channel + (char)labelCharCode;
    }

    /**
     * Keeps players whose focused channel has the same name as this one. The match is by name, not
     * by object identity. Each match is then converted to a Bukkit Player through provide().
     */
    public List<Player> getPlayersFocusedInChannel() {
        return ApiHolder.getApi().getPlayers().stream().filter(proxiedPlayer -> {
            // requireInstance is called for every player before the focus check, so any failure it
            // raises stops the whole stream.
            PublicChannel publicChannel = MoneyCharge.requireInstance(proxiedPlayer).getSettings().getFocusedChannel();
            if (publicChannel != null && publicChannel.getName().equals(this.channel.getName())) {
                // channelFlagA is 1 and focusDefaultB is 0, so only players with a match are kept;
                // players with no focused channel are dropped.
                return (channelFlagA & 1) != 0;
            }
            return (focusDefaultB & 1) != 0;
        }).map(proxiedPlayer -> (Player) proxiedPlayer.provide()).collect(Collectors.toList());
    }

    /**
     * Returns the command when it is set, otherwise the name's first character. An empty name
     * makes charAt throw StringIndexOutOfBoundsException.
     */
    public String getNickname() {
        String command = this.channel.getCommand();
        if (command != null) {
            return command;
        }
        return Character.toString(this.channel.getName().charAt(nameCharIndex));
    }

    /**
     * Sends text with no player sender through nChatAPI's virtual-message handler.
     */
    public void sendMessage(String message) {
        nChatAPI.getApi().handleVirtualMessage(message, this.channel, null);
    }

    CachedChannel(PublicChannel channel) {
        this.channel = channel;
    }

    // Fills the encrypted string table
    private static void initEncryptedStrings() {
        try {
            // The key is derived the same way as in method a, but from a fixed long instead of a
            // caller's seed.
            decryptKeyLong = 8861783542626402888L;
            long key = decryptKeyLong ^ 0xe3c958bc6cd7e55bL;
            Cipher cipher;
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With iteration set to 1, the loop body runs once with i equal to 0, which fills
            // slots 0 through 8 of the table.
            int iteration = 1;
            for (int i = 0; i < iteration; ++i) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = StringVault.unpack("", (byte)32, 68);
                        encryptedStrings[1] = LinkMessages.unshift("", (byte)32, 67);
                        encryptedStrings[2] = StringStore.unfold("", (byte)32, 70);
                        encryptedStrings[3] = StringTableHelper6.unpack("", (byte)32, 68);
                        encryptedStrings[4] = StringPool.unfold("", (byte)32, 70);
                        encryptedStrings[5] = StringBank.unshift("", (byte)32, 67);
                        encryptedStrings[6] = StringArchive.unwrap("", (byte)32, 69);
                        encryptedStrings[7] = BootstrapMessages.unmask("", (byte)32, 65);
                        encryptedStrings[8] = StringLedger.unwrap("", (byte)32, 69);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringRegistry.unpack("", (byte)32, 68);
                        encryptedStrings[1] = StringArchive.unmask("", (byte)32, 65);
                        encryptedStrings[2] = StringCatalog.unshift("", (byte)32, 67);
                        encryptedStrings[3] = StringLedger.unpack("", (byte)32, 68);
                        encryptedStrings[4] = LinkMessages.unshift("", (byte)32, 67);
                        encryptedStrings[5] = StringDepot.unscramble("", (byte)32, 66);
                        encryptedStrings[6] = LinkMessages.unshift("", (byte)32, 67);
                        encryptedStrings[7] = StringReserve.unscramble("", (byte)32, 66);
                        encryptedStrings[8] = LinkMessages.unshift("", (byte)32, 67);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringIndex.unpack("", (byte)32, 68);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringRecord.unmask("", (byte)32, 65);
                    }
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets checked crypto exceptions leave the static initializer unchanged; the
            // JVM then wraps non-Error throwables in ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    /**
     * Finds the first color character in the format. Only the first one found is tested: if the
     * character after it is not allowed, the loop still stops and the default is used.
     */
    public String getColor() {
        if (this.cachedColor == null) {
            char[] formatChars = this.getFormat().toCharArray();
            // The loop runs while i is less than length minus 1, so for a 10-character format i
            // runs from 0 to 8 and reading i + 1 stays in bounds.
            for (int i = colorStartIndex; i < formatChars.length - colorScanStep; ++i) {
                char first;
                char second;
                if (!((first = formatChars[i]) == colorCharFirst || first == colorCharSecond)) continue;
                second = formatChars[i + colorScanLimit];
                if (stringSite7(colorCharsetA, colorKeyE ^ colorKeyB).indexOf(second) != colorMissIndex) {
                    this.cachedColor = Character.toString(first) + second;
                }
                break;
            }
            if (this.cachedColor == null) {
                this.cachedColor = stringSite8(colorKeyA, colorKeyD ^ colorKeyC);
            }
        }
        return this.cachedColor;
    }

    /**
     * This generic sneaky throw is declared to return RuntimeException so callers can write throw
     * rethrow(...) and the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The first call links cell 0 through bindSite using the shared bootstrap handle. A
     * LinkageError is stored in the cell, so every later call throws that same error.
     */
    private static String stringSite0(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String shape. The String cast together with
            // the int and long arguments provides it, and bindSite has already checked the target
            // type.
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            // Rethrows whatever the target or the cached error throws, without wrapping it.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle and is shared by every string site. Reflective failures
     * are turned into LinkageErrors through failure before they are stored.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                cached = CallSiteCache.keep(1, lookup.findStatic(CachedChannel.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
            }
            catch (LinkageError exception) {
                cached = CallSiteCache.keep(1, null, exception);
            }
        }
        return (MethodHandle)cached.get();
    }

    /**
     * Matches bootstrapCallSite's parameters (Lookup, String, MethodType) and its Object return
     * type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] accessClass = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType type = MethodType.methodType(Object.class, accessClass);
        return type;
    }

    /**
     * Matches method a's (int,long)String signature and the type each string site passes to
     * invokeExact.
     */
    private static MethodType stringSiteType() {
        Class<?>[] params = new Class[]{Integer.TYPE, Long.TYPE};
        MethodType type = MethodType.methodType(String.class, params);
        return type;
    }

    /**
     * Cell 2; getStringColor uses its result as the set of characters allowed after a color
     * character.
     */
    private static String stringSite1(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 3; gives getStringColor's default when the marker is missing or too early, or the
     * format is too short.
     */
    private static String stringSite2(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 4; gives the default cachedColor that getStringColor stores.
     */
    private static String stringSite3(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 5; gives the first permission suffix checked in getPlayersWhoCanSeeChannel.
     */
    private static String stringSite4(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 6; gives the second permission suffix, tried when the first is not held.
     */
    private static String stringSite5(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 7; gives the label that begins toString's result.
     */
    private static String stringSite6(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 8; gives getColor the set of characters allowed after a color character.
     */
    private static String stringSite7(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 9; gives getColor's default when no valid pair is found.
     */
    private static String stringSite8(int index, long seed) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cached = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Holds a linked call site or handle, or the error that linking raised
    private static final class CallSiteCache {
        /**
         * Holds a CallSite for the string cells and a MethodHandle for cell 1.
         */
        final Object value;
        final LinkageError error;
        /**
         * Ten cells: 0 and 2 to 9 for the string sites, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(10);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only into an empty cell, and the cell is read back
         * afterward. Threads that race therefore all use the first stored entry, even if their own
         * attempt produced something different.
         */
        static CallSiteCache keep(int index, Object bound, LinkageError raw) {
            cells.compareAndSet(index, null, new CallSiteCache(bound, raw));
            return cells.get(index);
        }

        /**
         * A stored error is thrown on every call, not only the first.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type). The result must be a CallSite whose
         * target type equals caller[2]. Errors pass through unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object bindSite(MethodHandle bootstrap, Object ... caller) {
            try {
                Object callSite = bootstrap.invokeWithArguments(caller);
                if (callSite instanceof CallSite) {
                    if (((CallSite)callSite).getTarget().type().equals(caller[2])) {
                        return callSite;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is Lookup and that has at least two
         * parameters. Its result is passed through an identity handle for the class in caller[2],
         * so a value of the wrong type fails the conversion and ends up inside a
         * BootstrapMethodError.
         */
        static Object bindConstant(MethodHandle bootstrap, Object ... caller) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle invoker = MethodHandles.identity((Class<?>)caller[2]);
                return invoker.invoke(bootstrap.invokeWithArguments(caller));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise the checks below override the
         * IncompatibleClassChangeError default for access, method and field failures.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError error;
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's cause, or the exception itself when it has
            // no cause.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same sneaky throw as rethrow, used by the string sites so they can fail without
         * declaring Throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
