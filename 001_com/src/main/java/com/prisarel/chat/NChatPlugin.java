/*
 * A BungeeCord plugin base that hands its lifecycle and most queries to a CoreDelegate built in
 * the constructor, with scheduling done through TaskBuilder2 and plugin-loader queries answered by
 * a MetricsPluginBridge. Class initialisation fills an int table first, then reads encrypted text
 * and salts from the source file name and decrypts them into the messages used by toString. Every
 * later index into constants depends on that order. onLoad, onEnable and onDisable forward to the
 * core, and onDisable also cancels this plugin's scheduled tasks. The enablePlugin-style hooks
 * reach the core's DelegatingPlugin and do nothing when there is none.
 */
package com.prisarel.chat;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.plugin.Plugin;

public abstract class NChatPlugin extends Plugin implements PlatformPlugin<Plugin> {

    /**
     * Built once in the constructor; every lifecycle call and most getters go through it.
     */
    final CoreDelegate core;
    /**
     * Field initialisers run before the constructor body, so the bridge receives this plugin while
     * core is still null.
     */
    final MetricsPluginBridge pluginLoader = new MetricsPluginBridge(this);
    /**
     * Reading constants here works because class initialisation, which fills the table, finishes
     * before any instance is built.
     */
    boolean enabled = constants[0] != 0;
    /**
     * Array sizes, indexes and byte values throughout the class are read from this table rather
     * than written inline.
     */
    static int[] constants;
    private boolean initialized;
    /**
     * Holds the encrypted pieces only between loadFileNameParts and initMessages, which clears it.
     */
    static String[] fileNameParts;
    /**
     * Four decrypted strings, read by toString.
     */
    static String[] messages;
    static {
        // Order matters: the later two steps index constants, and initMessages consumes the parts
        // that loadFileNameParts reads.
        NChatPlugin.initConstants();
        NChatPlugin.loadFileNameParts();
        NChatPlugin.initMessages();
    }

    public NChatPlugin(String artifact) {
        this(artifact, null);
    }

    public NChatPlugin(String artifact, Supplier<? extends DelegatingPlugin> proxyProvider) {
        // initialize runs at once, so the core is prepared before BungeeCord calls onLoad.
        this.core = new CoreDelegate(artifact, proxyProvider, this);
        this.core.initialize();
    }

    @Override
    public Task2 runTask(boolean async, Runnable runnable) {
        // Each scheduling overload wraps the job in a TaskBuilder2 and starts it against this
        // plugin: at once, after a delay, or after a delay and then every interval, in the given
        // unit.
        return new TaskBuilder2(runnable).start(this);
    }

    @Override
    public Task2 runTask(boolean async, Consumer<Task2> consumer) {
        return new TaskBuilder2(consumer).start(this);
    }

    @Override
    public Task2 runTaskLater(boolean async, Runnable runnable, long delay, TimeUnit unit) {
        return new TaskBuilder2(runnable).startLater(this, delay, unit);
    }

    @Override
    public Task2 runTaskLater(boolean async, Consumer<Task2> consumer, long delay, TimeUnit unit) {
        return new TaskBuilder2(consumer).startLater(this, delay, unit);
    }

    @Override
    public Task2 runTaskTimer(boolean async, Runnable runnable, long delay, long interval, TimeUnit unit) {
        return new TaskBuilder2(runnable).startTimer(this, delay, interval, unit);
    }

    @Override
    public Task2 runTaskTimer(boolean async, Consumer<Task2> consumer, long delay, long interval, TimeUnit unit) {
        return new TaskBuilder2(consumer).startTimer(this, delay, interval, unit);
    }

    public void onEnable() {
        this.core.enable();
    }

    @Override
    public void onDisable() {
        this.core.disable();
        // After the core shuts down, every task the BungeeCord scheduler holds for this plugin is
        // cancelled.
        this.getProxy().getScheduler().cancel(this);
        this.enabled = constants[1] != 0;
    }

    public void onLoad() {
        // The flag is reset before core.load, so isEnabled already gives the load-time value while
        // the core loads.
        this.enabled = constants[0] != 0;
        this.core.load();
    }

    @Override
    public void shutdownPlugin() {
        // The flag gets the same value onDisable leaves, before PluginShutdown runs.
        this.enabled = constants[1] != 0;
        PluginShutdown.shutdown(this);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    protected void enablePlugin() {
        // When the core has no delegate, this hook and the three below do nothing.
        DelegatingPlugin proxy = this.core.getDelegate();
        if (proxy != null) {
            proxy.enablePlugin();
        }
    }

    protected void disablePlugin() {
        DelegatingPlugin proxy = this.core.getDelegate();
        if (proxy != null) {
            proxy.disablePlugin();
        }
    }

    protected void loadPlugin() {
        DelegatingPlugin proxy = this.core.getDelegate();
        if (proxy != null) {
            proxy.loadPlugin();
        }
    }

    protected void preloadPlugin() {
        DelegatingPlugin proxy = this.core.getDelegate();
        if (proxy != null) {
            proxy.preloadPlugin();
        }
    }

    @Override
    public Plugin original() {
        return this;
    }

    @Override
    public <T> T getAbstractCore() {
        // Unchecked cast: a caller that asks for the wrong type gets a ClassCastException where
        // the result is assigned, not here.
        return (T) this.core.getDelegate();
    }

    @Override
    public void sendMessage(String message) {
        // Writes to the proxy's logger at info level, not to any player.
        this.getProxy().getLogger().info(message);
    }

    @Override
    public String getName() {
        return this.core.name;
    }

    @Override
    public String getVersion() {
        // Read from the BungeeCord plugin description, not from the core.
        return this.getDescription().getVersion();
    }

    @Override
    public File getCoreFolder() {
        return this.core.getCoreFolder();
    }

    @Override
    public Software getSoftware() {
        return Software.BUNGEECORD;
    }

    @Override
    public FileStorage getNConfig() {
        return this.core.getConfig();
    }

    @Override
    public ChatHistoryLoader getManagement() {
        return this.core.getManagement();
    }

    @Override
    public ServerApi getSharedServer() {
        return this.core.getSharedServer();
    }

    @Override
    public DependencyManager getDependencyManager() {
        return this.core.getDependencyManager();
    }

    @Override
    public PluginHost3 getIPluginLoader() {
        return this.pluginLoader;
    }

    @Override
    public Metrics getMetrics() {
        return this.core.getMetrics();
    }

    @Override
    public SupportReporter getNplugin() {
        return this.core.getNplugin();
    }

    @Override
    public synchronized void registerCommands(LegacyChatCommand2<?> command, LegacyChatCommand2<?> ... alias) {
        this.core.registerCommands(command, alias);
    }

    @Override
    public synchronized void registerListeners(ChatEventSupport listener, ChatEventSupport ... additionalListeners) {
        this.core.registerListeners(listener, additionalListeners);
    }

    @Override
    public String toString() {
        // The result is the name, a separator message and the version, followed by a suffix; all
        // the message text comes from the decrypted messages table.
        StringBuilder builder = new StringBuilder().append(this.core.name).append(messages[constants[1]]).append(this.getVersion());
        String suffix;
        // Without a support reporter the suffix is a single fixed message; with one, the
        // reporter's build number is placed between two other messages.
        if (this.core.getNplugin() == null) {
            suffix = messages[constants[0]];
            "".length();
            if ((133 + 0 - 112 + 120 ^ 27 + 136 - 71 + 45) <= -SymbolDecoder.decode("", (byte) 50, 68).length()) {
                return null;
            }
        } else {
            suffix = String.valueOf(new StringBuilder().append(messages[constants[2]]).append(this.core.getNplugin().getBuild()).append(messages[constants[3]]));
        }
        return String.valueOf(builder.append(suffix));
    }

    // The encrypted string table is carried in this class's source file name.
    static void loadFileNameParts() {
        // The file name comes from a stack frame of a throwaway exception; if the class carries no
        // source file name, getFileName returns null and the next line throws, which fails class
        // initialisation.
        String fileName = new Exception().getStackTrace()[constants[1]].getFileName();
        // Keeps the text between two marker substrings, starting constants[0] past the first, and
        // splits it on a separator; initMessages then reads the pieces by position.
        fileNameParts = fileName.substring(fileName.indexOf(StringDecoder7.decodeLowAlt("", (byte) 29, 67)) + constants[0], fileName.lastIndexOf(StringDecoder5.decodeShift1212("", (byte) 29, 71))).split(StringDecoder12.decodeByOffset1212("", (byte) 29, 71));
    }

    static void initMessages() {
        // Four slots are filled below, alternating the two decryption schemes; each pair of
        // file-name parts supplies the text and the salt, and each call passes its own fixed
        // password.
        messages = new String[constants[4]];
        messages[constants[1]] = NChatPlugin.decryptSecret(fileNameParts[constants[1]], fileNameParts[constants[0]], -8228022552076249989L);
        messages[constants[0]] = NChatPlugin.decryptString(fileNameParts[constants[2]], fileNameParts[constants[3]], 2820057635231059721L);
        messages[constants[2]] = NChatPlugin.decryptSecret(fileNameParts[constants[4]], fileNameParts[constants[5]], 4357927702040723467L);
        messages[constants[3]] = NChatPlugin.decryptString(fileNameParts[constants[6]], fileNameParts[constants[7]], 7094046063925044749L);
        // Dropping the reference leaves the encrypted parts unreachable once initialisation ends.
        fileNameParts = null;
    }

    public static String decryptString(String string, String salt, long password) {
        try {
            int suffixLength;
            // Algorithm names are built at run time from bytes held in constants: string3 names
            // both the key algorithm and the cipher, and string2 names the message digest.
            byte[] arrby = new byte[constants[14]];
            Charset charset = StandardCharsets.UTF_8;
            arrby[constants[5]] = (byte)constants[15];
            arrby[constants[3]] = (byte)constants[16];
            byte[] arrby2 = new byte[constants[3]];
            arrby[constants[4]] = (byte)constants[17];
            arrby2[constants[0]] = (byte)constants[9];
            arrby2[constants[2]] = (byte)constants[10];
            arrby[constants[6]] = (byte)constants[18];
            arrby[constants[7]] = (byte)constants[19];
            new String(arrby2, charset);
            arrby2[constants[1]] = (byte)constants[11];
            String string2 = new String(arrby2, charset);
            arrby[constants[0]] = (byte)constants[20];
            arrby[constants[1]] = (byte)constants[21];
            arrby[constants[2]] = (byte)constants[22];
            String string3 = new String(arrby, charset);
            MessageDigest messageDigest = MessageDigest.getInstance(string2);
            // The key is the digest of the decimal password followed by the salt, so password 5
            // with salt "ab" hashes the text "5ab". The whole digest is used as the key, unlike in
            // decryptSecret.
            String string4 = String.valueOf(new StringBuilder().append(password).append(salt));
            byte[] arrby3 = messageDigest.digest(string4.getBytes(charset));
            SecretKeySpec secretKeySpec = new SecretKeySpec(arrby3, string3);
            Cipher cipher = Cipher.getInstance(string3);
            // The cipher mode comes from constants[2].
            cipher.init(constants[2], secretKeySpec);
            String string5 = string;
            int n = string.length();
            char[] arrc = new char[constants[2]];
            arrc[constants[1]] = (char)constants[23];
            arrc[constants[0]] = (char)constants[24];
            String string6 = new String(arrc);
            int n2 = constants[25];
            int n3;
            // One character of the input, at an index set by its length and constants[8], is
            // compared with a computed character. The result, n4, decides whether the trailing
            // count field is n5 or n5 - constants[0] characters long.
            if (string5.charAt(n + n * constants[8]) == (char)(constants[26] / (Integer.parseInt(string6) + constants[0]) * constants[27] + constants[28]) + n2) {
                n3 = constants[0];
                "".length();
                if (-TextDecoder.decode("", (byte) 108, 70).length() >= 0) {
                    return null;
                }
            } else {
                n3 = constants[1];
            }
            int n4 = n3;
            int n5 = constants[2];
            int n6 = n5 - constants[0];
            String string7 = string5;
            int n7 = string5.length();
            if (n4 != 0) {
                suffixLength = n5;
                "".length();
                if (-(0x5d ^ 0x59) > 0) {
                    return null;
                }
            } else {
                suffixLength = n6;
            }
            // The trailing count field is a decimal number. If it is two characters long and reads
            // 12, the first 12 characters of the input are skipped.
            String string8 = string7.substring(n7 - suffixLength);
            int n8 = Integer.parseInt(string8);
            double padding = 25.6737373474;
            String string9 = string5 = string5.substring(n8);
            string.length();
            String string10 = string9;
            int n9 = constants[0];
            int n10 = string9.length();
            if (n4 != 0) {
                suffixLength = n5;
                "".length();
                if ((0xfe ^ 0xb6 ^ (0x40 ^ 0xd)) == 0) {
                    return null;
                }
            } else {
                suffixLength = n6;
            }
            // After that skip, constants[0] more leading characters and the count field itself are
            // cut off, which leaves only the Base64 payload.
            String string11 = string10.substring(n9, n10 - suffixLength);
            String string12 = string11;
            Charset charset2 = charset;
            byte[] arrby4 = string12.getBytes(charset2);
            byte[] arrby5 = arrby4;
            // The decrypted bytes are read back as UTF-8.
            byte[] arrby6 = cipher.doFinal(Base64.getDecoder().decode(arrby5));
            return new String(arrby6, charset2);
        }
        catch (Exception exception) {
            // Any failure, such as bad Base64, a wrong key or a count field that is not a number,
            // is printed and gives a null result.
            exception.printStackTrace();
            return null;
        }
    }

    // The text is unscrambled with the calling class's name before it is decrypted.
    public static String decryptSecret(String string, String salt, long password) {
        try {
            // Reads the frame at index constants[2] of the current thread's stack. Its class name
            // feeds the scramble key, so a call from a differently named class unscrambles to
            // different text.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[constants[2]];
            stackTraceElement.getLineNumber();
            String string5 = stackTraceElement.getClassName();
            long keySeed = password;
            long l = password;
            int n = string.length() % constants[5];
            String className;
            if (string5 != null) {
                className = string5;
                "".length();
                if (CharDecoder.decode("", (byte) 70, 65).length() <= 0) {
                    return null;
                }
            } else {
                className = "";
            }
            // Precedence makes this l ^ (n + hash): the text length modulo constants[5] is added
            // to the class-name hash before the XOR with the password.
            password = l ^ n + className.hashCode();
            char[] arrc = new char[string.length()];
            int n2 = constants[8];
            for (char c : string.toCharArray()) {
                // Each character is XORed with its running position, starting at constants[8] + 1,
                // and with the mixed password. The long result keeps only its low 16 bits through
                // the char cast.
                arrc[++n2] = (char)(c ^ n2 ^ password);
                "".length();
                if (-ByteDecoder.decode("", (byte) 70, 68).length() > 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] arrby = new byte[constants[3]];
            arrby[constants[0]] = (byte)constants[9];
            arrby[constants[2]] = (byte)constants[10];
            new String(arrby, charset);
            String base64Text = new String(arrc);
            arrby[constants[1]] = (byte)constants[11];
            String digestName = new String(arrby, charset);
            byte[] arrby2 = new byte[constants[3]];
            arrby2[constants[2]] = (byte)constants[12];
            arrby2[constants[1]] = (byte)constants[9];
            arrby2[constants[0]] = (byte)constants[13];
            String string2 = new String(arrby2, charset);
            MessageDigest messageDigest = MessageDigest.getInstance(digestName);
            // Unlike the unscramble step, the key uses the original password, saved in keySeed
            // before the parameter was overwritten.
            String string3 = String.valueOf(new StringBuilder().append(keySeed).append(salt));
            byte[] arrby3 = messageDigest.digest(string3.getBytes(charset));
            byte[] arrby4 = arrby3;
            // The digest is truncated or zero-padded to constants[14] bytes, the length the key
            // takes.
            byte[] arrby5 = Arrays.copyOf(arrby4, constants[14]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(arrby5, string2);
            Cipher cipher = Cipher.getInstance(string2);
            cipher.init(constants[2], secretKeySpec);
            // The text from the unscramble loop is Base64-decoded, then decrypted with the cipher
            // named by string2.
            byte[] arrby6 = cipher.doFinal(Base64.getDecoder().decode(base64Text.getBytes(charset)));
            return new String(arrby6, charset);
        }
        catch (Exception exception) {
            // Failures are handled as in decryptString: the trace is printed and null is returned.
            exception.printStackTrace();
            return null;
        }
    }

    static void initConstants() {
        // Twenty-nine entries; the indexes used elsewhere in the class fall within 0 to 28.
        constants = new int[29];
        // Entries are lengths of decoder outputs or XOR and arithmetic over literals. Nothing else
        // in the class is ready before this runs, so it must come first in class initialisation.
        NChatPlugin.constants[0] = StringDecoder12.decodeByOffset("", (byte) 121, 68).length();
        NChatPlugin.constants[1] = (0x94 ^ 0x87) & ~(0x2a ^ 0x39);
        NChatPlugin.constants[2] = WordDecoder.decode("", (byte) 121, 67).length();
        NChatPlugin.constants[3] = TokenDecoder.decode("", (byte) 121, 69).length();
        NChatPlugin.constants[4] = 4;
        NChatPlugin.constants[5] = 5;
        NChatPlugin.constants[6] = 89 + 124 - 180 + 94 ^ (0xf1 ^ 0x88);
        NChatPlugin.constants[7] = 0xb7 ^ 0xb0;
        NChatPlugin.constants[8] = -ByteDecoder.decodeAlt("", (byte) 121, 71).length();
        NChatPlugin.constants[9] = 0x65 ^ 0x18 ^ (6 ^ 0x3f);
        NChatPlugin.constants[10] = 0x2d ^ 2 ^ (0x1a ^ 0);
        NChatPlugin.constants[11] = 0x54 ^ 0x19;
        NChatPlugin.constants[12] = GlyphDecoder.decode("", (byte) 121, 70).length() ^ (0xc9 ^ 0x9b);
        NChatPlugin.constants[13] = 0x3a ^ 5 ^ (0xff ^ 0x85);
        NChatPlugin.constants[14] = 0x36 ^ 0x3e;
        NChatPlugin.constants[15] = 0xac ^ 0xc5;
        NChatPlugin.constants[16] = 0x56 ^ 0x21;
        NChatPlugin.constants[17] = 123 + 138 - 83 + 22 ^ 129 + 83 - 63 + 25;
        NChatPlugin.constants[18] = 0xdd ^ 0xc5 ^ (0xe0 ^ 0x8b);
        NChatPlugin.constants[19] = 0x6e ^ 6;
        NChatPlugin.constants[20] = 0x51 ^ 0x3d;
        NChatPlugin.constants[21] = 0xf4 ^ 0xb6;
        NChatPlugin.constants[22] = 0x62 ^ 0xd;
        NChatPlugin.constants[23] = 0x9f ^ 0x86 ^ (0x58 ^ 0x73);
        NChatPlugin.constants[24] = 0xc ^ 0x36 ^ SymbolDecoder.decodeAlt("", (byte) 121, 67).length();
        NChatPlugin.constants[25] = 11 + 46 - 32 + 112 ^ 110 + 173 - 120 + 27;
        NChatPlugin.constants[26] = 0xb2 ^ 0x8e;
        NChatPlugin.constants[27] = 0xe ^ 4;
        NChatPlugin.constants[28] = 0xaa ^ 0xa3;
    }
}
