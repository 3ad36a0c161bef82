/*
 * Routes chat text and message events through the components that registerListener sorts into four
 * insertion-ordered collections: command plugins keyed by lowercased strings, formatters,
 * whole-text replacers and event handlers. replacePlaceholders scans text with PLACEHOLDER_PATTERN
 * and, for each match, asks the owning command plugin or else every formatter through the timed
 * resolvePlaceholder. It then passes the whole text through each replacer in turn. The four
 * on...Message entry points call fireEvent, which runs fixed core handlers, replacers, other
 * registered handlers and fixed closing handlers in that order, timing each one. Log and error
 * texts come from a string table that the static initializer fills and that per-site method
 * handles decrypt lazily.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;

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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public final class ChannelManager {

    /**
     * Measured in milliseconds. A formatter or replacer call whose time is strictly greater than
     * this logs a warning, so 50.0 exactly stays silent while 50.01 warns.
     */
    public static final double SLOW_THRESHOLD = 50.0;
    /**
     * Compiled once in the static block. replacePlaceholders drops the first and last character of
     * each match to form the lookup key.
     */
    public static final Pattern PLACEHOLDER_PATTERN;
    /**
     * Dispatched before any registered component on every event. A throw from any of these
     * handlers cancels the event.
     */
    private static final MessageHandler[] CORE_LISTENERS;
    /**
     * Dispatched after every registered component. As with the core set, a failure in any of these
     * cancels the event.
     */
    private static final MessageHandler[] EXTRA_LISTENERS;
    /**
     * Assigned once in loadEncryptedStrings, where the initial cipher key is derived from it by
     * XOR.
     */
    private static long keySeed;
    /**
     * Lazily filled cache with one slot per string index, 0 to 54. A null slot means the matching
     * entry of encryptedStrings has not been decrypted yet or failed to decrypt.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertexts indexed like decryptedStrings. loadEncryptedStrings fills them before any
     * lookup can run.
     */
    private static String[] encryptedStrings;
    /**
     * Handed to every handler call made by dispatchToListener.
     */
    private final nChat plugin;
    /**
     * Placeholder formatters, tried in insertion order for any match that no command plugin
     * claims.
     */
    private final Set<ChatFormatter> channels;
    /**
     * Maps a lowercased key to its plugin. LinkedHashMap keeps registration order, and putting an
     * existing key replaces its earlier plugin.
     */
    private final HashMap<String, ChatFormatPlugin> commands = new LinkedHashMap<>();
    /**
     * Handlers added by registerListener. A replacer that is also a handler is stored here too,
     * and fireEvent skips it in this set so it is not dispatched twice.
     */
    private final Set<MessageHandler> eventListeners = new LinkedHashSet<>();
    /**
     * Whole-text replacers. They run in order after per-match resolution and are also dispatched
     * as the second group of event handlers.
     */
    private final Set<PlaceholderReplacer> remoteChannels = new LinkedHashSet<>();

    static {
        // Both arrays must exist and be loaded before PLACEHOLDER_PATTERN is compiled, because
        // decryptSite0 reads string index 54 from the table. Moving the pattern above these lines
        // would make class initialization fail.
        decryptedStrings = new String[55];
        encryptedStrings = new String[55];
        loadEncryptedStrings();
        PLACEHOLDER_PATTERN = Pattern.compile(decryptSite0(54, 0xFF8034D8517B8FFCL));
        // These handler objects are created once per class, so every ChannelManager instance
        // shares the same core and closing handler instances.
        CORE_LISTENERS = new MessageHandler[] {ChatSpoofFilter.INSTANCE, new CapsLockFilter(), new MessageFilter2()};
        EXTRA_LISTENERS = new MessageHandler[] {new PipelineEndListener(), new MessageFormatter()};
    }

    /**
     * Only stores state. Until registerListener or registerCommand is called, a fresh manager
     * resolves no placeholders, and events reach only the fixed core and closing handlers.
     */
    public ChannelManager(nChat plugin) {
        channels = new LinkedHashSet<>();
        this.plugin = plugin;
    }

    /**
     * Runs once from the static initializer and fills all 55 entries of encryptedStrings used by
     * later lookups. Any failure is rethrown unchecked, which aborts class initialization, so the
     * class never becomes usable with a partly filled table.
     */
    private static void loadEncryptedStrings() {
        try {
            keySeed = -35970693334331411L;
            // The key for this step is the seed combined with a fixed mask by XOR. The method a
            // builds its own key for each lookup from the long argument it receives.
            long key = keySeed ^ 0x42523e0b3286fcc3L;
            Cipher decryptor = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            // Packs the 64-bit key into 8 bytes, most significant first. Index 0 takes bits 63 to
            // 56 directly. Each later index i shifts the key left by 8 times i bits to drop the
            // bytes above it, then the unsigned shift right by 56 keeps the next byte. For i = 1
            // the top byte is shifted out and the former second byte becomes the result.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV array is eight bytes long, the DES block size.
            decryptor.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Only the first pass is taken.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each slot index here is the string index that call sites later pass as
                        // their first argument. For example, index 54 is used for
                        // PLACEHOLDER_PATTERN and index 0 for the null-object message in
                        // registerListener.
                        encryptedStrings[0] = TextPool.unpack("", (byte) 35, 70);
                        encryptedStrings[1] = TextVault.unpack("", (byte) 35, 70);
                        encryptedStrings[2] = TextStore.unmask("", (byte) 35, 66);
                        encryptedStrings[3] = TextBank.unscramble("", (byte) 35, 67);
                        encryptedStrings[4] = TextArchive.unpack("", (byte) 35, 70);
                        encryptedStrings[5] = TextCache.unpack("", (byte) 35, 70);
                        encryptedStrings[6] = TextRegistry.unpack("", (byte) 35, 70);
                        encryptedStrings[7] = TextLedger.unscramble("", (byte) 35, 67);
                        encryptedStrings[8] = TextCatalog.decode("", (byte) 35, 65);
                        encryptedStrings[9] = TextArchive.reveal("", (byte) 35, 68);
                        encryptedStrings[10] = TextCache.decode("", (byte) 35, 65);
                        encryptedStrings[11] = TextIndex.decode("", (byte) 35, 65);
                        encryptedStrings[12] = TextArchive.unmask("", (byte) 35, 66);
                        encryptedStrings[13] = TextReserve.unmask("", (byte) 35, 66);
                        encryptedStrings[14] = TextDepot.reveal("", (byte) 35, 68);
                        encryptedStrings[15] = TextRecord.decode("", (byte) 35, 65);
                        encryptedStrings[16] = TextStock.unpack("", (byte) 35, 70);
                        encryptedStrings[17] = TextHoard.reveal("", (byte) 35, 68);
                        encryptedStrings[18] = TextRepository.unscramble("", (byte) 35, 67);
                        encryptedStrings[19] = TextLibrary.decode("", (byte) 35, 65);
                        encryptedStrings[20] = TextStock.decode("", (byte) 35, 65);
                        encryptedStrings[21] = TextVault.unmask("", (byte) 35, 66);
                        encryptedStrings[22] = TextCollection.restore("", (byte) 35, 69);
                        encryptedStrings[23] = TextRepository.decode("", (byte) 35, 65);
                        encryptedStrings[24] = TextRepository.decode("", (byte) 35, 65);
                        encryptedStrings[25] = TextPool.unscramble("", (byte) 35, 67);
                        encryptedStrings[26] = TextLibrary.unscramble("", (byte) 35, 67);
                        encryptedStrings[27] = TextStock.unpack("", (byte) 35, 70);
                        encryptedStrings[28] = TextPool.unpack("", (byte) 35, 70);
                        encryptedStrings[29] = TextStore.reveal("", (byte) 35, 68);
                        encryptedStrings[30] = TextBank.unpack("", (byte) 35, 70);
                        encryptedStrings[31] = TextPool.unpack("", (byte) 35, 70);
                        encryptedStrings[32] = TextRecord.reveal("", (byte) 35, 68);
                        encryptedStrings[33] = TextHoard.unpack("", (byte) 35, 70);
                        encryptedStrings[34] = TextHoard.restore("", (byte) 35, 69);
                        encryptedStrings[35] = TextReserve.restore("", (byte) 35, 69);
                        encryptedStrings[36] = TextCache.unscramble("", (byte) 35, 67);
                        encryptedStrings[37] = TextDirectory.decode("", (byte) 35, 65);
                        encryptedStrings[38] = TextCollection.restore("", (byte) 35, 69);
                        encryptedStrings[39] = TextList.reveal("", (byte) 35, 68);
                        encryptedStrings[40] = TextTable.unpack("", (byte) 35, 70);
                        encryptedStrings[41] = TextTable.unscramble("", (byte) 35, 67);
                        encryptedStrings[42] = TextDepot.decode("", (byte) 35, 65);
                        encryptedStrings[43] = TextStore.decode("", (byte) 35, 65);
                        encryptedStrings[44] = TextLibrary.decode("", (byte) 35, 65);
                        encryptedStrings[45] = TextBank.reveal("", (byte) 35, 68);
                        encryptedStrings[46] = TextHoard.unmask("", (byte) 35, 66);
                        encryptedStrings[47] = TextBundle.reveal("", (byte) 35, 68);
                        encryptedStrings[48] = TextPack.reveal("", (byte) 35, 68);
                        encryptedStrings[49] = TextIndex.unmask("", (byte) 35, 66);
                        encryptedStrings[50] = TextSet.restore("", (byte) 35, 69);
                        encryptedStrings[51] = TextLedger.unscramble("", (byte) 35, 67);
                        encryptedStrings[52] = TextCatalog.decode("", (byte) 35, 65);
                        encryptedStrings[53] = TextStore.decode("", (byte) 35, 65);
                        encryptedStrings[54] = TextCollection.restore("", (byte) 35, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = TextSet.decode("", (byte) 35, 65);
                        encryptedStrings[1] = TextPool.unpack("", (byte) 35, 70);
                        encryptedStrings[2] = TextTable.restore("", (byte) 35, 69);
                        encryptedStrings[3] = TextIndex.decode("", (byte) 35, 65);
                        encryptedStrings[4] = TextChest.unmask("", (byte) 35, 66);
                        encryptedStrings[5] = TextCollection.unpack("", (byte) 35, 70);
                        encryptedStrings[6] = TextTable.decode("", (byte) 35, 65);
                        encryptedStrings[7] = TextList.unscramble("", (byte) 35, 67);
                        encryptedStrings[8] = TextCrate.restore("", (byte) 35, 69);
                        encryptedStrings[9] = TextList.restore("", (byte) 35, 69);
                        encryptedStrings[10] = TextStock.restore("", (byte) 35, 69);
                        encryptedStrings[11] = TextRepository.reveal("", (byte) 35, 68);
                        encryptedStrings[12] = TextBank.unmask("", (byte) 35, 66);
                        encryptedStrings[13] = TextVolume.unscramble("", (byte) 35, 67);
                        encryptedStrings[14] = TextLibrary.reveal("", (byte) 35, 68);
                        encryptedStrings[15] = TextArchive.unpack("", (byte) 35, 70);
                        encryptedStrings[16] = TextPool.unmask("", (byte) 35, 66);
                        encryptedStrings[17] = TextVolume.unpack("", (byte) 35, 70);
                        encryptedStrings[18] = TextVault.reveal("", (byte) 35, 68);
                        encryptedStrings[19] = TextVolume.unmask("", (byte) 35, 66);
                        encryptedStrings[20] = TextCatalog.unpack("", (byte) 35, 70);
                        encryptedStrings[21] = TextReserve.unscramble("", (byte) 35, 67);
                        encryptedStrings[22] = TextVolume.unscramble("", (byte) 35, 67);
                        encryptedStrings[23] = TextArchive.unpack("", (byte) 35, 70);
                        encryptedStrings[24] = TextStore.unmask("", (byte) 35, 66);
                        encryptedStrings[25] = TextPack.decode("", (byte) 35, 65);
                        encryptedStrings[26] = TextBundle.unmask("", (byte) 35, 66);
                        encryptedStrings[27] = TextVolume.unscramble("", (byte) 35, 67);
                        encryptedStrings[28] = TextCollection.reveal("", (byte) 35, 68);
                        encryptedStrings[29] = TextBundle.unmask("", (byte) 35, 66);
                        encryptedStrings[30] = TextReserve.restore("", (byte) 35, 69);
                        encryptedStrings[31] = TextDepot.unscramble("", (byte) 35, 67);
                        encryptedStrings[32] = TextShelf.decode("", (byte) 35, 65);
                        encryptedStrings[33] = TextRecord.reveal("", (byte) 35, 68);
                        encryptedStrings[34] = TextTable.unpack("", (byte) 35, 70);
                        encryptedStrings[35] = TextHoard.restore("", (byte) 35, 69);
                        encryptedStrings[36] = TextRegistry.restore("", (byte) 35, 69);
                        encryptedStrings[37] = TextChest.unpack("", (byte) 35, 70);
                        encryptedStrings[38] = TextReserve.unscramble("", (byte) 35, 67);
                        encryptedStrings[39] = TextDirectory.reveal("", (byte) 35, 68);
                        encryptedStrings[40] = TextTable.unpack("", (byte) 35, 70);
                        encryptedStrings[41] = TextReserve.unmask("", (byte) 35, 66);
                        encryptedStrings[42] = TextHoard.unpack("", (byte) 35, 70);
                        encryptedStrings[43] = TextCollection.decode("", (byte) 35, 65);
                        encryptedStrings[44] = TextCache.reveal("", (byte) 35, 68);
                        encryptedStrings[45] = TextVolume.decode("", (byte) 35, 65);
                        encryptedStrings[46] = TextBank.unscramble("", (byte) 35, 67);
                        encryptedStrings[47] = TextCatalog.decode("", (byte) 35, 65);
                        encryptedStrings[48] = TextReserve.reveal("", (byte) 35, 68);
                        encryptedStrings[49] = TextRegistry.restore("", (byte) 35, 69);
                        encryptedStrings[50] = TextReserve.reveal("", (byte) 35, 68);
                        encryptedStrings[51] = TextStock.unpack("", (byte) 35, 70);
                        encryptedStrings[52] = TextIndex.decode("", (byte) 35, 65);
                        encryptedStrings[53] = TextRoll.restore("", (byte) 35, 69);
                        encryptedStrings[54] = TextPack.unpack("", (byte) 35, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = TextRecord.unscramble("", (byte) 35, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = TextCrate.restore("", (byte) 35, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow lets a checked exception leave this method without a throws clause. Writing
            // it as a throw statement tells the compiler this path ends here.
            throw rethrow(undeclared);
        }
    }

    /**
     * Sorts one object into every role it implements. A null object or a null name throws
     * IllegalArgumentException to the caller. Anything thrown inside the try block below is caught
     * and only logged with the plugin name, including the case of an object that matches no role.
     */
    public void registerListener(Named obj) {
        if (obj == null) {
            throw new IllegalArgumentException(decryptSite30(0, 0xFF8034D8517B8FFCL));
        }
        String pluginName = obj.getName();
        if (pluginName == null) {
            throw new IllegalArgumentException(decryptSite31(1, 0xFF8034D8517B8FFCL) + obj.getClass().getCanonicalName());
        }
        // Registration is announced in the log for every object except GlobalTagRegistry
        // instances.
        if (!(obj instanceof GlobalTagRegistry)) {
            DebugLog.info(decryptSite32(2, 0xFF8034D8517B8FFCL) + pluginName + decryptSite33(3, 0xFF8034D8517B8FFCL));
        }
        try {
            boolean correct = false;
            // Command plugins and formatters exclude each other: a ChatFormatPlugin goes into
            // commands only and is never added to channels, so it resolves just the keys it lists.
            if (obj instanceof ChatFormatPlugin) {
                correct = true;
                ChatFormatPlugin cmdPlugin = (ChatFormatPlugin) obj;
                // Each listed string becomes a lowercased command key. A key already held by
                // another plugin is overwritten, so the last plugin registered for it wins. An
                // empty list registers no keys but still counts as a matched role.
                for (String command : cmdPlugin.getAuthors()) {
                    commands.put(command.toLowerCase(), cmdPlugin);
                }
            } else if (obj instanceof ChatFormatter) {
                correct = true;
                ChatFormatter channel = (ChatFormatter) obj;
                channels.add(channel);
            }
            // Checked separately from the branch above, so one object can be a command plugin or
            // formatter and also a replacer and a handler.
            if (obj instanceof PlaceholderReplacer) {
                correct = true;
                PlaceholderReplacer repRemote = (PlaceholderReplacer) obj;
                remoteChannels.add(repRemote);
            }
            // A replacer that is also a handler ends up in both sets. fireEvent filters it out of
            // this set's loop.
            if (obj instanceof MessageHandler) {
                correct = true;
                MessageHandler listener = (MessageHandler) obj;
                eventListeners.add(listener);
            }
            // Thrown inside the try, so it reaches the catch below and is logged rather than
            // propagating to the caller.
            if (!correct) {
                throw new IllegalArgumentException(decryptSite34(4, 0xFF8034D8517B8FFCL) + obj.getClass().getCanonicalName());
            }
        } catch (Exception ex) {
            // The message wraps the plugin name between two table strings and attaches the
            // exception. Entries added before the failure stay registered.
            DebugLog.error(decryptSite35(5, 0xFF8034D8517B8FFCL) + pluginName + decryptSite36(6, 0xFF8034D8517B8FFCL), ex);
        }
    }

    /**
     * Returns whatever the formatter returns, which may itself be null. It also returns null when
     * the formatter throws, and both callers treat null as "leave the placeholder unchanged".
     * Catching Throwable means even an Error from one formatter does not abort the caller's
     * replacement loop.
     */
    @Nullable
    public String resolvePlaceholder(ChatFormatter formatter, Player sender, String placeholder) {
        try {
            // Timing covers the format call only. A call that throws skips the slow check and is
            // logged as an error instead.
            NanoTimer timer = new NanoTimer();
            String result = formatter.format(sender, placeholder);
            double elapsed = timer.elapsed(TimeUnit.MILLISECONDS);
            // For example, a call measured at 73.2 ms exceeds 50.0, so the warning names the
            // formatter, the placeholder and the sender, and gives the time formatted by
            // TextFormatter with 2 as the digit count.
            if (elapsed > SLOW_THRESHOLD) {
                String elapsedStr = TextFormatter.formatWithDigits(elapsed, 2);
                DebugLog.warn(decryptSite1(22, 0xFF8034D8517B8FFCL) + formatter.getName() + decryptSite2(23, 0xFF8034D8517B8FFCL) + placeholder + decryptSite3(24, 0xFF8034D8517B8FFCL) + sender.getName() + decryptSite4(25, 0xFF8034D8517B8FFCL) + elapsedStr + decryptSite5(26, 0xFF8034D8517B8FFCL));
            }
            return result;
        } catch (Throwable t) {
            // Besides logging, the failure yields null, which the callers read as "no result" and
            // keep the original text.
            DebugLog.error(decryptSite6(27, 0xFF8034D8517B8FFCL) + placeholder + decryptSite7(28, 0xFF8034D8517B8FFCL) + sender.getName() + decryptSite8(29, 0xFF8034D8517B8FFCL) + formatter.getName() + decryptSite9(30, 0xFF8034D8517B8FFCL), t);
            return null;
        }
    }

    /**
     * Binds one key directly, unlike registerListener, which takes every listed string. The key is
     * lowercased so lookups in replacePlaceholders and getCommand match it regardless of case. An
     * existing binding for the same key is replaced, and null arguments throw before anything
     * changes.
     */
    public void registerCommand(String cmd, ChatFormatPlugin plugin) {
        if (cmd == null) {
            throw new IllegalArgumentException(decryptSite51(7, 0xFF8034D8517B8FFCL));
        }
        if (plugin == null) {
            throw new IllegalArgumentException(decryptSite52(8, 0xFF8034D8517B8FFCL));
        }
        commands.put(cmd.toLowerCase(), plugin);
    }

    /**
     * The Player argument is the sender handed to every formatter and replacer. Null arguments
     * throw IllegalArgumentException, and empty text returns at once without consulting any
     * component.
     */
    public String replacePlaceholders(Player channel, String text) {
        if (channel == null) {
            throw new IllegalArgumentException(decryptSite37(11, 0xFF8034D8517B8FFCL));
        }
        if (text == null) {
            throw new IllegalArgumentException(decryptSite38(12, 0xFF8034D8517B8FFCL));
        }
        if (text.isEmpty()) {
            return text;
        }
        // Read once before scanning. When no formatters exist, matches without a command plugin
        // are passed over without iterating.
        boolean formatterFound = !channels.isEmpty();

        // The matcher walks the original input string even though text is reassigned inside the
        // loop. As a result, substituted values are never rescanned for further placeholders, and
        // match positions stay valid.
        for (Matcher m = PLACEHOLDER_PATTERN.matcher(text); m.find(); ) {
            String found = m.group();
            // Lowercasing makes the lookup case-insensitive, but the replacement still targets
            // found, which keeps the match's original case.
            String key = found.toLowerCase();
            // A match of two characters or fewer has nothing between its first and last character,
            // so it is left in the text untouched.
            if (key.length() <= 2) {
                continue;
            }

            // Drops one character from each end. For example, a seven-character match keeps the
            // five characters in the middle as the key.
            String cmdKey = key.substring(1, key.length() - 1);
            ChatFormatPlugin cmdPlugin = commands.get(cmdKey);
            // A command plugin owns its key: once one is found, the formatters are not tried, even
            // if the plugin returns null and the text stays unchanged.
            if (cmdPlugin != null) {
                String formatterResult = resolvePlaceholder(cmdPlugin, channel, cmdKey);
                if (formatterResult != null) {
                    // String.replace swaps every occurrence of the match. A placeholder repeated
                    // in the text is therefore resolved on its first find, and later finds of the
                    // same match replace nothing.
                    text = text.replace(found, formatterResult);
                }
                continue;
            }

            if (formatterFound) {
                // Every formatter is asked, not just until one answers. After the first non-null
                // result the match is normally gone from text, so later results change nothing
                // unless an earlier result brought the match back.
                for (ChatFormatter formatter : channels) {
                    String formatterResult = resolvePlaceholder(formatter, channel, cmdKey);
                    if (formatterResult != null) {
                        text = text.replace(found, formatterResult);
                    }
                }
            }
        }

        // Replacers run after per-match resolution and see the text as it now stands. Each one
        // receives the previous replacer's output, so the order of registration decides the chain.
        if (!remoteChannels.isEmpty()) {
            // Captured before the first replacer runs, so slow warnings show the input to the
            // whole chain rather than the input to the slow replacer.
            String oldText = text;
            for (PlaceholderReplacer remoteChannel : remoteChannels) {
                NanoTimer timer = new NanoTimer();
                try {
                    String result = remoteChannel.replacePlaceholders(channel, text);
                    // A null result keeps the text from the previous step and is only noted at
                    // debug level.
                    if (result != null) {
                        text = result;
                    } else {
                        DebugLog.debug(decryptSite39(13, 0xFF8034D8517B8FFCL) + remoteChannel.getName() + decryptSite40(14, 0xFF8034D8517B8FFCL));
                    }
                } catch (Throwable t) {
                    // A throwing replacer is logged and skipped, and text stays as it was before
                    // that replacer ran.
                    DebugLog.error(decryptSite41(15, 0xFF8034D8517B8FFCL) + remoteChannel.getName() + decryptSite42(16, 0xFF8034D8517B8FFCL), t);
                }
                // Measured after the try, so time spent in a failing replacer is also checked
                // against the threshold.
                double elapsed = timer.elapsed(TimeUnit.MILLISECONDS);
                if (elapsed > SLOW_THRESHOLD) {
                    String elapsedStr = TextFormatter.formatWithDigits(elapsed, 2);
                    DebugLog.warn(decryptSite43(17, 0xFF8034D8517B8FFCL) + remoteChannel.getName()
                            + decryptSite44(18, 0xFF8034D8517B8FFCL) + oldText
                            + decryptSite45(19, 0xFF8034D8517B8FFCL) + channel.getName()
                            + decryptSite46(20, 0xFF8034D8517B8FFCL) + elapsedStr
                            + decryptSite47(21, 0xFF8034D8517B8FFCL));
                }
            }
        }

        return text;
    }

    /**
     * Case-insensitive lookup in the same map that registerCommand and registerListener fill.
     * Returns null when no plugin holds the key and throws on a null name.
     */
    @Nullable
    public ChatFormatPlugin getCommand(String name) {
        if (name == null) {
            throw new IllegalArgumentException(decryptSite48(10, 0xFF8034D8517B8FFCL));
        }
        return commands.get(name.toLowerCase());
    }

    /**
     * Maps the byte code chosen by the public entry points to a handler method: 0 is public, 1
     * proxy public, 2 private and 3 proxy private. The cast assumes the code matches the event's
     * class, so a mismatch surfaces as a ClassCastException that fireEvent catches like any
     * handler failure. Any other code throws UnsupportedOperationException naming the code and the
     * event class.
     */
    private void dispatchToListener(MessageEvent<?> event, MessageHandler listener, byte eventType) {
        switch (eventType) {
            case 0: {
                listener.onPublicMessage((PublicMessageEvent) event, plugin);
                break;
            }
            case 1: {
                listener.onProxyPublicMessage((ProxyPublicMessageEvent) event, plugin);
                break;
            }
            case 2: {
                listener.onPrivateMessage((PrivateMessageEvent) event, plugin);
                break;
            }
            case 3: {
                listener.onProxyPrivateMessage((ProxyPrivateMessageEvent) event, plugin);
                break;
            }
            default:
                throw new UnsupportedOperationException(decryptSite11(52, 0xFF8034D8517B8FFCL) + eventType + decryptSite12(53, 0xFF8034D8517B8FFCL) + event.getClass().getCanonicalName());
        }
    }

    /**
     * Runs four groups in a fixed order and gives each handler its own begin and end section,
     * closed in finally so even a failing handler's time is recorded. A throw from a core or
     * closing handler cancels the event; one from a replacer or registered handler is only logged.
     * In both cases the remaining handlers still run, since nothing here checks the cancelled
     * flag.
     */
    private void fireEvent(MessageEvent<?> event, String channelDescription, byte eventType, String eventLabel) {
        // Capacity is the sum of the four group sizes. A replacer that is also a handler is
        // counted in both remoteChannels and eventListeners but timed only once, so the sum is at
        // least the number of sections actually used.
        SectionTimer timer = new SectionTimer(CORE_LISTENERS.length + remoteChannels.size() + eventListeners.size() + EXTRA_LISTENERS.length);

        // Core handlers run first, before any registered component sees the event.
        for (MessageHandler listener : CORE_LISTENERS) {
            timer.begin();
            try {
                dispatchToListener(event, listener, eventType);
            } catch (Throwable t) {
                // Cancelled before logging, so every handler that runs after this one sees the
                // event marked as cancelled.
                event.setCancelled(true);
                DebugLog.error(decryptSite13(36, 0xFF8034D8517B8FFCL) + eventLabel + decryptSite14(37, 0xFF8034D8517B8FFCL) + listener.getName() + decryptSite15(38, 0xFF8034D8517B8FFCL), t);
            } finally {
                timer.end(listener.getName());
            }
        }

        // Replacers are dispatched as handlers here, which relies on PlaceholderReplacer being a
        // MessageHandler type.
        for (PlaceholderReplacer remote : remoteChannels) {
            timer.begin();
            try {
                dispatchToListener(event, remote, eventType);
            } catch (Throwable t) {
                // Unlike the core group, a failing replacer does not cancel the event; the error
                // is only logged with the event label and the replacer name.
                DebugLog.error(decryptSite16(39, 0xFF8034D8517B8FFCL) + eventLabel + decryptSite17(40, 0xFF8034D8517B8FFCL) + remote.getName() + decryptSite18(41, 0xFF8034D8517B8FFCL), t);
            } finally {
                timer.end(remote.getName());
            }
        }

        for (MessageHandler listener : eventListeners) {
            // Skipped because the loop above already dispatched every replacer. Without this
            // check, a replacer registered in both sets would handle the event twice.
            if (listener instanceof PlaceholderReplacer) {
                continue;
            }
            timer.begin();
            try {
                dispatchToListener(event, listener, eventType);
            } catch (Throwable t) {
                // The log line adds the handler's canonical class name to its name, so two
                // handlers that report the same name can still be told apart.
                DebugLog.error(decryptSite19(42, 0xFF8034D8517B8FFCL) + eventLabel + decryptSite20(43, 0xFF8034D8517B8FFCL) + listener.getName() + decryptSite21(44, 0xFF8034D8517B8FFCL) + listener.getClass().getCanonicalName() + decryptSite22(45, 0xFF8034D8517B8FFCL), t);
            } finally {
                timer.end(listener.getName());
            }
        }

        // Closing handlers run last and see the event after every earlier group has acted on it.
        for (MessageHandler listener : EXTRA_LISTENERS) {
            timer.begin();
            try {
                dispatchToListener(event, listener, eventType);
            } catch (Throwable t) {
                event.setCancelled(true);
                DebugLog.error(decryptSite23(46, 0xFF8034D8517B8FFCL) + eventLabel + decryptSite24(47, 0xFF8034D8517B8FFCL) + listener.getName() + decryptSite25(48, 0xFF8034D8517B8FFCL), t);
            } finally {
                timer.end(listener.getName());
            }
        }

        // The summary appends the SectionTimer's string form and is built only when debug logging
        // is on, so the concatenation costs nothing otherwise.
        if (DebugLog.isDebugEnabled()) {
            DebugLog.info(decryptSite26(49, 0xFF8034D8517B8FFCL) + channelDescription + decryptSite27(50, 0xFF8034D8517B8FFCL) + event.getClass().getSimpleName() + decryptSite28(51, 0xFF8034D8517B8FFCL) + timer);
        }
    }

    /**
     * Passes the channel name as the description and code 0, so dispatchToListener calls
     * onPublicMessage on each handler.
     */
    public void onPublicMessage(PublicMessageEvent event) {
        fireEvent(event, event.getChannel().getName(), (byte) 0, decryptSite53(31, 0xFF8034D8517B8FFCL));
    }

    /**
     * Passes code 1, so each handler's onProxyPublicMessage receives the event.
     */
    public void onProxyPublicMessage(ProxyPublicMessageEvent event) {
        fireEvent(event, event.getChannel().getName(), (byte) 1, decryptSite54(32, 0xFF8034D8517B8FFCL));
    }

    /**
     * The description joins the sender and target channel names with a separator string from the
     * table, and code 2 selects onPrivateMessage.
     */
    public void onPrivateMessage(PrivateMessageEvent event) {
        fireEvent(event, event.getSenderChannel().getName() + decryptSite49(33, 0xFF8034D8517B8FFCL) + event.getTargetChannel().getName(), (byte) 2, decryptSite50(34, 0xFF8034D8517B8FFCL));
    }

    /**
     * Passes code 3, which dispatchToListener routes to onProxyPrivateMessage. Only one channel
     * name forms the description.
     */
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event) {
        fireEvent(event, event.getChannel().getName(), (byte) 3, decryptSite29(35, 0xFF8034D8517B8FFCL));
    }

    /**
     * Removes the lowercased key, so any casing of a registered command works, and removing an
     * absent key does nothing. Other keys bound to the same plugin stay registered.
     */
    public void removeCommand(String cmd) {
        if (cmd == null) {
            throw new IllegalArgumentException(decryptSite10(9, 0xFF8034D8517B8FFCL));
        }
        commands.remove(cmd.toLowerCase());
    }

    /**
     * Returns the internal set itself, not a copy, so changes made through it affect which
     * formatters replacePlaceholders consults.
     */
    public Set<ChatFormatter> getChannels() {
        return channels;
    }

    // Bootstrap for the decryptSite call sites; links them to the string decryptor.
    private static Object bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class by name, using a descriptor read from
        // TextArchive, adapts it to the requested call-site type with asType, and wraps it in a
        // MutableCallSite. Any lookup or adaptation failure becomes a RuntimeException that names
        // the site and its type, with the original cause attached.
        try {
            return new MutableCallSite(lookup.findStatic(ChannelManager.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextArchive.decode("", (byte) 86, 65),
                            ChannelManager.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(TextChest.decode("", (byte) 86, 65) + name
                    + TextCollection.unpack("", (byte) 86, 70) + type.toString(), e);
        }
    }

    // Found by name through bootstrapDecrypt.
    private static String a(int n, long n2) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Builds the DES key from the caller's long after a second XOR mask, then decrypts and
        // caches string n on first use; later calls with the same n return the cached String. Key
        // bytes are packed most significant first, as in loadEncryptedStrings. An n outside 0 to
        // 54 throws ArrayIndexOutOfBoundsException.
        n2 ^= (0x11 ^ 0x42523e0b3286fcc3L);
        // There is no locking. Two threads asking for the same uncached index may both decrypt it,
        // and each stores the same plaintext, since the input and key are identical.
        if (decryptedStrings[n] == null) {
            final Cipher decryptor;
            final SecretKeyFactory instance;
            try {
                decryptor = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                instance = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            }
            catch (Exception cause) {
                // A missing algorithm or provider becomes an unchecked RuntimeException with a
                // table message, and the original exception is not attached as its cause.
                throw new RuntimeException(TextLibrary.restore("", (byte) 12, 69));
            }
            final byte[] array = new byte[8];
            array[0] = (byte)(long)(n2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(n2 << 8 * i >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with the same eight-byte IV length as in
            // loadEncryptedStrings.
            decryptor.init(2, instance.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to ciphertext, decrypted and read as UTF-8. A malformed
            // entry throws here and leaves the slot null, so the next call for that index tries
            // again.
            decryptedStrings[n] = new String(decryptor.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[n];
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable, checked or not, propagates
     * unchanged. The declared return type lets callers write throw rethrow(t) and end the path for
     * the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves a string through a lazily linked call site cached in cell 0 of
     * CallSiteLinkage.cells. On the first call it fetches the bootstrap handle and runs it with
     * this class's lookup, an empty name and the type from decryptType, then stores either the
     * CallSite or the LinkageError. The static initializer calls it with index 54 to build
     * PLACEHOLDER_PATTERN.
     */
    private static String decryptSite0(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        // keep uses compareAndSet, so if two threads link at the same time, the first stored
        // result wins and both use it.
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                // A failed link is stored too, so every later call rethrows the same error from
                // get instead of linking again.
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact int, long to String signature. linkSite already checked
            // the target type against decryptType, so this call matches it.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // pass rethrows the target's throwable without wrapping it, including the checked
            // exceptions declared by a.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Finds the static bootstrap method once and caches it in cell 1, which every decryptSite
     * method shares. failure converts reflective lookup errors to the matching LinkageError, so a
     * missing method is remembered and rethrown on each call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelManager.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    /**
     * Matches the three arguments linkSite passes to the bootstrap: lookup, name and type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * The type every decryptSite target must have: the string index as int and the key as long,
     * returning String.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, (Class<?>[])new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Links like decryptSite0 but caches in cell 2. resolvePlaceholder calls it with index 22 for
     * the first piece of the slow-formatter warning.
     */
    private static String decryptSite1(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 3. resolvePlaceholder calls it with index 23 for the slow-warning text placed
     * after the formatter name.
     */
    private static String decryptSite2(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 4. resolvePlaceholder calls it with index 24 for the slow-warning text placed
     * after the placeholder.
     */
    private static String decryptSite3(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 5. resolvePlaceholder calls it with index 25 for the slow-warning text placed
     * after the sender name.
     */
    private static String decryptSite4(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 6. resolvePlaceholder calls it with index 26 for the text that closes the slow
     * warning after the elapsed time.
     */
    private static String decryptSite5(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 7. resolvePlaceholder calls it with index 27 for the first piece of the
     * formatter-failure message.
     */
    private static String decryptSite6(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 8. resolvePlaceholder calls it with index 28 for the failure text placed after the
     * placeholder.
     */
    private static String decryptSite7(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 9. resolvePlaceholder calls it with index 29 for the failure text placed after the
     * sender name.
     */
    private static String decryptSite8(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 10. resolvePlaceholder calls it with index 30 for the text that closes the
     * formatter-failure message.
     */
    private static String decryptSite9(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 11. removeCommand calls it with index 9 for its null-argument message.
     */
    private static String decryptSite10(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(11, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 12. dispatchToListener calls it with index 52 for the unknown-code message, before
     * the code.
     */
    private static String decryptSite11(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(12, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 13. dispatchToListener calls it with index 53 for the unknown-code text placed
     * before the event class name.
     */
    private static String decryptSite12(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(13);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(13, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 14. fireEvent calls it with index 36 for the first piece of the core-handler
     * failure message.
     */
    private static String decryptSite13(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(14);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(14, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 15. fireEvent calls it with index 37 for the core-failure text placed after the
     * event label.
     */
    private static String decryptSite14(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(15);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(15, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 16. fireEvent calls it with index 38 for the text that closes the core-handler
     * failure message.
     */
    private static String decryptSite15(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(16);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(16, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 17. fireEvent calls it with index 39 for the first piece of the replacer failure
     * message.
     */
    private static String decryptSite16(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(17);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(17, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 18. fireEvent calls it with index 40 for the replacer-failure text placed after
     * the event label.
     */
    private static String decryptSite17(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(18);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(18, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 19. fireEvent calls it with index 41 for the text that closes the replacer failure
     * message.
     */
    private static String decryptSite18(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(19);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(19, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(19, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 20. fireEvent calls it with index 42 for the first piece of the registered-handler
     * failure message.
     */
    private static String decryptSite19(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(20);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(20, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 21. fireEvent calls it with index 43 for the text placed after the event label in
     * that message.
     */
    private static String decryptSite20(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(21);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(21, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(21, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 22. fireEvent calls it with index 44 for the text between the handler name and its
     * class name.
     */
    private static String decryptSite21(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(22);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(22, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(22, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 23. fireEvent calls it with index 45 for the text that closes the
     * registered-handler failure message.
     */
    private static String decryptSite22(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(23);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(23, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(23, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 24. fireEvent calls it with index 46 for the first piece of the closing-handler
     * failure message.
     */
    private static String decryptSite23(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(24);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(24, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(24, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 25. fireEvent calls it with index 47 for the closing-failure text placed after the
     * event label.
     */
    private static String decryptSite24(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(25);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(25, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(25, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 26. fireEvent calls it with index 48 for the text that closes the closing-handler
     * failure message.
     */
    private static String decryptSite25(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(26);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(26, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(26, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 27. fireEvent calls it with index 49 for the first piece of the debug timing
     * summary.
     */
    private static String decryptSite26(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(27);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(27, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(27, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 28. fireEvent calls it with index 50 for the summary text placed after the channel
     * description.
     */
    private static String decryptSite27(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(28);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(28, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(28, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 29. fireEvent calls it with index 51 for the summary text placed before the timer.
     */
    private static String decryptSite28(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(29);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(29, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(29, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 30. onProxyPrivateMessage calls it with index 35 for its event label.
     */
    private static String decryptSite29(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(30);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(30, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(30, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 31. registerListener calls it with index 0 for the null-object message.
     */
    private static String decryptSite30(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(31);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(31, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(31, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 32. registerListener calls it with index 1 for the null-name message, before the
     * class name.
     */
    private static String decryptSite31(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(32);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(32, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(32, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 33. registerListener calls it with index 2 for the registration log text placed
     * before the name.
     */
    private static String decryptSite32(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(33);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(33, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(33, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 34. registerListener calls it with index 3 for the registration log text placed
     * after the name.
     */
    private static String decryptSite33(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(34);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(34, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(34, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 35. registerListener calls it with index 4 for the no-matching-role message,
     * before the class name.
     */
    private static String decryptSite34(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(35);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(35, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(35, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 36. registerListener calls it with index 5 for the registration-error text placed
     * before the name.
     */
    private static String decryptSite35(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(36);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(36, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(36, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 37. registerListener calls it with index 6 for the registration-error text placed
     * after the name.
     */
    private static String decryptSite36(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(37);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(37, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(37, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 38. replacePlaceholders calls it with index 11 for the null-player message.
     */
    private static String decryptSite37(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(38);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(38, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(38, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 39. replacePlaceholders calls it with index 12 for the null-text message.
     */
    private static String decryptSite38(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(39);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(39, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(39, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 40. replacePlaceholders calls it with index 13 for the null-result debug text
     * placed before the replacer name.
     */
    private static String decryptSite39(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(40);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(40, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(40, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 41. replacePlaceholders calls it with index 14 for the null-result debug text
     * placed after the replacer name.
     */
    private static String decryptSite40(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(41);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(41, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(41, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 42. replacePlaceholders calls it with index 15 for the replacer-error text placed
     * before the name.
     */
    private static String decryptSite41(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(42);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(42, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(42, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 43. replacePlaceholders calls it with index 16 for the replacer-error text placed
     * after the name.
     */
    private static String decryptSite42(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(43);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(43, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(43, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 44. replacePlaceholders calls it with index 17 for the first piece of the
     * slow-replacer warning.
     */
    private static String decryptSite43(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(44);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(44, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(44, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 45. replacePlaceholders calls it with index 18 for the slow-replacer text placed
     * before the original text.
     */
    private static String decryptSite44(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(45);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(45, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(45, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 46. replacePlaceholders calls it with index 19 for the slow-replacer text placed
     * before the sender name.
     */
    private static String decryptSite45(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(46);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(46, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(46, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 47. replacePlaceholders calls it with index 20 for the slow-replacer text placed
     * before the elapsed time.
     */
    private static String decryptSite46(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(47);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(47, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(47, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 48. replacePlaceholders calls it with index 21 for the text that closes the
     * slow-replacer warning.
     */
    private static String decryptSite47(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(48);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(48, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(48, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 49. getCommand calls it with index 10 for its null-name message.
     */
    private static String decryptSite48(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(49);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(49, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(49, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 50. onPrivateMessage calls it with index 33 for the separator between the sender
     * and target channel names.
     */
    private static String decryptSite49(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(50);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(50, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(50, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 51. onPrivateMessage calls it with index 34 for its event label.
     */
    private static String decryptSite50(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(51);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(51, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(51, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 52. registerCommand calls it with index 7 for the null-key message.
     */
    private static String decryptSite51(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(52);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(52, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(52, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 53. registerCommand calls it with index 8 for the null-plugin message.
     */
    private static String decryptSite52(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(53);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(53, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(53, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 54. onPublicMessage calls it with index 31 for its event label.
     */
    private static String decryptSite53(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(54);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(54, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(54, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses cell 55, the last cell. onProxyPublicMessage calls it with index 32 for its event
     * label.
     */
    private static String decryptSite54(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(55);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(55, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(55, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Holds, for one cell, either the linked object or the LinkageError raised while linking.
     * Instances never change after construction.
     */
    private static final class CallSiteLinkage {
        /**
         * 56 cells: cell 0 is decryptSite0, cell 1 is the bootstrap handle, and cells 2 to 55 are
         * decryptSite1 to decryptSite54.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(56);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only into an empty cell and returns whatever the cell holds afterwards. A thread
         * that loses the race discards its own result and adopts the winner's.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return cells.get(n);
        }

        /**
         * Throws the stored error on every call when linking failed. Otherwise it returns the
         * CallSite or MethodHandle, which the caller casts.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, then checks that it produced a
         * CallSite whose target type equals array[2]. The ClassCastException or
         * WrongMethodTypeException thrown for a bad result is caught by the Throwable clause and
         * wrapped in BootstrapMethodError, a LinkageError that the decryptSite methods store.
         * Errors pass through unchanged.
         */
        static Object linkSite(final MethodHandle methodHandle, final Object... array) {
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
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Keeps a LinkageError cause as it is. Otherwise it picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, falls back to
         * IncompatibleClassChangeError, and chains the original cause or the exception itself. For
         * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
         * is that exception.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            LinkageError ex2;
            if (ex.getCause() instanceof LinkageError) {
                ex2 = (LinkageError)ex.getCause();
            }
            else {
                ex2 = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    ex2 = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    ex2 = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    ex2 = new NoSuchFieldError(ex.getMessage());
                }
                ex2.initCause((ex.getCause() == null) ? ex : ex.getCause());
            }
            return ex2;
        }

        /**
         * Same unchecked rethrow as rethrow, so checked throwables from a call-site target leave
         * the decryptSite methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
