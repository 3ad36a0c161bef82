package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class PlayerData extends AbstractStorage {

    static String[] 分隔符;
    protected final String label;
    static int[] 包大小;
    static String[] 类名里的信息;

    
    static {
        静态块1();
        静态块2();
        静态块3();
    }

    
    static void 静态块1() {
        包大小 = new int[12];
        包大小[0] = TextPadding.expand("", (byte) 11, 71).length();
        包大小[1] = (43 + 103 - 79 + 77 ^ 86 + 133 - 82 + 45) & (0x32 ^ 0x1c ^ (0xb2 ^ 0xba)
                ^ -WhitespaceFill.repeat("", (byte) 11, 68).length()) & ((0x56
                ^ 7 ^ (0x88 ^ 0x96)) & (SpacerText.expand("", (byte) 11, 71)
                .length() ^ (0x7e ^ 0x32)
                ^ -BlankText.fill("", (byte) 11, 67).length())
                ^ -FillerString.repeat("", (byte) 11, 68).length());
        包大小[2] = PadSource.pad("", (byte) 11, 65).length();
        包大小[3] = StringFiller.expand("", (byte) 11, 71).length();
        包大小[4] = 0x63 ^ 0x66;
        包大小[5] = -GapText.pad("", (byte) 11, 65).length();
        包大小[6] = 0x1c ^ 0x7f ^ (0x79 ^ 0x5e);
        包大小[7] = 0x66 ^ 0x53;
        包大小[8] = 0x48 ^ 5;
        包大小[9] = 23 + 72 - 71 + 122 ^ 107 + 139 - 56 + 3;
        包大小[10] = 0x41 ^ 0x17 ^ (0x86 ^ 0x95);
        包大小[11] = 0x33 ^ 0x3a ^ MarginText.widen("", (byte) 11, 70).length();
    }

    
    static void 静态块2() {
        // The encrypted strings and their keys are taken from this class's source file name
        String 文件名 = new Exception().getStackTrace()[包大小[1]].getFileName();
        类名里的信息 = 文件名.substring(文件名.indexOf(GapText.pad("", (byte) 8, 65)) + 包大小[0],
                文件名.lastIndexOf(IndentText.pad("", (byte) 8, 65)))
                .split(EmptyLine.fill("", (byte) 8, 67));
    }

    
    static void 静态块3() {
        分隔符 = new String[包大小[2]];
        分隔符[包大小[1]] = 加密解密(类名里的信息[包大小[1]], 类名里的信息[包大小[0]], 1279396595337087630L);
        分隔符[包大小[0]] = 加密解密(类名里的信息[包大小[2]], 类名里的信息[包大小[3]], -1102444538505933609L);
        类名里的信息 = null;
    }

    public static String 加密解密(String 字符串, String 可留空, long 混淆) {
        try {
            String 上级名字 = Thread.currentThread().getStackTrace()[包大小[2]].getClassName();
            long 原始混淆 = 混淆;

            // The character key also depends on the calling class name
            混淆 ^= 字符串.length() % 包大小[4] + (上级名字 != null ? 上级名字.hashCode() : 0);

            char[] 加密了的组成单位 = new char[字符串.length()];
            
            int 索 = 包大小[5];
            
            for (char 字 : 字符串.toCharArray()) {
                加密了的组成单位[++索] = (char) (字 ^ 索 ^ 混淆);
            }

            Charset 编码 = StandardCharsets.UTF_8;
            byte[] 加密名纯文本0_9A_Z = new byte[包大小[3]];
            加密名纯文本0_9A_Z[包大小[0]] = (byte) 包大小[6];
            加密名纯文本0_9A_Z[包大小[2]] = (byte) 包大小[7];
            new String(加密名纯文本0_9A_Z, 编码);
            
            String 密文 = new String(加密了的组成单位);

            加密名纯文本0_9A_Z[包大小[1]] = (byte) 包大小[8];
            String 摘要算法 = new String(加密名纯文本0_9A_Z, 编码);

            byte[] 算法字节 = new byte[包大小[3]];
            算法字节[包大小[2]] = (byte) 包大小[9];
            算法字节[包大小[1]] = (byte) 包大小[6];
            算法字节[包大小[0]] = (byte) 包大小[10];
            String 大写寡H = new String(算法字节, 编码);
            
            SecretKeySpec 我 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(摘要算法).digest(String.valueOf(原始混淆 + 可留空).getBytes(编码)), 包大小[11]), 大写寡H);
            Cipher 秘密 = Cipher.getInstance(大写寡H);
            秘密.init(包大小[2], 我);
            return new String(秘密.doFinal(Base64.getDecoder().decode(密文.getBytes(编码))), 编码);
        } catch (Exception e发生什么) {
            e发生什么.printStackTrace();
            return null;
        }
    }


    /**
     * Constructs a new PlayerData instance with the given data label.
     *
     * @param label the data label
     */
    public PlayerData(@Nonnull String label) {
        this.label = label;
    }

    /**
     * Gets the label associated with this PlayerData instance.
     *
     * @return the data label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the backend used for storing data.
     *
     * @return the data backend
     */
    public abstract AbstractCacheMap<?> getBackend();

    @Override
    public boolean hasKey(@Nonnull String key) {
        return getBackend().contains(key);
    }

    /**
     * Puts a key-value pair into the data storage.
     *
     * @param key          the key to associate with the value
     * @param value        the value to be stored
     * @param overwriting  specifies whether to overwrite an existing value associated with the key
     */
    public void put(@Nonnull String key, @Nullable Object value, boolean overwriting) {
        if (!hasKey(key) || overwriting) {
            getBackend().set(key, value);
        }
    }

    /**
     * Retrieves a value associated with a key from the data storage.
     *
     * @param key the key whose associated value is to be retrieved
     * @return    the value associated with the key
     */
    @Override
    public <T> T get(@Nonnull String key) {
        return (T) getBackend().get(key);
    }

    /**
     * Unsets a value associated with a key from the data storage.
     *
     * @param key the key whose associated value is to be removed
     */
    public void unset(@Nonnull String key) {
        put(key, null, 包大小[0] != 0);
    }

    /**
     * Stores a key-value pair in the data storage.
     *
     * @param key   the key to associate with the value
     * @param value the value to be stored
     */
    public void set(@Nonnull String key, @Nullable Object value) {
        put(key, value, 包大小[0] != 0);
    }

    /**
     * Removes the key-value pair associated with the given key from the data storage.
     *
     * @param key the key to be removed
     */
    public void remove(@Nonnull String key) {
        getBackend().remove(key);
    }

    @Override
    public String toString() {
        return 分隔符[包大小[1]] + getLabel() + 分隔符[包大小[0]];
    }
}
