package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public abstract class LegacyChatCommand2<T> {
    double rate = 0.5;
    double timeout = 0.5;
    boolean async = true;
    CommandExecutionMode executionMode = CommandExecutionMode.SYNC;
    protected T owner;
    List<String> completions, aliases;
    String command;
    String usage;
    String errorMessage;
    static String[] strings;
    static int[] intPool;
    static String[] keyParts;

    static {
        initIntPool();
        initKeyParts();
        initStrings();
    }

    public double getTimeout() {
        return timeout;
    }

    public List<String> getCompletions() {
        return completions;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getCommand() {
        return command;
    }

    public String getUsage() {
        return usage;
    }

    public T getOwner() {
        return owner;
    }

    public double getRate() {
        return rate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isAsync() {
        return async;
    }

    public CommandExecutionMode getExecutionMode() {
        return executionMode;
    }

    public PlatformPlugin<?> getPlugin() {
        return (PlatformPlugin<?>) owner;
    }

    public LegacyChatCommand2<T> setTimeout(double timeouts) {
        timeout = timeouts;
        return this;
    }

    public LegacyChatCommand2<T> setAsync(boolean value) {
        async = value;
        return this;
    }

    public LegacyChatCommand2<T> setSyncMode() {
        executionMode = CommandExecutionMode.SYNC;
        return this;
    }

    public LegacyChatCommand2<T> setAsyncMode() {
        executionMode = CommandExecutionMode.ASYNC;
        return this;
    }

    public LegacyChatCommand2<T> setCompletions(List<String> completions) {
        this.completions = completions;
        return this;
    }

    public LegacyChatCommand2<T> addCompletion(String completion) {
        Preconditions.check(strings[intPool[1]], completion);
        completions.add(completion.toLowerCase());
        return this;
    }

    public LegacyChatCommand2<T> addAlias(String completion) {
        Preconditions.check(strings[intPool[0]], completion);
        aliases.add(completion.toLowerCase());
        return this;
    }

    public LegacyChatCommand2<T> setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public LegacyChatCommand2<T> setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public LegacyChatCommand2<T> setRate(double rates) {
        rate = rates;
        return this;
    }

    public LegacyChatCommand2<T> setCommand(String command) {
        this.command = command;
        return this;
    }

    public LegacyChatCommand2<T> setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public LegacyChatCommand2(String command) {
        this.command = command;
        completions = new ArrayList<>();
        aliases = new ArrayList<>();
    }

    public void execute(@NonNull MessageSender6 sender, String message, String[] args) {
        if (sender == null) {
            throw new NullPointerException(strings[intPool[2]]);
        }
        if (!aliases.isEmpty()) {
            if (errorMessage != null) {
                errorMessage = ColorCodes.translate((char) intPool[3], errorMessage);
            }
            boolean fail = true;
            for (String alias : aliases) {
                if (sender.accepts(alias)) {
                    fail = false;
                    break;
                }
            }
            if (fail) {
                if (errorMessage != null) {
                    sender.sendMessage(errorMessage);
                }
                return;
            }
        }
        final Runnable runnable = () -> invoke(sender, message, args);
        switch (executionMode) {
            case SYNC:
                runnable.run();
                break;
            case ASYNC:
                getPlugin().runTask(true, runnable);
                break;
        }
    }

    final void invoke(MessageSender6 sender, String message, String[] args) {
        if (sender.original() == null || sender instanceof LegacyChatPlayer && !((LegacyChatPlayer) sender).isActive()) {
            return;
        }
        try {
            perform(sender, message, args);
        } catch (Exception ex) {
            sender.sendMessage(strings[intPool[7]] + executionMode.name().toLowerCase() + strings[intPool[8]]);
            LegacyChatMessenger.logError(strings[intPool[9]] + message.toLowerCase() + strings[intPool[10]] + executionMode.name(), ex);
        }
    }

    protected abstract void perform(MessageSender6 sender, String message, String[] args);

    protected List<String> complete(MessageSender6 sender, String message, String[] args) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public void invoke(PlatformPlugin<?> plugin) {
        owner = (T) plugin;
        getPlugin().getSharedServer().register(this).register();
        onLoad();
    }

    /**
     * Called after the command has been registered with its plugin.
     */
    public void onLoad() {
    }

    public List<String> tabComplete(@NonNull MessageSender6 sender, String message, String[] args) {
        if (sender == null) {
            throw new NullPointerException(strings[intPool[4]]);
        }
        if (!aliases.isEmpty()) {
            boolean fail = true;
            for (final String ali : aliases) {
                if (sender.accepts(ali)) {
                    fail = false;
                    break;
                }
            }
            if (fail) {
                return null;
            }
        }
        try {
            return complete(sender, message, args);
        } catch (Exception ex) {
            sender.sendMessage(strings[intPool[5]]);
            LegacyChatMessenger.logError(strings[intPool[6]] + message.toLowerCase(), ex);
            return null;
        }
    }

    static void initIntPool() {
        intPool = new int[31];
        intPool[0] = OffsetSource.offset("", (byte) 112, 70).length();
        intPool[1] = (0xa9 ^ 0x9a) & ~(0x99 ^ 0xaa);
        intPool[2] = DepthSource.depth("", (byte) 112, 71).length();
        intPool[3] = 0x3a ^ 0x1c;
        intPool[4] = NameSource.size("", (byte) 112, 65).length();
        intPool[5] = 0x96 ^ 0x92;
        intPool[6] = 0x1f ^ 0x37 ^ (0xbb ^ 0x96);
        intPool[7] = 0x8b ^ 0x8d;
        intPool[8] = 0x1a ^ 0x1d;
        intPool[9] = 0xca ^ 0xc2;
        intPool[10] = 53 + 73 - 74 + 99 ^ 156 + 59 - 73 + 16;
        intPool[11] = 0xa5 ^ 0xaf;
        intPool[12] = 88 + 128 - 87 + 16 ^ 7 + 14 - -83 + 50;
        intPool[13] = -CounterSource.start("", (byte) 112, 70).length();
        intPool[14] = 0x73 ^ 0x37;
        intPool[15] = 0x6b ^ 0x5e;
        intPool[16] = 0xf3 ^ 0xbe;
        intPool[17] = 0x32 ^ 0x61;
        intPool[18] = 0x21 ^ 0x64;
        intPool[19] = 0x2e ^ 0x47;
        intPool[20] = 0x53 ^ 0x24;
        intPool[21] = 0xed ^ 0x8b;
        intPool[22] = 0xf1 ^ 0x82;
        intPool[23] = 0xf8 ^ 0x90;
        intPool[24] = 0x1d ^ 0x56 ^ (0x80 ^ 0xa7);
        intPool[25] = 0x7c ^ 0x3e;
        intPool[26] = 0x3d ^ 0x52;
        intPool[27] = 0xdf ^ 0xc4 ^ (0x62 ^ 0x4b);
        intPool[28] = 6 ^ 0x6e ^ (0x62 ^ 0x33);
        intPool[29] = 44 + 136 - 111 + 82 ^ 37 + 157 - 98 + 64;
        intPool[30] = 0xc ^ 0x3b ^ (0x64 ^ 0x6f);
    }

    static void initStrings() {
        strings = new String[intPool[11]];
        strings[intPool[1]] = decryptBlowfish(keyParts[intPool[1]], keyParts[intPool[0]], 6739196032815531583L);
        strings[intPool[0]] = decryptBlowfish(keyParts[intPool[2]], keyParts[intPool[4]], -7463274761754299056L);
        strings[intPool[2]] = decryptBlowfish(keyParts[intPool[5]], keyParts[intPool[6]], -453526711850552968L);
        strings[intPool[4]] = decryptBlowfish(keyParts[intPool[7]], keyParts[intPool[8]], -7094816269744241346L);
        strings[intPool[5]] = decryptStr(keyParts[intPool[9]], keyParts[intPool[10]], -4803165702158784099L);
        strings[intPool[6]] = decryptBlowfish(keyParts[intPool[11]], keyParts[intPool[12]], -88352312969980234L);
        strings[intPool[7]] = decryptBlowfish(ErrorPrefixSource.text("", (byte) 23, 67),
                ErrorPrefixKeySource.text("", (byte) 23, 69), 9180234281152321328L);
        strings[intPool[8]] = decryptBlowfish(ErrorSuffixSource.text("", (byte) 23, 68),
                CounterSource.suffixKey("", (byte) 23, 68), 7181854197995223331L);
        strings[intPool[9]] = decryptStr(NameSource.logPrefix("", (byte) 23, 67),
                LogPrefixKeySource.text("", (byte) 23, 67), 5381736842822845633L);
        strings[intPool[10]] = decryptStr(NameSource.logDetail("", (byte) 23, 69),
                LogDetailKeySource.text("", (byte) 23, 71), 7607716201683516055L);
        keyParts = null;
    }

    // The encrypted string table is carried in the source file name of this class.
    static void initKeyParts() {
        String fileName = new Exception().getStackTrace()[intPool[1]].getFileName();
        String sub = fileName.substring(fileName.indexOf(OpeningMarker.text("", (byte) 58, 69)) + intPool[0],
                fileName.lastIndexOf(ClosingMarker.text("", (byte) 58, 69)));
        keyParts = sub.split(PartSeparator.text("", (byte) 58, 65));
    }

    public static String decryptStr(String str, String key, long seed) {
        try {
            StackTraceElement e1 = Thread.currentThread().getStackTrace()[intPool[2]];
            e1.getLineNumber();
            String klass = e1.getClassName();
            long keySeed = seed;
            int lengthMod = str.length() % intPool[6];
            if (klass == null) {
                klass = "";
            }
            seed = seed ^ lengthMod + klass.hashCode();
            char[] chars = new char[str.length()];
            int k = intPool[13];
            for (char ch : str.toCharArray()) {
                chars[++k] = (char) (ch ^ k ^ seed);
            }
            Charset standardCharsets = StandardCharsets.UTF_8;
            byte[] digestName = new byte[intPool[4]];
            digestName[intPool[0]] = (byte) intPool[14];
            digestName[intPool[2]] = (byte) intPool[15];
            new String(digestName, standardCharsets);
            str = new String(chars);
            digestName[intPool[1]] = (byte) intPool[16];
            String lock = new String(digestName, standardCharsets);
            byte[] cipherName = new byte[intPool[4]];
            cipherName[intPool[2]] = (byte) intPool[17];
            cipherName[intPool[1]] = (byte) intPool[14];
            cipherName[intPool[0]] = (byte) intPool[18];
            String algorithm = new String(cipherName, standardCharsets);
            SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(lock).digest((keySeed + key).getBytes(standardCharsets)), intPool[9]), algorithm);
            Cipher dcpr = Cipher.getInstance(algorithm);
            dcpr.init(Cipher.DECRYPT_MODE, desKey);
            return new String(dcpr.doFinal(Base64.getDecoder().decode(str.getBytes(standardCharsets))), standardCharsets);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptBlowfish(String str, String key, long salt) {
        try {
            byte[] cipherName = new byte[intPool[9]];
            Charset standardCharsets = StandardCharsets.UTF_8;
            cipherName[intPool[6]] = (byte) intPool[19];
            cipherName[intPool[4]] = (byte) intPool[20];
            byte[] digestName = new byte[intPool[4]];
            cipherName[intPool[5]] = (byte) intPool[21];
            digestName[intPool[0]] = (byte) intPool[14];
            digestName[intPool[2]] = (byte) intPool[15];
            cipherName[intPool[7]] = (byte) intPool[22];
            cipherName[intPool[8]] = (byte) intPool[23];
            new String(digestName, standardCharsets);
            digestName[intPool[1]] = (byte) intPool[16];
            String lock = new String(digestName, standardCharsets);
            cipherName[intPool[0]] = (byte) intPool[24];
            cipherName[intPool[1]] = (byte) intPool[25];
            cipherName[intPool[2]] = (byte) intPool[26];
            String algorithm = new String(cipherName, standardCharsets);
            SecretKeySpec blowfishKey = new SecretKeySpec(MessageDigest.getInstance(lock).digest((salt + key).getBytes(standardCharsets)), algorithm);
            Cipher blowfish = Cipher.getInstance(algorithm);
            blowfish.init(Cipher.DECRYPT_MODE, blowfishKey);
            int length = str.length();
            char[] c = new char[intPool[2]];
            c[intPool[1]] = (char) intPool[27];
            c[intPool[0]] = (char) intPool[28];
            String string = new String(c);
            int offset = intPool[29];
            // The first character tells whether the start index at the end has one or two digits
            int twoDigits;
            if (str.charAt(length + length * intPool[13])
                    == (char) (intPool[30] / (Integer.parseInt(string) + intPool[0]) * intPool[11] + intPool[10]) + offset) {
                twoDigits = intPool[0];
            } else {
                twoDigits = intPool[1];
            }
            int longSuffix = intPool[2];
            int shortSuffix = longSuffix - intPool[0];
            int suffix = twoDigits != 0 ? longSuffix : shortSuffix;
            int k = Integer.parseInt(str.substring(str.length() - suffix));
            str = str.substring(k);
            byte[] data = str.substring(intPool[0], str.length() - suffix).getBytes(standardCharsets);
            return new String(blowfish.doFinal(Base64.getDecoder().decode(data)), standardCharsets);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
