/*
 * Fetches a new plugin jar and its pgp file into the config folder, checks them, and replaces the
 * running plugin jar with the new one when the JVM shuts down. runUpdate claims the running flag
 * so only one download task runs at a time, downloads both files and logs the result. applyUpdate
 * runs only while no download holds that flag; it checks the jar's hash against the remote token
 * and verifies the jar against the pgp file, then registers a shutdown-hook thread that renames
 * and deletes the files. Path parts and log text come from 56 indexed strings: each stringSite
 * method links a call site through bootstrap to method a, which decrypts cipherTexts[n] with a DES
 * key derived from its long argument and caches the text in plainCache. Linkage stores each site's
 * linking outcome in a shared array, and only the first outcome stored for a cell is kept.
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

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Lombok builds a constructor that takes only host, because running is final but already
 * initialised and enabled is not final.
 */
@RequiredArgsConstructor
public class PluginUpdater {

    /**
     * Supplies the folders, version string, task runner, remote connection data and names that
     * both update steps read.
     */
    private final PluginFacade<?> host;
    /**
     * Lombok adds isEnabled and setEnabled. The static block runs before any instance exists and
     * sets intValue32 to 1, so a new updater starts enabled; applyUpdate still proceeds when this
     * is false as long as the remote config reports enabled.
     */
    @Getter @Setter
    private boolean enabled = intValue32 != 0;

    /**
     * True while a runUpdate task is pending or running; runUpdate claims it with getAndSet, the
     * task's finally block clears it, and applyUpdate does nothing while it is set.
     */
    private final AtomicBoolean running = new AtomicBoolean();

    /**
     * Rotates 2^30 right by 30 (222 mod 32) and left by 2 (-222 mod 32), which gives 1, so
     * running.getAndSet(startedFlag != 0) always stores true.
     */
    private static int startedFlag = 1073741824 >>> 222 | 1073741824 << ~222 + 1;

    /**
     * Decrypted strings by index, filled lazily by a; null means not yet decrypted.
     */
    private static String[] plainCache;
    /**
     * Base64 ciphertexts by the same index as plainCache, written once by initCipherTexts during
     * class initialisation.
     */
    private static String[] cipherTexts;
    /**
     * Written by initCipherTexts just before it derives a key from it.
     */
    private static long keySeed;

    /**
     * Value handed to a callback when runUpdate finds a download already running.
     */
    private static int successValue;
    /**
     * Argument for host.setDebugMode in runUpdate.
     */
    private static int defaultFlag;
    private static int intValue24;
    /**
     * The long fields only feed the key argument of the string sites, either directly or as the
     * XOR of two of them; their values matter only to a.
     */
    private static long longValue109;
    private static long longValue199;
    private static int intValue56;
    private static int intValue42;
    private static long longValue155;
    private static int intValue9;
    private static int intValue47;
    private static long longValue115;
    private static int intValue61;
    private static long longValue94;
    private static int intValue112;
    private static long longValue176;
    private static long longValue158;
    private static int intValue171;
    private static long longValue101;
    private static int intValue20;
    private static int intValue121;
    private static long longValue179;
    private static long longValue167;
    private static int intValue45;
    private static int intValue66;
    private static long longValue4;
    private static long longValue137;
    private static int intValue67;
    private static int intValue113;
    private static long longValue107;
    private static long longValue18;
    private static int intValue148;
    private static long longValue21;
    private static int intValue30;
    private static int intValue124;
    private static long longValue37;
    private static int intValue149;
    private static int intValue70;
    private static long longValue202;
    private static long longValue135;
    private static int intValue172;
    private static int intValue120;
    private static long longValue92;
    private static long longValue196;
    private static int intValue111;
    private static int intValue138;
    private static long longValue83;
    private static int intValue46;
    private static long longValue166;
    private static long longValue110;
    private static int intValue168;
    private static long longValue69;
    private static int intValue195;
    private static long longValue51;
    private static long longValue126;
    private static int intValue104;
    private static long longValue58;
    private static int intValue34;
    private static long longValue193;
    private static long longValue85;
    private static int intValue39;
    private static long longValue15;
    private static long longValue1;
    private static int intValue177;
    private static int intValue27;
    private static long longValue78;
    private static int intValue12;
    private static int intValue81;
    private static long longValue102;
    private static int intValue76;
    private static long longValue203;
    private static int intValue40;
    private static long longValue57;
    private static long longValue119;
    private static int intValue128;
    private static int intValue139;
    private static long longValue7;
    private static int intValue146;
    private static long longValue68;
    private static long longValue43;
    private static int intValue28;
    private static int intValue32;
    private static int intValue123;
    private static int intValue175;
    private static long longValue192;
    private static int intValue16;
    private static long longValue29;
    private static long longValue154;
    private static int intValue63;
    private static int intValue116;
    private static int intValue161;
    private static long longValue84;
    private static long longValue50;
    private static int intValue131;
    private static int intValue80;
    private static long longValue151;
    private static long longValue100;
    private static int intValue190;
    private static int intValue41;
    private static int intValue52;
    private static long longValue10;
    private static long longValue71;
    private static int intValue72;
    private static int intValue140;
    private static long longValue8;
    private static long longValue2;
    private static int intValue75;
    private static long longValue79;
    /**
     * Connect timeout handed to MessageBuilder in runUpdate.
     */
    private static int intValue134;
    /**
     * Read timeout handed to MessageBuilder in runUpdate.
     */
    private static int intValue74;
    private static int intValue88;
    private static long longValue157;
    private static int intValue114;
    private static long longValue106;
    private static int intValue95;
    private static long longValue136;
    private static int intValue44;
    private static int intValue129;
    private static int intValue117;
    private static int intValue150;
    private static long longValue183;
    private static long longValue103;
    private static int intValue200;
    private static int intValue165;
    private static long longValue17;
    private static int intValue89;
    private static long longValue201;
    private static long longValue156;
    private static int intValue59;
    private static int intValue49;
    private static int intValue93;
    private static int intValue182;
    private static int intValue96;
    private static long longValue188;
    private static long longValue194;
    private static int intValue91;
    private static long longValue108;
    private static int intValue187;
    private static int intValue36;
    private static long longValue142;
    private static int intValue62;
    private static int intValue55;
    private static int intValue198;
    private static int intValue127;
    private static int intValue87;
    private static long longValue191;
    private static int intValue170;
    private static int intValue82;
    private static long longValue14;
    private static int intValue162;
    private static long longValue48;
    private static long longValue122;
    private static int intValue169;
    private static int intValue54;
    private static int intValue197;
    private static int intValue178;
    private static long longValue33;
    private static long longValue141;
    private static int intValue180;
    private static long longValue23;
    private static long longValue164;
    private static int intValue73;
    private static long longValue185;
    private static int intValue97;
    private static long longValue6;
    private static long longValue99;
    private static int intValue105;
    private static long longValue143;
    private static long longValue159;
    private static int intValue5;
    private static long longValue145;
    private static int intValue60;
    private static int intValue26;
    private static long longValue125;
    private static long longValue25;
    private static int intValue163;
    private static long longValue65;
    private static long longValue118;
    private static int intValue173;
    private static long longValue53;
    private static long longValue38;
    private static int intValue13;
    private static int intValue86;
    private static int intValue181;
    private static int intValue11;
    private static long longValue132;
    private static long longValue147;
    private static int intValue133;
    private static int intValue174;
    private static long longValue19;
    private static long longValue77;
    private static int intValue184;
    private static int intValue98;
    private static int intValue35;
    private static int intValue31;
    private static int intValue130;
    private static int intValue90;

    /**
     * runUpdate without a result callback, so the outcome shows only in the log.
     */
    public void start() {
        runUpdate(null);
    }

    /**
     * Reports the outcome to callback, which may be null; the download and checks run inside the
     * task given to execute, and this method returns as soon as the task is handed over.
     */
    public void runUpdate(@Nullable Consumer<Boolean> callback) {
        // getAndSet makes the check and the claim one atomic step, so two callers cannot both
        // start a download; the loser gets successValue != 0, which is true, without any work
        // being done.
        if (running.getAndSet(startedFlag != 0)) {
            if (callback != null) {
                callback.accept(successValue != 0);
            }
            return;
        }

        // The running flag stays set until this task's finally block, whichever way the task ends.
        host.setDebugMode(defaultFlag != 0).execute(() -> {
            try {
                // Started before any file or network work, so the logged elapsed time covers both
                // downloads and the signature check.
                NanoTimer elapsedTimer = new NanoTimer();
                MessageBuilder messageBuilder = MessageBuilder.create();
                messageBuilder.setConnectTimeout(intValue134);
                messageBuilder.setReadTimeout(intValue74);

                // applyUpdate looks for this jar under the config folder with the version plus a
                // suffix, built there from sites 1 and 2; both pairs of parts must give the same
                // path or applyUpdate finds no jar.
                File jarFile = new File(
                        host.getConfigFolder() + File.separator + stringSite33(intValue88, longValue157),
                        host.getVersion() + stringSite34(intValue114, longValue106));
                // A leftover jar is removed before downloading; if it exists and cannot be deleted
                // the update stops and the callback gets false, as intValue129 is 0.
                if (jarFile.exists() && !jarFile.delete()) {
                    DebugLog.error(stringSite35(intValue95, longValue136));
                    if (callback != null) {
                        callback.accept(intValue129 != 0);
                    }
                    return;
                }

                File pgpFile = new File(
                        host.getConfigFolder() + File.separator + stringSite36(intValue150, longValue183 ^ longValue103),
                        host.getVersion() + stringSite37(intValue200 & intValue165, longValue17));
                // Same rule for the pgp file: an undeletable old copy stops the update with false
                // (intValue49 is 0).
                if (pgpFile.exists() && !pgpFile.delete()) {
                    DebugLog.error(stringSite38(intValue89, longValue201 ^ longValue156));
                    if (callback != null) {
                        callback.accept(intValue49 != 0);
                    }
                    return;
                }

                // The jar is fetched first, with the connection's getSecret value as the first
                // argument; if it fails the pgp file is never requested.
                DownloadResult downloadStatus = messageBuilder.download(
                        host.getPermissions().getConnection().getSecret(), jarFile, intValue182);
                // A result whose isEnabled is false counts as failure; the warning carries its
                // code and timestamp, and the callback gets false.
                if (!downloadStatus.isEnabled()) {
                    DebugLog.warn(
                            stringSite39(intValue96, longValue188 ^ longValue194)
                                    + downloadStatus.getCode()
                                    + stringSite40(intValue91, longValue108)
                                    + downloadStatus.getTimestamp()
                                    + stringSite41(intValue187 & intValue36, longValue142));
                    if (callback != null) {
                        callback.accept(intValue55 != 0);
                    }
                    return;
                }

                // Only runs after the jar download succeeded; a failure here returns with the new
                // jar already on disk, and applyUpdate logs and stops when it then finds no pgp
                // file.
                DownloadResult pgpStatus = messageBuilder.download(
                        host.getPermissions().getConnection().getHostName(), pgpFile, intValue127);
                if (!pgpStatus.isEnabled()) {
                    DebugLog.warn(
                            stringSite42(intValue87, longValue191)
                                    + pgpStatus.getCode()
                                    + stringSite43(intValue170 & intValue82, longValue14)
                                    + pgpStatus.getTimestamp()
                                    + stringSite44(intValue162, longValue48 ^ longValue122));
                    if (callback != null) {
                        callback.accept(intValue54 != 0);
                    }
                    return;
                }

                // The verifier result only chooses the label for the log; a failed check still
                // ends with callback true, and the check that gates installing is the one repeated
                // in applyUpdate.
                String signatureStatus = JarSignatureVerifier.a(jarFile, pgpFile)
                        ? stringSite45(intValue178, longValue33 ^ longValue141)
                        : stringSite46(intValue180, longValue23 ^ longValue164);
                // Taken before hashing, so the hash time is not part of the logged figure.
                long elapsed = elapsedTimer.elapsedMillis();
                // Hashing can throw; the fallback message drops the hash but still logs the label
                // and elapsed time.
                try {
                    DebugLog.info(
                            stringSite47(intValue73, longValue185)
                                    + signatureStatus
                                    + stringSite48(intValue97, longValue6 ^ longValue99)
                                    + ResourceVerifier.DEFAULT.hash(jarFile)
                                    + stringSite49(intValue105, longValue143 ^ longValue159)
                                    + elapsed
                                    + stringSite50(intValue5, longValue145));
                } catch (Exception e) {
                    DebugLog.info(
                            stringSite51(intValue26, longValue125 ^ longValue25)
                                    + signatureStatus
                                    + stringSite52(intValue163, longValue65 ^ longValue118)
                                    + elapsed
                                    + stringSite53(intValue173, longValue53 ^ longValue38));
                }
                // Reached only when both downloads succeeded; intValue86 is 1, so the callback
                // gets true.
                if (callback != null) {
                    callback.accept(intValue86 != 0);
                }
            } catch (Exception e) {
                // Any exception from the file, network or verifier calls lands here: two warnings,
                // the second with the host version, and callback false since intValue98 is 0.
                DebugLog.warn(stringSite54(intValue11, longValue132 ^ longValue147));
                DebugLog.warn(stringSite55(intValue174, longValue19 ^ longValue77) + host.getVersion());
                if (callback != null) {
                    callback.accept(intValue98 != 0);
                }
            } finally {
                // Runs on every exit from the task, including early returns and exceptions, so a
                // later runUpdate is not blocked; intValue31 is 0, so the flag becomes false.
                running.set(intValue31 != 0);
            }
        });
    }

    /**
     * Checks the downloaded jar and, if it passes, schedules it to replace the running plugin jar
     * at JVM shutdown; no file is moved now. Returns quietly when there is no jar, no token, or
     * the hook is refused during shutdown.
     */
    public void applyUpdate() {
        // Does nothing while a runUpdate task holds the flag, so it does not work on files that
        // task is deleting or downloading.
        if (running.get()) {
            DebugLog.info(stringSite0(intValue24, longValue109 ^ longValue199));
            return;
        }

        // Read once so the file names, thread name and paths all use the same version string.
        String currentVersion = host.getVersion();
        File jarFile = new File(
                host.getConfigFolder() + File.separator + stringSite1(intValue42, longValue155),
                currentVersion + stringSite2(intValue9 & intValue47, longValue115));
        // No downloaded jar means nothing to apply, and this case logs nothing.
        if (!jarFile.exists()) {
            return;
        }

        File pgpFile = new File(
                host.getConfigFolder() + File.separator + stringSite3(intValue61, longValue94),
                currentVersion + stringSite4(intValue112, longValue176 ^ longValue158));
        if (!pgpFile.exists()) {
            // A jar without its pgp file is not installed; the jar stays in place for a later
            // attempt.
            DebugLog.info(stringSite5(intValue171, longValue101));
            return;
        }

        ChatRequestClient permissions = host.getPermissions();
        RemoteConfig remoteConfig = permissions.getConnection();
        // The remote token is the hash the jar must match; without one the update is skipped
        // without a log line.
        String expectedHash = remoteConfig.getToken();
        if (expectedHash == null) {
            return;
        }

        // Proceeds when either the local flag or the remote config is enabled; only both false
        // stops it.
        if (!enabled && !remoteConfig.isEnabled()) {
            DebugLog.info(stringSite6(intValue121, longValue179 ^ longValue167));
            return;
        }

        String foundHash;
        try {
            // A hashing failure is logged with its stack trace and stops the update before
            // anything is scheduled.
            foundHash = ResourceVerifier.DEFAULT.hash(jarFile);
        } catch (Exception e) {
            DebugLog.error(stringSite7(intValue66, longValue4 ^ longValue137), e);
            return;
        }
        // Exact string comparison, so any difference in case or format between the hash and the
        // token counts as a mismatch and stops the update.
        if (!foundHash.equals(expectedHash)) {
            DebugLog.info(
                    stringSite8(intValue113, longValue107 ^ longValue18)
                            + foundHash
                            + stringSite9(intValue148, longValue21)
                            + expectedHash
                            + stringSite10(intValue30 & intValue124, longValue37));
            return;
        }

        // The signature is checked after the hash; both must pass before a hook is registered.
        if (!JarSignatureVerifier.a(jarFile, pgpFile)) {
            DebugLog.warn(stringSite11(intValue70, longValue202 ^ longValue135));
            return;
        }

        // New jars go into the parent of the data folder, taken as the plugins folder.
        File plugins = host.getDataFolder().getParentFile();
        File source = host.getCommandRegistry().getJarFile();
        // When the running jar sits in a folder with this name and a jar of the same name exists
        // directly in the plugins folder, that jar becomes the one to replace.
        if (stringSite12(intValue120, longValue92 ^ longValue196).equals(source.getParentFile().getName())) {
            File alternative = new File(plugins, source.getName());
            if (alternative.exists()) {
                source = alternative;
            }
        }
        // Runs now on the calling thread, before the hook is registered.
        PluginJarCleaner.removeStaleJars(host, plugins);

        String locale = remoteConfig.getLocale();
        // The target name joins the current version and the remote locale between fixed parts.
        String pluginFileName = currentVersion
                + stringSite13(intValue111 & intValue138, longValue83)
                + locale
                + stringSite14(intValue46, longValue166 ^ longValue110);
        // If that name equals the running jar's name, other fixed parts are used, so the hook
        // neither deletes the old jar as the rename target nor deletes the new jar as the old one
        // afterwards.
        if (source.getName().equals(pluginFileName)) {
            pluginFileName = currentVersion + stringSite15(intValue168, longValue69)
                    + locale
                    + stringSite16(intValue195, longValue51 ^ longValue126);
        }

        // source is reassigned above, so the lambda cannot capture it; this copy is never
        // reassigned and can be captured.
        File oldPlugin = source;
        File newPlugin = new File(plugins, pluginFileName);
        boolean runOnRestart = System.getProperty(
                        stringSite18(intValue104, longValue58))
                .toLowerCase(Locale.ENGLISH)
                .contains(stringSite17(intValue34, longValue193 ^ longValue85));

        // All file moves happen in this thread, which runs only when the JVM shuts down.
        Thread thread = new Thread(() -> {
            // The jar may already be gone, for instance when a second hook from an earlier
            // applyUpdate call moved it first.
            if (!jarFile.exists()) {
                return;
            }

            // The pgp file is not needed once the jar is being installed; its delete result is
            // ignored.
            if (pgpFile.exists()) {
                pgpFile.delete();
            }
            // Clears the target first, as File.renameTo can fail on some platforms when the
            // destination exists.
            if (newPlugin.exists()) {
                newPlugin.delete();
            }

            // A failed rename throws before the old jar is deleted, so the old plugin jar stays
            // where it was.
            if (!jarFile.renameTo(newPlugin)) {
                throw new RuntimeException(
                        stringSite19(intValue123 & intValue175, longValue192) + jarFile
                                + stringSite20(intValue16, longValue29 ^ longValue154)
                                + newPlugin);
            }
            // Only reached after a successful rename; the delete result is not checked.
            oldPlugin.delete();

            // When the property matched, two external commands are started, each built from fixed
            // text and the old jar's path; the returned processes are dropped, so their output and
            // exit codes are never read.
            if (runOnRestart) {
                String oldPluginPath = oldPlugin.getAbsolutePath();
                try {
                    Runtime runtime = Runtime.getRuntime();
                    // Both command arrays hold two entries: intValue63 and intValue190 work out to
                    // 2, and the indexes work out to 0 and 1.
                    String[] firstCommand = new String[intValue63];
                    firstCommand[intValue116] = stringSite21(intValue161, longValue84 ^ longValue50);
                    firstCommand[intValue131] = stringSite22(intValue80, longValue151 ^ longValue100) + oldPluginPath;
                    runtime.exec(firstCommand);
                    Runtime secondRuntime = Runtime.getRuntime();
                    String[] secondCommand = new String[intValue190];
                    secondCommand[intValue41] = stringSite23(intValue52, longValue10 ^ longValue71);
                    secondCommand[intValue72] = stringSite24(intValue140, longValue8 ^ longValue2) + oldPluginPath;
                    secondRuntime.exec(secondCommand);
                } catch (IOException e) {
                    // An exec failure is wrapped with the old path in the message; if the first
                    // command fails to start, the second is never run.
                    throw new RuntimeException(stringSite25(intValue75, longValue79) + oldPluginPath, e);
                }
            }
        }, currentVersion + stringSite26(intValue39, longValue15 ^ longValue1));

        // intValue177 is 1, so the hook thread is a daemon.
        thread.setDaemon(intValue177 != 0);

        try {
            // Each applyUpdate call creates a new thread, so calling it twice registers two hooks,
            // and the JVM may start them at the same time.
            Runtime.getRuntime().addShutdownHook(thread);
        } catch (IllegalStateException e) {
            // addShutdownHook throws IllegalStateException once shutdown is under way; only an
            // exception whose message equals this site's text is swallowed, and any other is
            // rethrown.
            if (stringSite27(intValue27, longValue78).equals(e.getMessage())) {
                return;
            }
            throw e;
        }

        // Reached only after the hook is registered; the log names the host, the endpoint, the
        // locale and the prefix.
        String repository = permissions.getEndpoint();
        DebugLog.info(
                stringSite28(intValue12 & intValue81, longValue102)
                        + host.getName()
                        + stringSite29(intValue76, longValue203)
                        + repository
                        + stringSite30(intValue40, longValue57 ^ longValue119)
                        + locale
                        + stringSite31(intValue128 & intValue139, longValue7)
                        + remoteConfig.getPrefix()
                        + stringSite32(intValue146, longValue68 ^ longValue43));
    }

    static {
        // Integer.reverse(0x80000000) moves bit 31 to bit 0, giving 1; the same holds for
        // defaultFlag on the next line.
        successValue = Integer.reverse(-2147483648);
        defaultFlag = Integer.reverse(-2147483648);
        // Java uses only the low five bits of an int shift distance, so each a >>> d | a << -d
        // form is a right rotation by d mod 32; rotating 0 stays 0, which is the index for
        // stringSite0.
        intValue24 = (0 >>> 138 | 0 << ~138 + 1) & ~0;
        // The long values are passed on unchanged to a as key material; nothing else reads them.
        longValue109 = Long.reverse(-1043452666234685775L);
        longValue199 = Long.reverse(7205759403792793600L);
        intValue56 = 0 >>> 182 | 0 << -182;
        // reverse(0x80000000) is 1, the index for stringSite1.
        intValue42 = Integer.reverse(-2147483648);
        longValue155 = Long.reverse(-7672751317724055887L);
        // reverse(2^30) is 2, and intValue47 rotates all ones, which stays -1, so intValue9 &
        // intValue47 is 2, the index for stringSite2.
        intValue9 = Integer.reverse(1073741824);
        intValue47 = -1 >>> 50 | -1 << -50;
        longValue115 = Long.reverse(-7672751317724055887L);
        // reverse(0xC0000000) is 3, the index for stringSite3.
        intValue61 = Integer.reverse(-1073741824);
        longValue94 = Long.reverse(-7672751317724055887L);
        // 1 rotated right by 30 (62 mod 32) becomes 4, the index for stringSite4.
        intValue112 = 1 >>> 62 | 1 << ~62 + 1;
        longValue176 = Long.reverse(-1043452666234685775L);
        longValue158 = Long.reverse(7205759403792793600L);
        // 0x14000000 rotated right by 26 (218 mod 32) gives 5, the index for stringSite5.
        intValue171 = (335544320 >>> 218 | 335544320 << -218) & ~0;
        longValue101 = Long.reverse(-7672751317724055887L);
        intValue20 = Integer.reverse(0);
        intValue121 = Integer.reverse(1610612736);
        longValue179 = Long.reverse(-1043452666234685775L);
        longValue167 = Long.reverse(7205759403792793600L);
        intValue45 = Integer.reverse(0);
        intValue66 = Integer.reverse(-536870912);
        longValue4 = Long.reverse(-1043452666234685775L);
        longValue137 = Long.reverse(7205759403792793600L);
        intValue67 = Integer.reverse(0);
        intValue113 = Integer.reverse(268435456);
        longValue107 = Long.reverse(-1043452666234685775L);
        longValue18 = Long.reverse(7205759403792793600L);
        intValue148 = (147456 >>> 142 | 147456 << -142) & ~0;
        longValue21 = Long.reverse(-7672751317724055887L);
        intValue30 = 10240 >>> 106 | 10240 << -106;
        intValue124 = -1 >>> 121 | -1 << ~121 + 1;
        longValue37 = Long.reverse(-7672751317724055887L);
        intValue149 = Integer.reverse(0);
        intValue70 = Integer.reverse(-805306368);
        longValue202 = Long.reverse(-1043452666234685775L);
        longValue135 = Long.reverse(7205759403792793600L);
        intValue172 = Integer.reverse(0);
        intValue120 = 12582912 >>> 180 | 12582912 << ~180 + 1;
        longValue92 = Long.reverse(-1043452666234685775L);
        longValue196 = Long.reverse(7205759403792793600L);
        // reverse(0xB0000000) is 13 and intValue138 is reverse(-1), which is -1, so the AND leaves
        // 13 for stringSite13.
        intValue111 = Integer.reverse(-1342177280);
        intValue138 = Integer.reverse(-1);
        longValue83 = Long.reverse(-7672751317724055887L);
        intValue46 = Integer.reverse(1879048192);
        longValue166 = Long.reverse(-1043452666234685775L);
        longValue110 = Long.reverse(7205759403792793600L);
        intValue168 = (15360 >>> 170 | 15360 << ~170 + 1) & ~0;
        longValue69 = Long.reverse(-7672751317724055887L);
        intValue195 = Integer.reverse(134217728);
        longValue51 = Long.reverse(-1043452666234685775L);
        longValue126 = Long.reverse(7205759403792793600L);
        intValue104 = Integer.reverse(-2013265920);
        longValue58 = Long.reverse(-7672751317724055887L);
        intValue34 = 147456 >>> 205 | 147456 << -205;
        longValue193 = Long.reverse(-1043452666234685775L);
        longValue85 = Long.reverse(7205759403792793600L);
        intValue39 = Integer.reverse(-939524096);
        longValue15 = Long.reverse(-1043452666234685775L);
        longValue1 = Long.reverse(7205759403792793600L);
        // reverse(0x80000000) is 1, which makes the hook thread a daemon.
        intValue177 = Integer.reverse(-2147483648);
        intValue27 = Integer.reverse(671088640);
        longValue78 = Long.reverse(-7672751317724055887L);
        intValue12 = Integer.reverse(-1476395008);
        intValue81 = -1 >>> 161 | -1 << -161;
        longValue102 = Long.reverse(-7672751317724055887L);
        intValue76 = Integer.reverse(1744830464);
        longValue203 = Long.reverse(-7672751317724055887L);
        intValue40 = Integer.reverse(-402653184);
        longValue57 = Long.reverse(-1043452666234685775L);
        longValue119 = Long.reverse(7205759403792793600L);
        intValue128 = 24 >>> 160 | 24 << ~160 + 1;
        intValue139 = Integer.reverse(-1);
        longValue7 = Long.reverse(-7672751317724055887L);
        intValue146 = Integer.reverse(-1744830464);
        longValue68 = Long.reverse(-1043452666234685775L);
        longValue43 = Long.reverse(7205759403792793600L);
        intValue28 = 0 >>> 161 | 0 << ~161 + 1;
        // 256 rotated right by 8 (232 mod 32) gives 1, so new instances start with enabled true.
        intValue32 = (256 >>> 232 | 256 << -232) & ~0;
        intValue123 = Integer.reverse(1476395008);
        intValue175 = (-1 >>> 232 | -1 << -232) & ~0;
        longValue192 = Long.reverse(-7672751317724055887L);
        intValue16 = (432 >>> 196 | 432 << -196) & ~0;
        longValue29 = Long.reverse(-1043452666234685775L);
        longValue154 = Long.reverse(7205759403792793600L);
        // 2^27 rotated right by 26 (250 mod 32) gives 2, the length of the first command array;
        // intValue116 is 0, and intValue131 is 512 rotated right by 9, which is 1, so both slots
        // are filled.
        intValue63 = 134217728 >>> 250 | 134217728 << ~250 + 1;
        intValue116 = 0 >>> 197 | 0 << -197;
        intValue161 = Integer.reverse(939524096);
        longValue84 = Long.reverse(-1043452666234685775L);
        longValue50 = Long.reverse(7205759403792793600L);
        intValue131 = (512 >>> 137 | 512 << -137) & ~0;
        intValue80 = Integer.reverse(-1207959552);
        longValue151 = Long.reverse(-1043452666234685775L);
        longValue100 = Long.reverse(7205759403792793600L);
        // reverse(2^30) is 2 for the second command array, whose slots are intValue41 = 0 and
        // intValue72 = reverse(0x80000000) = 1.
        intValue190 = Integer.reverse(1073741824);
        intValue41 = Integer.reverse(0);
        intValue52 = 960 >>> 197 | 960 << ~197 + 1;
        longValue10 = Long.reverse(-1043452666234685775L);
        longValue71 = Long.reverse(7205759403792793600L);
        intValue72 = Integer.reverse(-2147483648);
        intValue140 = Integer.reverse(-134217728);
        longValue8 = Long.reverse(-1043452666234685775L);
        longValue2 = Long.reverse(7205759403792793600L);
        intValue75 = Integer.reverse(67108864);
        longValue79 = Long.reverse(-7672751317724055887L);
        // 983040000 equals 7500 << 17, and rotating it right by 17 (81 mod 32) returns 7500, the
        // connect timeout.
        intValue134 = (983040000 >>> 81 | 983040000 << ~81 + 1) & ~0;
        // 212729856 is 0x0CAE0000; reversing all 32 bits gives 0x7530, which is 30000, the read
        // timeout.
        intValue74 = Integer.reverse(212729856);
        // 528 rotated right by 4 (36 mod 32) gives 33, the index for stringSite33.
        intValue88 = (528 >>> 36 | 528 << -36) & ~0;
        longValue157 = Long.reverse(-7672751317724055887L);
        intValue114 = (570425344 >>> 120 | 570425344 << ~120 + 1) & ~0;
        longValue106 = Long.reverse(-7672751317724055887L);
        intValue95 = Integer.reverse(-1006632960);
        longValue136 = Long.reverse(-7672751317724055887L);
        intValue44 = Integer.reverse(0);
        // This and intValue49, intValue55, intValue54 and intValue98 are all 0, so every early
        // exit and the catch block of runUpdate hand false to the callback.
        intValue129 = Integer.reverse(0);
        intValue117 = Integer.reverse(0);
        intValue150 = 4608 >>> 103 | 4608 << -103;
        longValue183 = Long.reverse(-1043452666234685775L);
        longValue103 = Long.reverse(7205759403792793600L);
        intValue200 = 303104 >>> 13 | 303104 << ~13 + 1;
        intValue165 = Integer.reverse(-1);
        longValue17 = Long.reverse(-7672751317724055887L);
        intValue89 = Integer.reverse(1677721600);
        longValue201 = Long.reverse(-1043452666234685775L);
        longValue156 = Long.reverse(7205759403792793600L);
        intValue59 = Integer.reverse(0);
        intValue49 = 0 >>> 144 | 0 << -144;
        intValue93 = (0 >>> 248 | 0 << -248) & ~0;
        // reverse(2^20) is 2^11 = 2048, the third argument of the jar download.
        intValue182 = Integer.reverse(1048576);
        intValue96 = Integer.reverse(-469762048);
        longValue188 = Long.reverse(-1043452666234685775L);
        longValue194 = Long.reverse(7205759403792793600L);
        intValue91 = Integer.reverse(335544320);
        longValue108 = Long.reverse(-7672751317724055887L);
        intValue187 = Integer.reverse(-1811939328);
        intValue36 = Integer.reverse(-1);
        longValue142 = Long.reverse(-7672751317724055887L);
        intValue62 = Integer.reverse(0);
        intValue55 = Integer.reverse(0);
        intValue198 = 0 >>> 202 | 0 << ~202 + 1;
        // 0x28000000 rotated right by 26 (186 mod 32) gives 10, the third argument of the pgp
        // download.
        intValue127 = (671088640 >>> 186 | 671088640 << ~186 + 1) & ~0;
        intValue87 = (176160768 >>> 118 | 176160768 << -118) & ~0;
        longValue191 = Long.reverse(-7672751317724055887L);
        intValue170 = Integer.reverse(-738197504);
        intValue82 = (-1 >>> 66 | -1 << ~66 + 1) & ~0;
        longValue14 = Long.reverse(-7672751317724055887L);
        intValue162 = (90112 >>> 203 | 90112 << ~203 + 1) & ~0;
        longValue48 = Long.reverse(-1043452666234685775L);
        longValue122 = Long.reverse(7205759403792793600L);
        intValue169 = Integer.reverse(0);
        intValue54 = 0 >>> 8 | 0 << -8;
        intValue197 = (0 >>> 111 | 0 << ~111 + 1) & ~0;
        intValue178 = Integer.reverse(-1275068416);
        longValue33 = Long.reverse(-1043452666234685775L);
        longValue141 = Long.reverse(7205759403792793600L);
        intValue180 = (-536870910 >>> 156 | -536870910 << ~156 + 1) & ~0;
        longValue23 = Long.reverse(-1043452666234685775L);
        longValue164 = Long.reverse(7205759403792793600L);
        intValue73 = Integer.reverse(-201326592);
        longValue185 = Long.reverse(-7672751317724055887L);
        intValue97 = Integer.reverse(201326592);
        longValue6 = Long.reverse(-1043452666234685775L);
        longValue99 = Long.reverse(7205759403792793600L);
        intValue105 = 25690112 >>> 243 | 25690112 << -243;
        longValue143 = Long.reverse(-1043452666234685775L);
        longValue159 = Long.reverse(7205759403792793600L);
        intValue5 = Integer.reverse(1275068416);
        longValue145 = Long.reverse(-7672751317724055887L);
        intValue60 = (0 >>> 2 | 0 << ~2 + 1) & ~0;
        intValue26 = (805306371 >>> 220 | 805306371 << -220) & ~0;
        longValue125 = Long.reverse(-1043452666234685775L);
        longValue25 = Long.reverse(7205759403792793600L);
        intValue163 = Integer.reverse(738197504);
        longValue65 = Long.reverse(-1043452666234685775L);
        longValue118 = Long.reverse(7205759403792793600L);
        intValue173 = -2147483622 >>> 127 | -2147483622 << -127;
        longValue53 = Long.reverse(-1043452666234685775L);
        longValue38 = Long.reverse(7205759403792793600L);
        intValue13 = Integer.reverse(0);
        // 8 rotated right by 3 (131 mod 32) gives 1, so a runUpdate whose downloads both succeed
        // hands true to the callback.
        intValue86 = (8 >>> 131 | 8 << -131) & ~0;
        intValue181 = Integer.reverse(0);
        intValue11 = Integer.reverse(1811939328);
        longValue132 = Long.reverse(-1043452666234685775L);
        longValue147 = Long.reverse(7205759403792793600L);
        intValue133 = (0 >>> 173 | 0 << -173) & ~0;
        intValue174 = Integer.reverse(-335544320);
        longValue19 = Long.reverse(-1043452666234685775L);
        longValue77 = Long.reverse(7205759403792793600L);
        intValue184 = (0 >>> 220 | 0 << ~220 + 1) & ~0;
        intValue98 = Integer.reverse(0);
        intValue35 = (0 >>> 249 | 0 << ~249 + 1) & ~0;
        // reverse(0) is 0, so the finally block of runUpdate resets running to false.
        intValue31 = Integer.reverse(0);
        // 28672, which is 7 * 2^12, rotated right by 9 gives 56, and intValue90, 448 rotated right
        // by 3, is also 56, so both string arrays have 56 slots, indexes 0 to 55.
        intValue130 = (28672 >>> 201 | 28672 << -201) & ~0;
        intValue90 = (448 >>> 131 | 448 << ~131 + 1) & ~0;
        plainCache = new String[intValue130];
        cipherTexts = new String[intValue90];
        // Must follow the allocation of cipherTexts, because it writes slots 0 to 55 into that
        // array.
        initCipherTexts();
    }

    // Decrypts and caches the string at the given index; resolved by its name "a" from the bootstrap method.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is XORed with fixed values, so each site, whose long argument is
        // fixed, always gets the same key.
        long l2 = l ^ 0x26L ^ 0x270702ece73ad24eL;
        // A cached entry skips decryption; entries start as null.
        String string = plainCache[n];
        if (string == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Provider lookup failures become an unchecked exception, so callers see no
                // checked exception from this step.
                throw new RuntimeException(ChatStringsHelper.decodeSecond("", (byte)1, 66));
            }
            // Spreads l2 big-endian over 8 bytes: byte 0 is bits 63 to 56, and byte k is (l2 <<
            // 8k) >>> 56, so 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
            byte[] arrby = new byte[8];
            arrby[0] = (byte)(l2 >>> 56);
            int n2 = 1;
            while (n2 < 8) {
                arrby[n2] = (byte)(l2 << n2 * 8 >>> 56);
                ++n2;
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from the 8 bytes through DESKeySpec,
            // and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[8]));
            // The stored ciphertext is Base64 text; the decrypted bytes are read as UTF-8.
            string = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[n])), StandardCharsets.UTF_8);
            // Not synchronised: two threads that resolve the same index at once both decrypt from
            // the same inputs and both store the result.
            plainCache[n] = string;
        }
        return string;
    }

    /**
     * Runs once from the static block: stores keySeed, builds a decryption cipher from it with the
     * same byte split as a, then fills cipherTexts from the helper decoders; any failure is
     * rethrown as is.
     */
    private static void initCipherTexts() {
        try {
            keySeed = -8255761568443719281L;
            long l = keySeed ^ 0x270702ece73ad24eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] arrby = new byte[8];
            // Same big-endian split of the 64-bit key value into 8 bytes as in a.
            arrby[0] = (byte)(l >>> 56);
            for (int n2 = 1; n2 < 8; ++n2) {
                arrby[n2] = (byte)(l << n2 * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[8]));
            // The loop runs for round 0 only, and that branch fills slots 0 to 55, one for each
            // string site.
            int rounds = 1;
            for (int round = 0; round < rounds; ++round) {
                switch (round) {
                    case 0: {
                        cipherTexts[0] = StringCipherHelper.decodeFifth("", (byte)39, 69);
                        cipherTexts[1] = ExceptionMessages.decodeFifth("", (byte)39, 69);
                        cipherTexts[2] = ErrorMessageDecoder.decodeFifth("", (byte)39, 69);
                        cipherTexts[3] = MessageDecoderHelper.decodeThird("", (byte)39, 67);
                        cipherTexts[4] = MessageStrings.decodeThird("", (byte)39, 67);
                        cipherTexts[5] = MessageFormatterHelper.decodeSixth("", (byte)39, 70);
                        cipherTexts[6] = StringDecoderM.decodeSixth("", (byte)39, 70);
                        cipherTexts[7] = ActionStrings.decodeSecond("", (byte)39, 66);
                        cipherTexts[8] = ChatChannelStrings.decodeSecond("", (byte)39, 66);
                        cipherTexts[9] = ChatStringsHelper.decodeSixth("", (byte)39, 70);
                        cipherTexts[10] = ItemStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[11] = Base64Util.decodeFifth("", (byte)39, 69);
                        cipherTexts[12] = ChatStringsHelper.decodeFirst("", (byte)39, 65);
                        cipherTexts[13] = StringDecoder16Helper.decodeFourth("", (byte)39, 68);
                        cipherTexts[14] = StringDecoderHelper.decodeFirst("", (byte)39, 65);
                        cipherTexts[15] = ChatChannelStrings.decodeThird("", (byte)39, 67);
                        cipherTexts[16] = StringDecoder16Helper.decodeThird("", (byte)39, 67);
                        cipherTexts[17] = ChannelStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[18] = Base64Util.decodeFourth("", (byte)39, 68);
                        cipherTexts[19] = DescriptorDecoder.decodeFifth("", (byte)39, 69);
                        cipherTexts[20] = ExceptionMessages.decodeSecond("", (byte)39, 66);
                        cipherTexts[21] = StringDecoderEHelper.decodeThird("", (byte)39, 67);
                        cipherTexts[22] = NoticeStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[23] = PermissionStrings.decodeThird("", (byte)39, 67);
                        cipherTexts[24] = ItemStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[25] = ServerStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[26] = NoticeStrings.decodeThird("", (byte)39, 67);
                        cipherTexts[27] = StringDecoderEHelper.decodeFourth("", (byte)39, 68);
                        cipherTexts[28] = StringDecoder16Helper.decodeFourth("", (byte)39, 68);
                        cipherTexts[29] = MessageStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[30] = DescriptorDecoder.decodeThird("", (byte)39, 67);
                        cipherTexts[31] = ErrorStrings.decodeThird("", (byte)39, 67);
                        cipherTexts[32] = MessageStrings.decodeSecond("", (byte)39, 66);
                        cipherTexts[33] = ConfigStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[34] = FriendStrings.decodeSecond("", (byte)39, 66);
                        cipherTexts[35] = ItemStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[36] = ErrorStrings.decodeSecond("", (byte)39, 66);
                        cipherTexts[37] = ConfigStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[38] = SoundStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[39] = Base64Util.decodeFourth("", (byte)39, 68);
                        cipherTexts[40] = ItemStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[41] = ErrorStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[42] = Base64Util.decodeFifth("", (byte)39, 69);
                        cipherTexts[43] = ErrorMessageDecoder.decodeThird("", (byte)39, 67);
                        cipherTexts[44] = DescriptorDecoder.decodeFourth("", (byte)39, 68);
                        cipherTexts[45] = ErrorStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[46] = Base64Util.decodeThird("", (byte)39, 67);
                        cipherTexts[47] = ConfigStrings.decodeSecond("", (byte)39, 66);
                        cipherTexts[48] = ChannelStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[49] = SoundStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[50] = Base64Util.decodeThird("", (byte)39, 67);
                        cipherTexts[51] = ChatChannelStrings.decodeThird("", (byte)39, 67);
                        cipherTexts[52] = CommandStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[53] = StringDecoderM.decodeSixth("", (byte)39, 70);
                        cipherTexts[54] = PermissionStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[55] = SoundStrings.decodeSixth("", (byte)39, 70);
                        break;
                    }
                    case 1: {
                        cipherTexts[0] = Base64Util.decodeThird("", (byte)39, 67);
                        cipherTexts[1] = MessageFormatterHelper.decodeSecond("", (byte)39, 66);
                        cipherTexts[2] = ServerStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[3] = PermissionStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[4] = ChatChannelStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[5] = DescriptorDecoder.decodeFirst("", (byte)39, 65);
                        cipherTexts[6] = StringDecoder16Helper.decodeFirst("", (byte)39, 65);
                        cipherTexts[7] = PermissionStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[8] = ExceptionMessages.decodeThird("", (byte)39, 67);
                        cipherTexts[9] = FriendStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[10] = StringCipherHelper.decodeFourth("", (byte)39, 68);
                        cipherTexts[11] = StringDecoder3Helper.decodeSixth("", (byte)39, 70);
                        cipherTexts[12] = FriendStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[13] = NoticeStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[14] = ChannelStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[15] = Base64Util.decodeThird("", (byte)39, 67);
                        cipherTexts[16] = ErrorMessageDecoder.decodeSecond("", (byte)39, 66);
                        cipherTexts[17] = HelpStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[18] = NoticeStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[19] = StringCipherHelper.decodeSecond("", (byte)39, 66);
                        cipherTexts[20] = NoticeStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[21] = StringDecoder3Helper.decodeSixth("", (byte)39, 70);
                        cipherTexts[22] = ActionStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[23] = DescriptorDecoder.decodeFifth("", (byte)39, 69);
                        cipherTexts[24] = PermissionStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[25] = HelpStrings.decodeSecond("", (byte)39, 66);
                        cipherTexts[26] = ItemStrings.decodeThird("", (byte)39, 67);
                        cipherTexts[27] = StringCipherHelper.decodeThird("", (byte)39, 67);
                        cipherTexts[28] = ChatStringsHelper.decodeFourth("", (byte)39, 68);
                        cipherTexts[29] = DescriptorDecoder2.decodeSecond("", (byte)39, 66);
                        cipherTexts[30] = StringCipherHelper.decodeThird("", (byte)39, 67);
                        cipherTexts[31] = DescriptorDecoder.decodeSixth("", (byte)39, 70);
                        cipherTexts[32] = ChatStringsHelper.decodeSixth("", (byte)39, 70);
                        cipherTexts[33] = ActionStrings.decodeSixth("", (byte)39, 70);
                        cipherTexts[34] = MessageFormatterHelper.decodeThird("", (byte)39, 67);
                        cipherTexts[35] = ExceptionMessages2.decodeFourth("", (byte)39, 68);
                        cipherTexts[36] = MessageStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[37] = MessageDecoderHelper.decodeFourth("", (byte)39, 68);
                        cipherTexts[38] = StringDecoder16Helper.decodeSecond("", (byte)39, 66);
                        cipherTexts[39] = DescriptorDecoder.decodeThird("", (byte)39, 67);
                        cipherTexts[40] = ErrorMessageDecoder.decodeFirst("", (byte)39, 65);
                        cipherTexts[41] = MessageStrings.decodeFourth("", (byte)39, 68);
                        cipherTexts[42] = HelpStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[43] = StringDecoder16Helper.decodeThird("", (byte)39, 67);
                        cipherTexts[44] = StringDecoderM.decodeThird("", (byte)39, 67);
                        cipherTexts[45] = ErrorMessageDecoder.decodeThird("", (byte)39, 67);
                        cipherTexts[46] = HelpStrings.decodeFifth("", (byte)39, 69);
                        cipherTexts[47] = PermissionStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[48] = DescriptorDecoder2.decodeFifth("", (byte)39, 69);
                        cipherTexts[49] = StringDecoderM.decodeFirst("", (byte)39, 65);
                        cipherTexts[50] = StringCipherHelper.decodeFifth("", (byte)39, 69);
                        cipherTexts[51] = StringDecoder16Helper.decodeSixth("", (byte)39, 70);
                        cipherTexts[52] = Base64Util.decodeFourth("", (byte)39, 68);
                        cipherTexts[53] = PermissionStrings.decodeFirst("", (byte)39, 65);
                        cipherTexts[54] = ExceptionMessages2.decodeFourth("", (byte)39, 68);
                        cipherTexts[55] = ChannelStrings.decodeSixth("", (byte)39, 70);
                        break;
                    }
                    case 2: {
                        cipherTexts[0] = MessageStrings.decodeSecond("", (byte)39, 66);
                        break;
                    }
                    case 4: {
                        cipherTexts[0] = ChannelStrings.decodeSecond("", (byte)39, 66);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable unwrapped, checked or not, so a failure here ends
            // class initialisation of PluginUpdater.
            throw PluginUpdater.rethrow(throwable);
        }
    }

    /**
     * Throws the throwable without wrapping it; the generic T lets a checked exception get past
     * the compiler's checks, and the RuntimeException return type lets a caller write throw
     * rethrow(t) to end the branch.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Binds a string call site to the static method named "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found method to the requested type, so the site's target is
            // exactly (int, long) String, as invokeExact in the string sites requires.
            return new MutableCallSite(lookup.findStatic(PluginUpdater.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ChatChannelStrings.decodeFourth("", (byte)1, 68),
                            PluginUpdater.class.getClassLoader())).asType(type));
        }
        catch (Exception exception) {
            // The message carries the requested name and type, and the original exception is kept
            // as the cause.
            throw new RuntimeException(SoundStrings.decodeFourth("", (byte)1, 68) + name
                    + ItemStrings.decodeFirst("", (byte)1, 65) + type.toString(), exception);
        }
    }

    /**
     * Links its call site on first use and keeps it in cell 0 of Linkage.cells; later calls reuse
     * it. applyUpdate logs this text when a download is still running.
     */
    private static String stringSite0(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(0);
        if (valueHolder == null) {
            try {
                // Linkage.site invokes bootstrap through bootstrapHandle with this class's lookup
                // and stringSiteType, and accepts only a CallSite of that type.
                valueHolder = Linkage.keep(0, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                // A linking failure is stored as well, so every later call rethrows the same error
                // from get and never retries.
                valueHolder = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static types to match exactly, hence the (int, long) arguments
            // and the String cast on the result.
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            // Any throwable from the target, including the checked exceptions a declares, is
            // passed through unchanged.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Keeps the bootstrap method handle in cell 1, which is why every stringSite numbered k from 1
     * up uses cell k + 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage valueHolder = Linkage.cells.get(1);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(1, MethodHandles.lookup().findStatic(PluginUpdater.class, "", PluginUpdater.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are turned into the matching LinkageError by Linkage.failure
                // before they are stored.
                valueHolder = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(1, null, linkageError);
            }
        }
        // Throws the stored error if the lookup failed.
        return (MethodHandle)valueHolder.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the parameter shape of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * (int, long) returning String, the shape of a and of every stringSite method.
     */
    private static MethodType stringSiteType() {
        Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cell 2; gives applyUpdate the folder name under the config folder where the jar is expected.
     */
    private static String stringSite1(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(2);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(2, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 3; suffix after the version in the downloaded jar's name that applyUpdate checks.
     */
    private static String stringSite2(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(3);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(3, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 4; folder name under the config folder for the pgp file that applyUpdate checks.
     */
    private static String stringSite3(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(4);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(4, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 5; suffix after the version in the pgp file's name that applyUpdate checks.
     */
    private static String stringSite4(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(5);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(5, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 6; message logged when the jar exists but the pgp file does not.
     */
    private static String stringSite5(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(6);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(6, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 7; message logged when both the local flag and the remote config are disabled.
     */
    private static String stringSite6(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(7);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(7, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 8; message logged with the exception when hashing the jar fails.
     */
    private static String stringSite7(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(8);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(8, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 9; first part of the hash-mismatch message, followed by the found hash.
     */
    private static String stringSite8(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(9);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(9, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10; text placed between the found hash and the expected hash.
     */
    private static String stringSite9(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(10);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(10, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 11; last part of the hash-mismatch message.
     */
    private static String stringSite10(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(11);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(11, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12; warning logged when the jar fails verification against the pgp file.
     */
    private static String stringSite11(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(12);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(12, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13; folder name compared with the parent folder of the running jar.
     */
    private static String stringSite12(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(13);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(13, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 14; fixed part between the version and the locale in the target jar name.
     */
    private static String stringSite13(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(14);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(14, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 15; fixed part after the locale in the target jar name.
     */
    private static String stringSite14(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(15);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(15, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 16; fixed part between version and locale used when the first name equals the running
     * jar's name.
     */
    private static String stringSite15(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(16);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(16, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 17; fixed part after the locale in that other name.
     */
    private static String stringSite16(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(17);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(17, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 18; text searched for in the lowercased system property.
     */
    private static String stringSite17(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(18);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(18, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 19; key of the system property read by applyUpdate.
     */
    private static String stringSite18(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(19);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(19, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 20; start of the rename-failure message, followed by the downloaded jar.
     */
    private static String stringSite19(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(20);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(20, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 21; text between the downloaded jar and the target in the rename-failure message.
     */
    private static String stringSite20(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(21);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(21, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22; first element of the first command run in the hook.
     */
    private static String stringSite21(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(22);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(22, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 23; prefix joined to the old jar path for the second element of the first command.
     */
    private static String stringSite22(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(23);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(23, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 24; first element of the second command run in the hook.
     */
    private static String stringSite23(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(24);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(24, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 25; prefix joined to the old jar path for the second element of the second command.
     */
    private static String stringSite24(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(25);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(25, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 26; message for an exec failure, followed by the old jar path.
     */
    private static String stringSite25(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(26);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(26, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 27; suffix after the version in the hook thread's name.
     */
    private static String stringSite26(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(27);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(27, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 28; exception message that marks an IllegalStateException from addShutdownHook as one
     * to swallow.
     */
    private static String stringSite27(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(28);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(28, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 29; start of the final log line, before the host name.
     */
    private static String stringSite28(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(29);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(29, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 30; text between the host name and the endpoint in the final log line.
     */
    private static String stringSite29(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(30);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(30, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 31; text between the endpoint and the locale.
     */
    private static String stringSite30(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(31);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(31, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 32; text between the locale and the remote prefix.
     */
    private static String stringSite31(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(32);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(32, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 33; end of the final log line.
     */
    private static String stringSite32(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(33);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(33, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 34; folder name under the config folder where runUpdate downloads the jar.
     */
    private static String stringSite33(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(34);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(34, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 35; suffix after the version in the name of the jar runUpdate downloads.
     */
    private static String stringSite34(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(35);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(35, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 36; error logged when an old jar cannot be deleted before the download.
     */
    private static String stringSite35(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(36);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(36, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 37; folder name under the config folder where runUpdate downloads the pgp file.
     */
    private static String stringSite36(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(37);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(37, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 38; suffix after the version in the downloaded pgp file's name.
     */
    private static String stringSite37(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(38);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(38, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 39; error logged when an old pgp file cannot be deleted.
     */
    private static String stringSite38(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(39);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(39, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 40; start of the jar-download warning, before the result code.
     */
    private static String stringSite39(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(40);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(40, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 41; text between the code and the timestamp in that warning.
     */
    private static String stringSite40(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(41);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(41, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 42; end of the jar-download warning.
     */
    private static String stringSite41(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(42);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(42, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 43; start of the pgp-download warning, before the result code.
     */
    private static String stringSite42(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(43);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(43, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 44; text between the code and the timestamp in that warning.
     */
    private static String stringSite43(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(44);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(44, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 45; end of the pgp-download warning.
     */
    private static String stringSite44(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(45);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(45, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 46; label logged when the jar passes the check against the pgp file.
     */
    private static String stringSite45(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(46);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(46, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 47; label logged when that check fails.
     */
    private static String stringSite46(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(47);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(47, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 48; start of the completion log line, before the label.
     */
    private static String stringSite47(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(48);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(48, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 49; text between the label and the jar hash.
     */
    private static String stringSite48(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(49);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(49, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 50; text between the hash and the elapsed time.
     */
    private static String stringSite49(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(50);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(50, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 51; end of the completion log line.
     */
    private static String stringSite50(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(51);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(51, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 52; start of the completion line used when hashing throws.
     */
    private static String stringSite51(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(52);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(52, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 53; text between the label and the elapsed time in that line.
     */
    private static String stringSite52(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(53);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(53, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 54; end of that line.
     */
    private static String stringSite53(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(54);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(54, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 55; first warning logged when the download task throws.
     */
    private static String stringSite54(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(55);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(55, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 56, the last; second warning logged when the task throws, followed by the host version.
     */
    private static String stringSite55(int n, long l) {
        Linkage valueHolder = Linkage.cells.get(56);
        if (valueHolder == null) {
            try {
                valueHolder = Linkage.keep(56, Linkage.site(PluginUpdater.bootstrapHandle(), MethodHandles.lookup(), "", PluginUpdater.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                valueHolder = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)valueHolder.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One stored linking outcome, either a value or the LinkageError raised while producing it,
     * plus the shared table of outcomes by cell index.
     */
    private static final class Linkage {
        /**
         * 57 cells: cell 0 for stringSite0, cell 1 for the bootstrap handle, and cell k + 1 for
         * stringSite k from 1 to 55.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(57);
        /**
         * The linked CallSite or MethodHandle; null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet from null installs only the first holder for a cell; a caller that loses
         * the race drops its own and gets the stored one, so all threads use one outcome.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * Rethrows the stored error on every call; otherwise returns the value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with the given arguments; the result must be a CallSite
         * whose target type equals the third argument, the requested MethodType. Errors propagate
         * as they are, while any other throwable, including the ClassCastException and
         * WrongMethodTypeException raised by these checks, becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object t = methodHandle.invokeWithArguments(objectArray);
                if (!(t instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)t).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return t;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and Lookup first, invokes it, then passes
         * the result through identity of the class given as third argument, which converts it to
         * that type; failures are wrapped in the same way as in site.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a linkage error: its cause when that already is one, else
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, and
         * IncompatibleClassChangeError for any other type. The new error's cause is the original
         * cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The same unchecked rethrow as the outer class's rethrow, used by every string site to
         * pass failures from the target through.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
