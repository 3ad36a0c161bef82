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

import lombok.Generated;
import lombok.Getter;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class RefreshTask implements WordSource {

    private static int placeholderDefaultCode = Integer.reverse(-1);

    @Getter private final PlaceholderReplacer placeholderProvider;
    @Getter private Chat chatProvider;
    @Getter private Economy economy;
    @Getter private Permission permission;
    @Getter private boolean fallbackMode;

    @Override
    public String[] getWords() {
        String[] words = new String[wordCount];
        words[firstWordSlot] = stringSite3(firstWordIndex, firstWordKey ^ firstWordKeyMask);
        words[secondWordSlot] = stringSite4(secondWordIndex, secondWordKey ^ secondWordKeyMask);
        words[thirdWordSlot] = stringSite5(thirdWordIndex, thirdWordKey ^ thirdWordKeyMask);
        words[fourthWordSlot] = stringSite6(fourthWordIndex, fourthWordKey ^ fourthWordKeyMask);
        words[fifthWordSlot] = stringSite7(fifthWordIndex, fifthWordKey ^ fifthWordKeyMask);
        words[sixthWordSlot] = stringSite8(sixthWordIndex, sixthWordKey);
        words[seventhWordSlot] = stringSite9(seventhWordIndex, seventhWordKey ^ seventhWordKeyMask);
        return words;
    }
    @Override
    public String getName() {
        return stringSite2(nameIndex, nameKey);
    }

    private boolean hookChat() {
        RegisteredServiceProvider<Chat> registeredServiceProvider = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
        if (registeredServiceProvider != null) {
            chatProvider = registeredServiceProvider.getProvider();
        }
        return chatProvider != null ? (chatFoundResult & 1) != 0 : (chatMissingResult & 1) != 0;
    }

    private boolean hookEconomy() {
        RegisteredServiceProvider<Economy> registeredServiceProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (registeredServiceProvider != null) {
            economy = registeredServiceProvider.getProvider();
        }
        return economy != null ? (economyFoundResult & 1) != 0 : (economyMissingResult & 1) != 0;
    }

    private boolean hookPermissions() {
        RegisteredServiceProvider<Permission> registeredServiceProvider = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        if (registeredServiceProvider != null) {
            permission = registeredServiceProvider.getProvider();
        }
        return permission != null ? (permissionFoundResult & 1) != 0 : (permissionMissingResult & 1) != 0;
    }

    public void logHookStatus() {
        if (hookChat()) {
            CacheLogger.logInfo(stringSite10(chatHookedIndex, chatHookedKey) + chatProvider.getName(), new Object[chatHookedArgCount]);
        }
        if (hookEconomy()) {
            CacheLogger.logInfo(stringSite11(economyHookedIndex & economyHookedIndexMask, economyHookedKey) + economy.getName(), new Object[economyHookedArgCount]);
        }
        if (hookPermissions()) {
            CacheLogger.logInfo(stringSite12(permissionHookedIndex & permissionHookedIndexMask, permissionHookedKey) + permission.getName(), new Object[permissionHookedArgCount]);
        }
    }

    public double getBalance(OfflinePlayer player) {
        if (fallbackMode) {
            return economy.getBalance(player.getName());
        } else {
            try {
                return economy.getBalance(player);
            } catch (NoSuchMethodError e) {
                fallbackMode = balanceFallbackFlag != 0;
                CacheLogger.log(stringSite1(balanceWarningIndex, balanceWarningKey ^ balanceWarningKeyMask), new Object[balanceWarningArgCount]);
                return getBalance(player);
            }
        }
    }

    public EconomyResponse withdraw(OfflinePlayer player, double cost) {
        if (fallbackMode) {
            return economy.withdrawPlayer(player.getName(), cost);
        } else {
            try {
                return economy.withdrawPlayer(player, cost);
            } catch (NoSuchMethodError e) {
                fallbackMode = withdrawFallbackFlag != 0;
                CacheLogger.log(stringSite13(withdrawWarningIndex & withdrawWarningIndexMask, withdrawWarningKey), new Object[withdrawWarningArgCount]);
                return withdraw(player, cost);
            }
        }
    }

    private String replacePlaceholders(Player player, String s) {
        return placeholderProvider.replacePlaceholders(player, s);
    }

    @Override
    public String formatMessage(Player player, String keyword) {
        if (economy != null) {
            int choice = placeholderDefaultCode;
            switch (keyword.hashCode()) {
                case -339185956:
                    if (keyword.equals(stringSite14(stringKeyBase, economyFirstKey ^ economyFirstKeyMask))) {
                        choice = economyFirstCase;
                    }
                    break;
                case 104079552:
                    if (keyword.equals(stringSite15(economySecondIndex, economySecondKey ^ economySecondKeyMask))) {
                        choice = economySecondCase;
                    }
                    break;
            }
            switch (choice) {
                case 0:
                case 1:
                    return economy.format(getBalance(player));
            }
        }
        if (permission != null) {
            int choice = permissionDefaultCase;
            switch (keyword.hashCode()) {
                case 98629247:
                    if (keyword.equals(stringSite16(permissionFirstIndex, permissionFirstKey))) {
                        choice = permissionFirstCase;
                    }
                    break;
                case 1587318225:
                    if (chatProvider != null && keyword.equals(stringSite17(permissionSecondIndex & permissionSecondIndexMask, permissionSecondKey))) {
                        choice = permissionSecondCase;
                    }
                    break;
                case 1676006032:
                    if (chatProvider != null && keyword.equals(stringSite18(permissionThirdIndex, permissionThirdKey ^ permissionThirdKeyMask))) {
                        choice = permissionThirdCase;
                    }
                    break;
            }
            switch (choice) {
                case 0:
                    return replacePlaceholders(player, permission.getPrimaryGroup(player));
                case 1:
                    return TextUtils.stripAllSpaces(TextUtils.decodeAndTranslate(replacePlaceholders(player, chatProvider.getGroupPrefix(player.getWorld().getName(), permission.getPrimaryGroup(player)))));
                case 2:
                    return TextUtils.stripAllSpaces(TextUtils.decodeAndTranslate(replacePlaceholders(player, chatProvider.getGroupSuffix(player.getWorld().getName(), permission.getPrimaryGroup(player)))));
            }
        }
        if (chatProvider != null) {
            int choice = chatDefaultCase;
            switch (keyword.hashCode()) {
                case -980110702:
                    if (keyword.equals(stringSite19(chatFirstIndex, chatFirstKey))) {
                        choice = chatFirstCase;
                    }
                    break;
                case -891422895:
                    if (keyword.equals(stringSite20(chatSecondIndex, chatSecondKey))) {
                        choice = chatSecondCase;
                    }
                    break;
            }
            switch (choice) {
                case 0:
                    return TextUtils.stripAllSpaces(TextUtils.decodeAndTranslate(replacePlaceholders(player, chatProvider.getPlayerPrefix(player))));
                case 1:
                    return TextUtils.stripAllSpaces(TextUtils.decodeAndTranslate(replacePlaceholders(player, chatProvider.getPlayerSuffix(player))));
            }
        }
        return null;
    }

    @Generated
    public RefreshTask(PlaceholderReplacer placeholderReplacer) {
        this.placeholderProvider = placeholderReplacer;
    }

    // Opaque constants passed to the encrypted string call sites.
    private static long stringCipherSeed;

    private static int stringKeyBase;
    private static long economyFirstKey;
    private static long economyFirstKeyMask;
    private static int economyFirstCase;
    private static int economySecondIndex;
    private static long economySecondKey;
    private static long economySecondKeyMask;
    private static int economySecondCase;
    private static int permissionDefaultCase;
    private static int permissionFirstIndex;
    private static long permissionFirstKey;
    private static int permissionFirstCase;
    private static int permissionSecondIndex;
    private static int permissionSecondIndexMask;
    private static long permissionSecondKey;
    private static int permissionSecondCase;
    private static int permissionThirdIndex;
    private static long permissionThirdKey;
    private static long permissionThirdKeyMask;
    private static int permissionThirdCase;
    private static int chatDefaultCase;
    private static int chatFirstIndex;
    private static long chatFirstKey;
    private static int chatFirstCase;
    private static int chatSecondIndex;
    private static long chatSecondKey;
    private static int chatSecondCase;
    private static int balanceFallbackFlag;
    private static int balanceWarningIndex;
    private static long balanceWarningKey;
    private static long balanceWarningKeyMask;
    private static int balanceWarningArgCount;
    private static int withdrawFallbackFlag;
    private static int withdrawWarningIndex;
    private static int withdrawWarningIndexMask;
    private static long withdrawWarningKey;
    private static int withdrawWarningArgCount;
    private static int chatHookedIndex;
    private static long chatHookedKey;
    private static int chatHookedArgCount;
    private static int economyHookedIndex;
    private static int economyHookedIndexMask;
    private static long economyHookedKey;
    private static int economyHookedArgCount;
    private static int permissionHookedIndex;
    private static int permissionHookedIndexMask;
    private static long permissionHookedKey;
    private static int permissionHookedArgCount;
    private static int chatFoundResult;
    private static int chatMissingResult;
    private static int economyFoundResult;
    private static int economyMissingResult;
    private static int permissionFoundResult;
    private static int permissionMissingResult;
    private static int wordCount;
    private static int firstWordSlot;
    private static int firstWordIndex;
    private static long firstWordKey;
    private static long firstWordKeyMask;
    private static int secondWordSlot;
    private static int secondWordIndex;
    private static long secondWordKey;
    private static long secondWordKeyMask;
    private static int thirdWordSlot;
    private static int thirdWordIndex;
    private static long thirdWordKey;
    private static long thirdWordKeyMask;
    private static int fourthWordSlot;
    private static int fourthWordIndex;
    private static long fourthWordKey;
    private static long fourthWordKeyMask;
    private static int fifthWordSlot;
    private static int fifthWordIndex;
    private static long fifthWordKey;
    private static long fifthWordKeyMask;
    private static int sixthWordSlot;
    private static int sixthWordIndex;
    private static long sixthWordKey;
    private static int seventhWordSlot;
    private static int seventhWordIndex;
    private static long seventhWordKey;
    private static long seventhWordKeyMask;
    private static int nameIndex;
    private static long nameKey;
    private static int decryptedStringCount;
    private static int encryptedStringCount;
    private static int hookKeyIndex;
    private static long hookKeySeed;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    private static void decryptStrings() {
        try {
            stringCipherSeed = -7570708879147513187L;
            long keyPart = stringCipherSeed ^ 0x50762115f81ed63eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyPart >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyPart << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = StringDecoderE.deobfuscate("", (byte) 78, 69);
                        encryptedStrings[1] = DescriptorDecoder.decode("", (byte) 78, 65);
                        encryptedStrings[2] = StringDecoder5.deobfuscate("", (byte) 78, 69);
                        encryptedStrings[3] = MessageFormatter.decode("", (byte) 78, 65);
                        encryptedStrings[4] = StringDecoderThree.unscramble("", (byte) 78, 68);
                        encryptedStrings[5] = StringDecoderO.unmask("", (byte) 78, 70);
                        encryptedStrings[6] = StringDecoderC.decipher("", (byte) 78, 67);
                        encryptedStrings[7] = DescriptorDecoder.decipher("", (byte) 78, 67);
                        encryptedStrings[8] = StringDecoder9.unmask("", (byte) 78, 70);
                        encryptedStrings[9] = DescriptorCodec.decrypt("", (byte) 78, 66);
                        encryptedStrings[10] = StringDecoder5.decrypt("", (byte) 78, 66);
                        encryptedStrings[11] = StringDecoder1.unscramble("", (byte) 78, 68);
                        encryptedStrings[12] = StringDecoder18.unscramble("", (byte) 78, 68);
                        encryptedStrings[13] = MessageCodec.decode("", (byte) 78, 65);
                        encryptedStrings[14] = StringDecoderE.unmask("", (byte) 78, 70);
                        encryptedStrings[15] = StringDecoder18.unscramble("", (byte) 78, 68);
                        encryptedStrings[16] = StringDecoder12.unmask("", (byte) 78, 70);
                        encryptedStrings[17] = DescriptorCodec.deobfuscate("", (byte) 78, 69);
                        encryptedStrings[18] = StringDecoderO.unscramble("", (byte) 78, 68);
                        encryptedStrings[19] = StringDecoder18.unmask("", (byte) 78, 70);
                        encryptedStrings[20] = StringDecoderM.unscramble("", (byte) 78, 68);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = MessageFormatter.decode("", (byte) 78, 65);
                        encryptedStrings[1] = StringDecoder2.decipher("", (byte) 78, 67);
                        encryptedStrings[2] = MessageStringDecrypter.decipher("", (byte) 78, 67);
                        encryptedStrings[3] = StringDecoder12.decrypt("", (byte) 78, 66);
                        encryptedStrings[4] = ErrorCodec.decrypt("", (byte) 78, 66);
                        encryptedStrings[5] = LabelCodec.decrypt("", (byte) 78, 66);
                        encryptedStrings[6] = StringDecoder8.decrypt("", (byte) 78, 66);
                        encryptedStrings[7] = StringDecoder4.unscramble("", (byte) 78, 68);
                        encryptedStrings[8] = StringDecoder4.decipher("", (byte) 78, 67);
                        encryptedStrings[9] = StringDecoder15.decipher("", (byte) 78, 67);
                        encryptedStrings[10] = StringDecoder13.decipher("", (byte) 78, 67);
                        encryptedStrings[11] = StringDecoderE.decode("", (byte) 78, 65);
                        encryptedStrings[12] = StringDecoderF.unmask("", (byte) 78, 70);
                        encryptedStrings[13] = StringDecoder17.decode("", (byte) 78, 65);
                        encryptedStrings[14] = MessageFormatter.decrypt("", (byte) 78, 66);
                        encryptedStrings[15] = StringDecoderF.unmask("", (byte) 78, 70);
                        encryptedStrings[16] = PhraseCodec.unscramble("", (byte) 78, 68);
                        encryptedStrings[17] = MessageFormatter.unmask("", (byte) 78, 70);
                        encryptedStrings[18] = StringDecoderD.unmask("", (byte) 78, 70);
                        encryptedStrings[19] = DescriptorCodec.decipher("", (byte) 78, 67);
                        encryptedStrings[20] = PhraseCodec.decipher("", (byte) 78, 67);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = ByteStringDecoder.decode("", (byte) 78, 65);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderThree.decipher("", (byte) 78, 67);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    static {
        stringKeyBase = Integer.reverse(0);
        economyFirstKey = Long.reverse(-5092971930658605207L);
        economyFirstKeyMask = Long.reverse(-6485183463413514240L);
        economyFirstCase = Integer.reverse(0);
        economySecondIndex = 512 >>> 73 | 512 << -73;
        economySecondKey = Long.reverse(-5092971930658605207L);
        economySecondKeyMask = Long.reverse(-6485183463413514240L);
        economySecondCase = 131072 >>> 145 | 131072 << ~145 + 1;
        permissionDefaultCase = (-1 >>> 88 | -1 << -88) & ~0;
        permissionFirstIndex = Integer.reverse(1073741824);
        permissionFirstKey = Long.reverse(2256902661210044265L);
        permissionFirstCase = Integer.reverse(0);
        permissionSecondIndex = Integer.reverse(-1073741824);
        permissionSecondIndexMask = -1 >>> 139 | -1 << -139;
        permissionSecondKey = Long.reverse(2256902661210044265L);
        permissionSecondCase = (16777216 >>> 56 | 16777216 << ~56 + 1) & ~0;
        permissionThirdIndex = Integer.reverse(536870912);
        permissionThirdKey = Long.reverse(-5092971930658605207L);
        permissionThirdKeyMask = Long.reverse(-6485183463413514240L);
        permissionThirdCase = Integer.reverse(1073741824);
        chatDefaultCase = -1 >>> 69 | -1 << ~69 + 1;
        chatFirstIndex = Integer.reverse(-1610612736);
        chatFirstKey = Long.reverse(2256902661210044265L);
        chatFirstCase = Integer.reverse(0);
        chatSecondIndex = Integer.reverse(1610612736);
        chatSecondKey = Long.reverse(2256902661210044265L);
        chatSecondCase = 64 >>> 134 | 64 << -134;
        balanceFallbackFlag = (32 >>> 5 | 32 << -5) & ~0;
        balanceWarningIndex = -2147483645 >>> 159 | -2147483645 << -159;
        balanceWarningKey = Long.reverse(-5092971930658605207L);
        balanceWarningKeyMask = Long.reverse(-6485183463413514240L);
        balanceWarningArgCount = Integer.reverse(0);
        withdrawFallbackFlag = (67108864 >>> 26 | 67108864 << ~26 + 1) & ~0;
        withdrawWarningIndex = Integer.reverse(268435456);
        withdrawWarningIndexMask = -1 >>> 80 | -1 << ~80 + 1;
        withdrawWarningKey = Long.reverse(2256902661210044265L);
        withdrawWarningArgCount = Integer.reverse(0);
        chatHookedIndex = 301989888 >>> 249 | 301989888 << -249;
        chatHookedKey = Long.reverse(2256902661210044265L);
        chatHookedArgCount = (0 >>> 11 | 0 << -11) & ~0;
        economyHookedIndex = Integer.reverse(1342177280);
        economyHookedIndexMask = (-1 >>> 107 | -1 << -107) & ~0;
        economyHookedKey = Long.reverse(2256902661210044265L);
        economyHookedArgCount = 0 >>> 184 | 0 << -184;
        permissionHookedIndex = (11264 >>> 138 | 11264 << -138) & ~0;
        permissionHookedIndexMask = Integer.reverse(-1);
        permissionHookedKey = Long.reverse(2256902661210044265L);
        permissionHookedArgCount = 0 >>> 40 | 0 << ~40 + 1;
        chatFoundResult = (16 >>> 196 | 16 << -196) & ~0;
        chatMissingResult = 0 >>> 118 | 0 << ~118 + 1;
        economyFoundResult = (16384 >>> 14 | 16384 << -14) & ~0;
        economyMissingResult = 0 >>> 194 | 0 << -194;
        permissionFoundResult = (16 >>> 68 | 16 << -68) & ~0;
        permissionMissingResult = Integer.reverse(0);
        wordCount = (229376 >>> 239 | 229376 << ~239 + 1) & ~0;
        firstWordSlot = 0 >>> 8 | 0 << ~8 + 1;
        firstWordIndex = 786432 >>> 112 | 786432 << ~112 + 1;
        firstWordKey = Long.reverse(-5092971930658605207L);
        firstWordKeyMask = Long.reverse(-6485183463413514240L);
        secondWordSlot = 4 >>> 194 | 4 << ~194 + 1;
        secondWordIndex = 52 >>> 194 | 52 << ~194 + 1;
        secondWordKey = Long.reverse(-5092971930658605207L);
        secondWordKeyMask = Long.reverse(-6485183463413514240L);
        thirdWordSlot = (67108864 >>> 121 | 67108864 << ~121 + 1) & ~0;
        thirdWordIndex = 57344 >>> 76 | 57344 << -76;
        thirdWordKey = Long.reverse(-5092971930658605207L);
        thirdWordKeyMask = Long.reverse(-6485183463413514240L);
        fourthWordSlot = (1572864 >>> 19 | 1572864 << -19) & ~0;
        fourthWordIndex = 15 >>> 32 | 15 << ~32 + 1;
        fourthWordKey = Long.reverse(-5092971930658605207L);
        fourthWordKeyMask = Long.reverse(-6485183463413514240L);
        fifthWordSlot = (33554432 >>> 23 | 33554432 << ~23 + 1) & ~0;
        fifthWordIndex = 32 >>> 193 | 32 << -193;
        fifthWordKey = Long.reverse(-5092971930658605207L);
        fifthWordKeyMask = Long.reverse(-6485183463413514240L);
        sixthWordSlot = Integer.reverse(-1610612736);
        sixthWordIndex = Integer.reverse(-2013265920);
        sixthWordKey = Long.reverse(2256902661210044265L);
        seventhWordSlot = (393216 >>> 208 | 393216 << ~208 + 1) & ~0;
        seventhWordIndex = Integer.reverse(1207959552);
        seventhWordKey = Long.reverse(-5092971930658605207L);
        seventhWordKeyMask = Long.reverse(-6485183463413514240L);
        nameIndex = Integer.reverse(-939524096);
        nameKey = Long.reverse(2256902661210044265L);
        decryptedStringCount = (2752512 >>> 49 | 2752512 << ~49 + 1) & ~0;
        encryptedStringCount = (10752 >>> 169 | 10752 << -169) & ~0;
        hookKeyIndex = Integer.reverse(671088640);
        hookKeySeed = Long.reverse(2256902661210044265L);
        decryptedStrings = new String[decryptedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        decryptStrings();
    }
    private static final String hookKey = stringSite0(hookKeyIndex, hookKeySeed);

    // Bootstrap for the string call sites; resolved reflectively by its signature.
    private static Object c(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(RefreshTask.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder2.decode("", (byte) 93, 65),
                            RefreshTask.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(PhraseCodec.decode("", (byte) 93, 65) + s
                    + DescriptorDecoder.decrypt("", (byte) 93, 66)
                    + type.toString(), e);
        }
    }

    // Decrypts and caches one string; looked up by name from the bootstrap above.
    private static String a(int i, long l)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {
        long keyPart = l ^ 0x65L ^ 0x50762115f81ed63eL;

        if (decryptedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(
                        new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(
                        new String(new byte[] {},
                                StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderF.decode("", (byte) 90, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyPart >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (keyPart << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[] {0, 0, 0, 0,
                            0, 0, 0, 0}));
            decryptedStrings[i] =
                    new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])),
                            StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String stringSite0(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(0);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(0, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(0, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCache cache = LinkageCache.cells.get(1);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(1, MethodHandles.lookup().findStatic(RefreshTask.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                cache = LinkageCache.keep(1, null, LinkageCache.failure(failure));
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(1, null, failure);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String stringSite1(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(2);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(2, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite2(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(3);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite3(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(4);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(4, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(4, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite4(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(5);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(5, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite5(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(6);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(6, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite6(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(7);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(7, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite7(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(8);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(8, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(8, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite8(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(9);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(9, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(9, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite9(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(10);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(10, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(10, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite10(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(11);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(11, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(11, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite11(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(12);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(12, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(12, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite12(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(13);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(13, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(13, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite13(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(14);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(14, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(14, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite14(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(15);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(15, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(15, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite15(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(16);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(16, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(16, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite16(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(17);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(17, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(17, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite17(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(18);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(18, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(18, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite18(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(19);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(19, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(19, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite19(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(20);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(20, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(20, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static String stringSite20(int site, long key) {
        LinkageCache cache = LinkageCache.cells.get(21);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(21, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError failure) {
                cache = LinkageCache.keep(21, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, key);
        }
        catch (Throwable failure) {
            throw LinkageCache.pass(failure);
        }
    }

    private static final class LinkageCache {
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<LinkageCache>(22);
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCache keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new LinkageCache(value, error));
            return cells.get(site);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error failure) {
                throw failure;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error failure) {
                throw failure;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
