package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class IntegrationManagement
{
    static
    {
        initIntConstants();
        loadEncodedParts();
        initPluginNames();
    }
    
    /**
     * The encoded parts read from the source file name.
     */
    static String[] encodedParts;
    
    /**
     * The translator registered when the third supported plugin is installed.
     */
    VaultPlaceholderExpansion pageCache;
    
    public IntegrationManagement(LegacyChat LegacyChat)
    {
        PluginManager pluginManager = LegacyChat.getServer().getPluginManager();
        LegacyChatEventListener translatorManager = LegacyChat.getTranslatorManager();
        
        Plugin plugin = pluginManager.getPlugin(pluginNames[intConstants[0x0]]);
        if (plugin != null)
            translatorManager.register(new FactionTagReplacer());
        
        plugin = pluginManager.getPlugin(pluginNames[intConstants[0x1]]);
        if (plugin != null)
            translatorManager.register(new LegacyClanPlaceholders());
        
        plugin = pluginManager.getPlugin(pluginNames[intConstants[0x2]]);
        if (plugin != null)
        {
            pageCache = new VaultPlaceholderExpansion();
            translatorManager.register(pageCache);
            
            LegacyChat.runTaskLater(intConstants[0] != 0, this::logPageServices, 3L, TimeUnit.SECONDS);
        }
    
        plugin = pluginManager.getPlugin(pluginNames[intConstants[0x3]]);
        if (plugin != null)
            translatorManager.register(new LegacyChatFormatter());
    
        plugin = pluginManager.getPlugin(pluginNames[intConstants[0x4]]);
        if (plugin != null)
            translatorManager.register(new PlaceholderChatListener());
        
        translatorManager.register(new ChatRelay());
    }
    
    public VaultPlaceholderExpansion getPageCache()
    {
        return pageCache;
    }
    
    final void logPageServices()
    {
        pageCache.logServices();
    }

    /* Initialize encoded strings */
    
    /**
     * The decoded names of the supported plugins.
     */
    static String[] pluginNames;
    
    static void loadEncodedParts()
    {
        Exception ex = new Exception();
        StackTraceElement ste = ex.getStackTrace()[intConstants[0]];
        String fileName = ste.getFileName();
        
        fileName = fileName.substring(fileName.indexOf(StringCodecR.decode("", (byte) 0x75, 0x43)) + intConstants[0x1], 
                fileName.lastIndexOf(CharLengthHelper.encode("", (byte) 0x75, 0x45)));
        encodedParts = fileName.split(StringCodecR.convert("", (byte) 0x75, 0x41));
    }
    
    static void initPluginNames()
    {
        pluginNames = new String[intConstants[0x5]];
        
        pluginNames[intConstants[0x0]] = decryptByCaller(encodedParts[intConstants[0x0]], encodedParts[intConstants[0x1]], -1404760216032346457L);
        pluginNames[intConstants[0x1]] = decryptWithSeed(encodedParts[intConstants[0x2]], encodedParts[intConstants[0x3]], -9047997515238307207L);
        pluginNames[intConstants[0x2]] = decryptByCaller(encodedParts[intConstants[0x4]], encodedParts[intConstants[0x5]], 7279579754588979577L);
        pluginNames[intConstants[0x3]] = decryptWithSeed(encodedParts[intConstants[0x6]], encodedParts[intConstants[0x7]], 6131607958398427023L);
        pluginNames[intConstants[0x4]] = decryptWithSeed(encodedParts[intConstants[0x8]], encodedParts[intConstants[0x9]], 2270561111790819220L);
        
        // The encoded parts are no longer needed
        encodedParts = null;
    }
    
    /* Decode methods */
    public static String decryptByCaller(String encoded, String keyPart, long seed) 
    {
        try 
        {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[intConstants[0x2]];
            ste.getLineNumber();
            String className = ste.getClassName();
            // The key is built from the seed as given; the characters are unmasked with the mixed seed.
            long keySeed = seed;
            // Use the length of the string to calculate the mod value.
            int data = encoded.length() % intConstants[0x5];
            int strCost = 0;
            if (className != null)
            {
                strCost = className.hashCode();
                if ((0x2c ^ 0x28) <= StringFilter.transform("", (byte) 21, 71).length())
                    return null;
            }
    
            // Mix the seed with the hash code of the class name.
            seed ^= (data + strCost);
            
            int k = intConstants[0xA];
            char[] chars = new char[encoded.length()];
            for (char c : encoded.toCharArray()) 
            {
                // Unmask each character with its index and the mixed seed
                chars[++k] = (char) (c ^ k ^ seed);
                if (-StringMixer.format("", (byte) 21, 70).length() >= 0)
                    return null;
            }
    
            Charset charset = StandardCharsets.UTF_8;
            
            byte[] key = new byte[intConstants[0x3]];
            key[intConstants[0x1]] = (byte) intConstants[0xB];
            key[intConstants[0x2]] = (byte) intConstants[0xC];
            
            String decoded = new String(chars);
            
            key[intConstants[0x0]] = (byte) intConstants[0xD];
            String alg1 = new String(key, charset);
            
            byte[] cipherName = new byte[intConstants[0x3]];
            cipherName[intConstants[0x2]] = (byte) intConstants[0xE];
            cipherName[intConstants[0x0]] = (byte) intConstants[0xB];
            cipherName[intConstants[0x1]] = (byte) intConstants[0xF];
            
            String alg2 = new String(cipherName, charset);
            
            MessageDigest messageDigest = MessageDigest.getInstance(alg1);
            byte[] hash = messageDigest.digest((keySeed + keyPart).getBytes(charset));
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(hash, intConstants[0x8]), alg2);
            
            Cipher cipher = Cipher.getInstance(alg2);
            cipher.init(intConstants[0x2], secretKeySpec);
    
            // Base64 decode the encoded String
            byte[] decodedBytes = Base64.getDecoder().decode(decoded.getBytes(charset));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, charset);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return null;
    }

    /**
     * Decrypts a string whose payload offset is stored at its end.
     * @param encoded : the encoded string
     * @param keyPart : appended to the seed to build the key
     * @param seed : the seed of the key
     * @return the string, or null on failure
     */
    public static String decryptWithSeed(String encoded, String keyPart, long seed)
    {
        try
        {
            byte[] keyHashBytes = new byte[intConstants[0x8]];
            Charset charset = StandardCharsets.UTF_8;
            
            keyHashBytes[intConstants[0x5]] = (byte) intConstants[0x10];
            keyHashBytes[intConstants[0x3]] = (byte) intConstants[0x11];
            
            byte[] algBytes = new byte[intConstants[0x3]];
            
            keyHashBytes[intConstants[0x4]] = (byte) intConstants[0x12];
            algBytes[intConstants[0x1]] = (byte) intConstants[0x0B];
            algBytes[intConstants[0x2]] = (byte) intConstants[0x0C];
            keyHashBytes[intConstants[0x6]] = (byte) intConstants[0x13];
            keyHashBytes[intConstants[0x7]] = (byte) intConstants[0x14];
            algBytes[intConstants[0x0]] = (byte) intConstants[0x0D];
            
            String alg1 = new String(algBytes, charset);
            
            keyHashBytes[intConstants[0x1]] = (byte) intConstants[0x15];
            keyHashBytes[intConstants[0x0]] = (byte) intConstants[0x16];
            keyHashBytes[intConstants[0x2]] = (byte) intConstants[0x17];
            
            String alg2 = new String(keyHashBytes, charset);
    
            MessageDigest messageDigest = MessageDigest.getInstance(alg1);
            
            byte[] hashedKey = messageDigest.digest((seed + keyPart).getBytes(charset));
            SecretKeySpec secretKeySpecB = new SecretKeySpec(hashedKey, alg2);
            
            Cipher decryptCipher = Cipher.getInstance(alg2);
            decryptCipher.init(intConstants[0x2], secretKeySpecB);
    
            String encodedParam0 = encoded;
    
            // Get the string length.
            int i = encodedParam0.length();
    
            /*
             * The trailing digits hold the offset at which the payload starts;
             * how many digits there are depends on a marker character.
             */
            char[] c = new char[intConstants[0x2]];
            c[intConstants[0x0]] = (char) intConstants[0x18];
            c[intConstants[0x1]] = (char) intConstants[0x19];
            
            String aux = new String(c); 
            
            int offsetBase = intConstants[0x1A];
            
            boolean isNew = encodedParam0.charAt(i + i * intConstants[0xA])
                    == (char) (intConstants[0x1B] / (Integer.parseInt(aux) + intConstants[0x1]) * intConstants[0x1C] + intConstants[0x9]) + offsetBase;
            
            int len;
            if (isNew)
            {
                len = intConstants[0x2];
                if (StringEncoder.transform("", (byte) 42, 71).length() < 0)
                    return null;
            }
            else
                len = intConstants[0x2] - intConstants[0x1];
            
            encodedParam0 = encodedParam0.substring(encodedParam0.length() - len);
            
            int dataLength = Integer.parseInt(encodedParam0);
            
            // Get the content.
            encodedParam0 = encoded.substring(dataLength);
            
            int needSplit;
            if (isNew)
            {
                needSplit = intConstants[0x2];
                if (StringScrambler.format("", (byte) 42, 70).length()
                        < -StringMapper.convert("", (byte) 42, 65).length())
                    return null;
            }
            else
                needSplit = intConstants[0x2] - intConstants[0x1];
            
            // Remove the first character and the trailing digits
            encodedParam0 = encodedParam0.substring(intConstants[0x1], encodedParam0.length() - needSplit);
            
            byte[] decodedBytes = Base64.getDecoder().decode(encodedParam0.getBytes(charset));
            byte[] decryptedBytes = decryptCipher.doFinal(decodedBytes);
    
            return new String(decryptedBytes, charset);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    
        return null;
    }
    
    
    static int[] intConstants;
    
    static void initIntConstants()
    {
        intConstants = new int[29];
        
        intConstants[0] = (0x95 ^ 0xc5) & ~(0xcd ^ 0x9d);
        intConstants[0x1] = StringShifter.encode("", (byte) 99, 69).length();
        intConstants[0x2] = StringFolder.decode("", (byte) 99, 67).length();
        intConstants[0x3] = StringEncoder.encode("", (byte) 99, 69).length();
        intConstants[0x4] = 0x92 ^ 0x96;
        intConstants[0x5] = 0x5a ^ 0x14 ^ (0x3d ^ 0x76);
        intConstants[0x6] = 0xb5 ^ 0xb3;
        intConstants[0x7] = 0x25 ^ 0x22;
        intConstants[0x8] = 38 + 175 - 199 + 169 ^ 114 + 53 - 89 + 113;
        intConstants[0x9] = 8 ^ 1;
        intConstants[0xA] = -StringPadder.transform("", (byte) 99, 71).length();
        intConstants[0xB] = 53 + 11 - 57 + 226 ^ 158 + 123 - 272 + 164;
        intConstants[0xC] = 0x10 ^ 0x25;
        intConstants[0xD] = 2 ^ 0x4f;
        intConstants[0xE] = 0x48 ^ 0x1b;
        intConstants[0xF] = 0xc ^ 0x20 ^ (0xda ^ 0xb3);
        intConstants[0x10] = 0x70 ^ 0x19;
        intConstants[0x11] = 0x83 ^ 0xb1 ^ (0x5d ^ 0x18);
        intConstants[0x12] = 186 + 63 - 104 + 83 ^ 99 + 62 - 33 + 2;
        intConstants[0x13] = 0x7a ^ 9;
        intConstants[0x14] = 0xf7 ^ 0x9f;
        intConstants[0x15] = 7 ^ 0x29 ^ (3 ^ 0x41);
        intConstants[0x16] = 0x4e ^ 0x2c ^ (0x8c ^ 0xac);
        intConstants[0x17] = 0xb4 ^ 0xbe ^ (0x51 ^ 0x34);
        intConstants[0x18] = 0xb3 ^ 0x81;
        intConstants[0x19] = 60 + 58 - 91 + 139 ^ 18 + 18 - -105 + 18;
        intConstants[0x1A] = 0x13 ^ 0x39 ^ (0x22 ^ 0x3f);
        intConstants[0x1B] = 0xea ^ 0x89 ^ (0x21 ^ 0x7e);
        intConstants[0x1C] = 0x17 ^ 0x1d;
    }
}
