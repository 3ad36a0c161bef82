/*
 * Stores chat users as serialized text in a database or file-backed store and reads them back,
 * with the backend chosen from the settings when an instance is built. The constructor calls
 * createStore, which maps a storage-type setting to one of two pooled configurers or a file
 * factory, handing the pooled ones a shared consumer that fills HikariConfig from settings; it
 * then executes one statement picked by the store's type. saveUser runs an update and inserts when
 * no row changed, while loadUser reads one row and otherwise returns the caller's fallback. Query
 * text, setting keys and log text come from stringSite methods, which link once through
 * CallSiteCache to the static method a, where a Base64 entry of encryptedStrings is decrypted with
 * a DES key built from the caller's long and memoized in decryptedStrings. The static initializer
 * has to set every numeric field and both arrays before any instance code runs.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import org.json.JSONException;

import java.io.File;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

/**
 * Lombok adds a constructor that takes both final fields, next to the explicit one-argument
 * constructor; that generated one skips createStore and the statement the explicit constructor
 * runs, so the store it receives is used exactly as given.
 */
@RequiredArgsConstructor
public class ChatDatabaseStorage {

    /**
     * Supplies the settings, the data folder for the file backend and the context that
     * deserialized users are built with.
     */
    private final nChat chat;
    /**
     * Made once by createStore; every query, update and close goes through it, so this class holds
     * no connection of its own.
     */
    private final DatabaseStorageStore database;

    /**
     * Builds the store before running anything on it, because the statement to execute depends on
     * the type the store reports; an SQLException from execute aborts construction.
     */
    public ChatDatabaseStorage(nChat chat) throws SQLException {
        this.chat = chat;
        this.database = createStore(chat, chat.getSettings());
        // Both pooled types share one statement, while the file type gets its own, so adding a
        // backend type means adding a case here as well as in createStore.
        switch (database.getType()) {
            case DATABASE_POOL:
            case DATA_SOURCE:
                // The argument array is sized by a static field and left with null entries, so the
                // statement receives only as many arguments as that length gives.
                database.execute(stringSite16(decodedCache, encryptedKeySeed ^ cooldownFactor), new Object[bitMaskE]);
                break;
            case FILE:
                database.execute(stringSite17(bitMaskF & keyMaskG, bitMaskH), new Object[keyMaskI]);
                break;
            default:
                // Any other type ends construction with an IllegalArgumentException whose message
                // ends with the reported type.
                throw new IllegalArgumentException(stringSite18(keyMaskJ, bitMaskK ^ bitMaskL) + database.getType());
        }
    }

    /**
     * Picks the backend by matching the lowercased type setting against two labels; a value that
     * matches neither, including an unknown spelling, falls through to the file store.
     */
    private DatabaseStorageStore createStore(nChat chat, ArchiveReader settings) {
        // Lowercasing with Locale.ENGLISH keeps the match independent of the JVM's default locale,
        // where rules such as the Turkish dotless i would otherwise change the result.
        String storageType = settings
                .getString(stringSite19(encodedCount, indexN ^ cooldownBase), stringSite20(bitMaskP, bitMaskQ ^ cacheKeyBase))
                .toLowerCase(Locale.ENGLISH);

        // Handed to both pooled configurers, which apply it to their HikariConfig; each value is
        // read under the common prefix s plus a per-setting suffix, with a default when the key is
        // absent.
        Consumer<HikariConfig> hc = h -> {
            String s = stringSite21(valueCl, valueCm ^ valueCn);
            // Pool size and minimum idle count come straight from getInt, so a missing key yields
            // the compiled default rather than failing.
            h.setMaximumPoolSize(settings.getInt(s + stringSite22(valueCo, valueCp), valueCq));
            h.setMinimumIdle(settings.getInt(s + stringSite23(valueCr, valueCs ^ valueCt), valueCu));
            // The lifetime default is stated in minutes and turned into milliseconds; for instance
            // 30 minutes becomes 1,800,000 ms, and the int cast holds values only up to about 24.8
            // days.
            h.setMaxLifetime(settings.getInt(s + stringSite24(valueCv & valueCw, valueCx), (int) TimeUnit.MINUTES.toMillis(valueCy)));
            // The timeout default is stated in seconds and converted to milliseconds the same way,
            // so 30 seconds becomes 30,000 ms.
            h.setConnectionTimeout(settings.getInt(s + stringSite25(valueCz & valueDa, valueDb), (int) TimeUnit.SECONDS.toMillis(valueDc)));
        };
        // String switch on the storage type, written out because its labels are encrypted
        int typeIndex = cacheTimeoutNanos;
        // Equal hash codes do not prove equal strings, so each case still checks equals before
        // choosing an index; a collision with a different word leaves typeIndex at its starting
        // value.
        switch (storageType.hashCode()) {
            case 104382626:
                if (storageType.equals(stringSite26(expiryBase, expiryOffset))) {
                    typeIndex = bitMaskZ;
                }
                break;
            case 839186932:
                if (storageType.equals(stringSite27(bitMaskT, fullStateMask ^ keyBase))) {
                    typeIndex = bitMaskW;
                }
                break;
            default:
                break;
        }
        // Index 0 builds a pooled database store and index 1 a data-source store, each with the
        // default port of its own ChannelMode; every other index opens the file store.
        switch (typeIndex) {
            case 0: {
                ConnectionSettings cs = createSettings(settings, ChannelMode.DATABASE_POOL.getDefaultPort());
                return DatabasePoolConfigurer.create(chat, cs, hc);
            }
            case 1: {
                ConnectionSettings cs = createSettings(settings, ChannelMode.DATA_SOURCE.getDefaultPort());
                return DataSourceConfigurer.create(chat, cs, hc);
            }
            default: {
                // The file lives directly in the plugin's data folder, and the file factory gets
                // an empty Properties object, so no connection properties from settings reach it.
                File file = new File(chat.getDataFolder(), stringSite28(cleanupEnabledFlag, cleanupPeriod ^ initialState));
                return FileConnectionFactory.create(chat, file, new Properties());
            }
        }
    }

    /**
     * Gathers connection details from settings: every key of one section is copied into
     * Properties, then four values are read under a common prefix and passed on with the default
     * port.
     */
    private ConnectionSettings createSettings(ArchiveReader settings, int defaultPort) {
        String prefix = stringSite0(sizeAd & keyMaskAe, bitMaskAf);

        Properties properties = new Properties();
        // Keys come back relative to the section, so each value is read with the section path from
        // stringSite2 prepended to the key.
        for (String key : settings.getKeys(stringSite1(bitMaskAg, keyMaskAh ^ bitMaskAi))) {
            properties.setProperty(key, settings.get(stringSite2(defaultMarker & keyMaskAk, idleMarker) + key));
        }

        // The four values reach ConnectionSettings.create in a fixed order alongside the extra
        // properties and defaultPort, so swapping two stringSite calls here would swap fields.
        return ConnectionSettings.create(
                settings.get(prefix + stringSite3(ownerExpiryBase, keyMaskAn ^ emptyMarker)),
                settings.get(prefix + stringSite4(bitMaskAp & keyMaskAq, keyMaskAr)),
                settings.get(prefix + stringSite5(bitMaskAs, finishedFlag ^ keyMaskAu)),
                settings.get(prefix + stringSite6(cacheSize, sizeAw ^ maxStateValue)),
                properties, defaultPort);
    }

    /**
     * Delegates to the store; afterwards saveUser and loadUser go to the closed store, so call
     * this only once the instance is no longer needed.
     */
    public void close() throws SQLException {
        this.database.close();
    }

    /**
     * Update-then-insert save keyed by the UUID string; an SQLException is logged and turned into
     * a return value, while any other exception from serialize or update propagates to the caller.
     */
    public boolean saveUser(UUID uuid, ChatPlayer3 user) {
        String stringUuid = uuid.toString();
        try {
            // Serialized once and reused, so the update and the insert carry identical text.
            String serialized = user.serialize();
            String updateQuery = stringSite7(minStateMarker, minStateValue ^ sentinelState);
            // The array goes to update as the query's arguments, so these two slot indices decide
            // which argument carries the serialized text and which carries the UUID.
            Object[] updateArgs = new Object[valueBb];
            updateArgs[valueBc] = serialized;
            updateArgs[valueBd] = stringUuid;
            // The cast assumes the store wraps the affected-row count as an Integer; a count of 0
            // means no row held this UUID.
            int count = (Integer) this.database.update(updateQuery, updateArgs).getValue();
            // Only when nothing was updated is an insert sent, with the same two values placed by
            // their own slot indices.
            if (count == 0) {
                String insertQuery = stringSite8(valueBe, valueBf ^ valueBg);
                Object[] insertArgs = new Object[valueBh];
                insertArgs[valueBi] = serialized;
                insertArgs[valueBj] = stringUuid;
                database.update(insertQuery, insertArgs);
            }
            // The success and failure paths return results derived from separate fields, valueBk
            // here and valueBs below, both fixed by the static initializer.
            return valueBk != 0;
        } catch (SQLException e) {
            // The UUID sits between two message parts and the exception is passed as the cause, so
            // the stack trace of the failed update or insert is kept.
            Logger2.error(stringSite9(valueBl, valueBm ^ valueBn) + stringUuid + stringSite10(valueBo & valueBp, valueBq), e,
                    new Object[valueBr]);
            return valueBs != 0;
        }
    }

    /**
     * Returns the stored user when a row exists and deserializes; otherwise it returns whatever
     * fallback yields, which is the only way this method returns null.
     */
    public @Nullable ChatPlayer3 loadUser(UUID uuid, Callable<ChatPlayer3> fallback) {
        // Declared outside the try so the JSON warning can print the raw text; it stays null if
        // the failure happens before the column is read.
        String serializedUser = null;

        String stringUuid = uuid.toString();
        try {
            String selectQuery = stringSite11(valueBt, valueBu ^ valueBv);
            Object[] selectArgs = new Object[valueBw];
            // The select takes a single argument, the UUID string, at the slot given by the field
            // version.
            selectArgs[version] = stringUuid;
            // try-with-resources closes the query result even when the user is returned from
            // inside the block.
            try (PreparedQueryResult result = database.query(selectQuery, selectArgs)) {
                ResultSet data = result.getResultSet();
                // Only the first row is read; any further rows for the same UUID are ignored.
                if (data.next()) {
                    serializedUser = data.getString(stringSite12(valueBy, valueBz ^ valueCa));
                    return ChatPlayer3.deserialize(chat.getContext(), serializedUser);
                }
            }
        } catch (JSONException e) {
            Logger2.warn(stringSite13(valueCb, valueCc ^ valueCd) + serializedUser, new Object[valueCe]);
        } catch (Exception e) {
            Logger2.error(stringSite14(valueCf, valueCg) + stringUuid + stringSite15(valueCh, valueCi ^ valueCj), e,
                    new Object[valueCk]);
        }
        // Reached when no row exists, the text is not valid JSON or the query failed.
        try {
            return fallback.call();
        } catch (Exception e) {
            // Callable.call may throw checked exceptions, so they are wrapped to keep this
            // method's signature free of them.
            throw new RuntimeException(e);
        }
    }

    /**
     * These two are set by their declarations, which run before the static block below because
     * static initializers run in textual order.
     */
    private static int decodedCache = Integer.reverse(0);
    private static long encryptedKeySeed = Long.reverse(356440458395614639L);
    private static long cooldownFactor;
    /**
     * Set inside initEncryptedStrings and only read there to form the mask for the initial cipher.
     */
    private static long cipherKey;

    /**
     * Numbers used by the constructor: argument array lengths and the int and long parts handed to
     * stringSite16, stringSite17 and stringSite18.
     */
    private static int bitMaskE;
    private static int bitMaskF;
    private static int keyMaskG;
    private static long bitMaskH;
    private static int keyMaskI;
    private static int keyMaskJ;
    private static long bitMaskK;
    private static long bitMaskL;
    /**
     * Numbers for the storage-type lookup in createStore: each int selects a string slot and the
     * long pair is XORed into the key for a.
     */
    private static int encodedCount;
    private static long indexN;
    private static long cooldownBase;
    private static int bitMaskP;
    private static long bitMaskQ;
    private static long cacheKeyBase;
    /**
     * Starting value of typeIndex, kept when neither label matches.
     */
    private static int cacheTimeoutNanos;
    private static int bitMaskT;
    private static long fullStateMask;
    private static long keyBase;
    /**
     * Index chosen for the second label, which picks the data-source branch only if its value is
     * 1.
     */
    private static int bitMaskW;
    private static int expiryBase;
    private static long expiryOffset;
    /**
     * Index chosen for the first label, which picks the pooled branch only if its value is 0.
     */
    private static int bitMaskZ;
    private static int cleanupEnabledFlag;
    private static long cleanupPeriod;
    private static long initialState;
    /**
     * Numbers for createSettings: the prefix, the section, the key prefix and the four connection
     * values.
     */
    private static int sizeAd;
    private static int keyMaskAe;
    private static long bitMaskAf;
    private static int bitMaskAg;
    private static long keyMaskAh;
    private static long bitMaskAi;
    private static int defaultMarker;
    private static int keyMaskAk;
    private static long idleMarker;
    private static int ownerExpiryBase;
    private static long keyMaskAn;
    private static long emptyMarker;
    private static int bitMaskAp;
    private static int keyMaskAq;
    private static long keyMaskAr;
    private static int bitMaskAs;
    private static long finishedFlag;
    private static long keyMaskAu;
    private static int cacheSize;
    private static long sizeAw;
    private static long maxStateValue;
    /**
     * Numbers for saveUser: the two query texts, array lengths and slot indices, the two results
     * and the log message parts.
     */
    private static int minStateMarker;
    private static long minStateValue;
    private static long sentinelState;
    private static int valueBb;
    private static int valueBc;
    private static int valueBd;
    private static int valueBe;
    private static long valueBf;
    private static long valueBg;
    private static int valueBh;
    private static int valueBi;
    private static int valueBj;
    private static int valueBk;
    private static int valueBl;
    private static long valueBm;
    private static long valueBn;
    private static int valueBo;
    private static int valueBp;
    private static long valueBq;
    private static int valueBr;
    private static int valueBs;
    /**
     * Numbers for loadUser: the select text, its argument slot, the column name and the two log
     * messages.
     */
    private static int valueBt;
    private static long valueBu;
    private static long valueBv;
    private static int valueBw;
    private static int version;
    private static int valueBy;
    private static long valueBz;
    private static long valueCa;
    private static int valueCb;
    private static long valueCc;
    private static long valueCd;
    private static int valueCe;
    private static int valueCf;
    private static long valueCg;
    private static int valueCh;
    private static long valueCi;
    private static long valueCj;
    private static int valueCk;
    /**
     * Numbers for the HikariConfig consumer: setting suffixes and the defaults for pool size, idle
     * count, lifetime minutes and timeout seconds.
     */
    private static int valueCl;
    private static long valueCm;
    private static long valueCn;
    private static int valueCo;
    private static long valueCp;
    private static int valueCq;
    private static int valueCr;
    private static long valueCs;
    private static long valueCt;
    private static int valueCu;
    private static int valueCv;
    private static int valueCw;
    private static long valueCx;
    private static long valueCy;
    private static int valueCz;
    private static int valueDa;
    private static long valueDb;
    private static long valueDc;
    /**
     * Lengths of the two string arrays allocated at the end of the static block.
     */
    private static int valueDd;
    private static int valueDe;

    /**
     * Lazily filled cache of plain strings by index; a slot stays null until a first decrypts it.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertext by index, written once by initEncryptedStrings and only read afterwards.
     */
    private static String[] encryptedStrings;

    static {
        // Each value is produced either by Long.reverse or Integer.reverse, which reverse the bit
        // order, or by a shift pair that rotates an int.
        cooldownFactor = Long.reverse(-7349874591868649472L);
        // x >>> n | x << -n rotates an int right by n mod 32, and & ~0 masks with all ones, so it
        // leaves the rotated value unchanged.
        bitMaskE = (0 >>> 176 | 0 << -176) & ~0;
        bitMaskF = (33554432 >>> 89 | 33554432 << -89) & ~0;
        // ~n + 1 equals -n in two's complement, so this form is the same right rotation written
        // differently.
        keyMaskG = -1 >>> 165 | -1 << ~165 + 1;
        bitMaskH = Long.reverse(-6993434133473034833L);
        keyMaskI = (0 >>> 72 | 0 << -72) & ~0;
        keyMaskJ = Integer.reverse(1073741824);
        bitMaskK = Long.reverse(356440458395614639L);
        bitMaskL = Long.reverse(-7349874591868649472L);
        encodedCount = Integer.reverse(-1073741824);
        indexN = Long.reverse(356440458395614639L);
        cooldownBase = Long.reverse(-7349874591868649472L);
        bitMaskP = Integer.reverse(536870912);
        bitMaskQ = Long.reverse(356440458395614639L);
        cacheKeyBase = Long.reverse(-7349874591868649472L);
        cacheTimeoutNanos = Integer.reverse(-1);
        bitMaskT = Integer.reverse(-1610612736);
        fullStateMask = Long.reverse(356440458395614639L);
        keyBase = Long.reverse(-7349874591868649472L);
        bitMaskW = (0 >>> 240 | 0 << -240) & ~0;
        expiryBase = Integer.reverse(1610612736);
        expiryOffset = Long.reverse(-6993434133473034833L);
        bitMaskZ = 4 >>> 130 | 4 << ~130 + 1;
        cleanupEnabledFlag = 458752 >>> 144 | 458752 << -144;
        cleanupPeriod = Long.reverse(356440458395614639L);
        initialState = Long.reverse(-7349874591868649472L);
        sizeAd = Integer.reverse(268435456);
        keyMaskAe = -1 >>> 4 | -1 << -4;
        bitMaskAf = Long.reverse(-6993434133473034833L);
        bitMaskAg = Integer.reverse(-1879048192);
        keyMaskAh = Long.reverse(356440458395614639L);
        bitMaskAi = Long.reverse(-7349874591868649472L);
        defaultMarker = Integer.reverse(1342177280);
        keyMaskAk = Integer.reverse(-1);
        idleMarker = Long.reverse(-6993434133473034833L);
        ownerExpiryBase = (11534336 >>> 212 | 11534336 << ~212 + 1) & ~0;
        keyMaskAn = Long.reverse(356440458395614639L);
        emptyMarker = Long.reverse(-7349874591868649472L);
        bitMaskAp = Integer.reverse(805306368);
        keyMaskAq = (-1 >>> 187 | -1 << ~187 + 1) & ~0;
        keyMaskAr = Long.reverse(-6993434133473034833L);
        bitMaskAs = Integer.reverse(-1342177280);
        finishedFlag = Long.reverse(356440458395614639L);
        keyMaskAu = Long.reverse(-7349874591868649472L);
        cacheSize = Integer.reverse(1879048192);
        sizeAw = Long.reverse(356440458395614639L);
        maxStateValue = Long.reverse(-7349874591868649472L);
        minStateMarker = 15360 >>> 42 | 15360 << ~42 + 1;
        minStateValue = Long.reverse(356440458395614639L);
        sentinelState = Long.reverse(-7349874591868649472L);
        valueBb = Integer.reverse(1073741824);
        valueBc = (0 >>> 120 | 0 << -120) & ~0;
        valueBd = Integer.reverse(Integer.MIN_VALUE);
        valueBe = Integer.reverse(134217728);
        valueBf = Long.reverse(356440458395614639L);
        valueBg = Long.reverse(-7349874591868649472L);
        valueBh = 512 >>> 136 | 512 << -136;
        valueBi = (0 >>> 246 | 0 << ~246 + 1) & ~0;
        valueBj = 33554432 >>> 249 | 33554432 << -249;
        valueBk = 524288 >>> 243 | 524288 << -243;
        valueBl = Integer.reverse(-2013265920);
        valueBm = Long.reverse(356440458395614639L);
        valueBn = Long.reverse(-7349874591868649472L);
        valueBo = Integer.reverse(1207959552);
        valueBp = (-1 >>> 93 | -1 << ~93 + 1) & ~0;
        valueBq = Long.reverse(-6993434133473034833L);
        valueBr = (0 >>> 221 | 0 << ~221 + 1) & ~0;
        valueBs = Integer.reverse(0);
        valueBt = 311296 >>> 110 | 311296 << ~110 + 1;
        valueBu = Long.reverse(356440458395614639L);
        valueBv = Long.reverse(-7349874591868649472L);
        valueBw = Integer.reverse(Integer.MIN_VALUE);
        version = Integer.reverse(0);
        valueBy = (83886080 >>> 54 | 83886080 << ~54 + 1) & ~0;
        valueBz = Long.reverse(356440458395614639L);
        valueCa = Long.reverse(-7349874591868649472L);
        valueCb = -1610612734 >>> 29 | -1610612734 << ~29 + 1;
        valueCc = Long.reverse(356440458395614639L);
        valueCd = Long.reverse(-7349874591868649472L);
        valueCe = Integer.reverse(0);
        valueCf = Integer.reverse(1744830464);
        valueCg = Long.reverse(-6993434133473034833L);
        valueCh = Integer.reverse(-402653184);
        valueCi = Long.reverse(356440458395614639L);
        valueCj = Long.reverse(-7349874591868649472L);
        valueCk = Integer.reverse(0);
        valueCl = (24 >>> 128 | 24 << ~128 + 1) & ~0;
        valueCm = Long.reverse(356440458395614639L);
        valueCn = Long.reverse(-7349874591868649472L);
        valueCo = Integer.reverse(-1744830464);
        valueCp = Long.reverse(-6993434133473034833L);
        valueCq = 40 >>> 130 | 40 << ~130 + 1;
        valueCr = Integer.reverse(1476395008);
        valueCs = Long.reverse(356440458395614639L);
        valueCt = Long.reverse(-7349874591868649472L);
        valueCu = 640 >>> 198 | 640 << -198;
        valueCv = Integer.reverse(-671088640);
        valueCw = Integer.reverse(-1);
        valueCx = Long.reverse(-6993434133473034833L);
        valueCy = Long.reverse(8646911284551352320L);
        valueCz = Integer.reverse(939524096);
        valueDa = (-1 >>> 110 | -1 << ~110 + 1) & ~0;
        valueDb = Long.reverse(-6993434133473034833L);
        valueDc = Long.reverse(-6917529027641081856L);
        valueDd = 7602176 >>> 242 | 7602176 << ~242 + 1;
        valueDe = 1946157056 >>> 250 | 1946157056 << -250;
        // Both arrays must exist before initEncryptedStrings runs, since it writes straight into
        // encryptedStrings and a reads decryptedStrings later.
        decryptedStrings = new String[valueDd];
        encryptedStrings = new String[valueDe];
        // An exception thrown here escapes the static block, so the class fails to initialize and
        // becomes unusable.
        initEncryptedStrings();
    }

    /**
     * Prepares a decrypting cipher and fills encryptedStrings by index from static decoder
     * helpers; any Throwable is rethrown unchanged through rethrow.
     */
    private static void initEncryptedStrings() {
        try {
            cipherKey = -738875822459695328L;
            // The key mask is cipherKey XORed with a fixed long, the same fixed long that a also
            // mixes into its own keys.
            long mask = cipherKey ^ 0xb83291732e96351dL;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Splits the 64-bit mask into eight bytes, high byte first; a mask of
            // 0x0102030405060708 would give the bytes 1 through 8.
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (mask >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by 8i drops the higher bytes and >>> 56 then keeps the next one,
                // so byte i holds bits 63-8i down to 56-8i.
                desKey[i] = (byte) (mask << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the 8-byte IV is one DES block in length.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));

            // Each case assigns array slots by fixed index; an index that a later asks for must
            // have been filled, or Base64 decoding receives null.
            for (int i = 0, length = 1; i < length; ++i) {
                switch (i) {
                    case 0: {
                        // This case assigns slots 0 through 28.
                        encryptedStrings[0] = StringDecoderEight
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[1] = StringDecoderNine
                                .decodeSixth("", (byte) 79, 70);
                        encryptedStrings[2] = TextDecoder16.decodeFifth("", (byte) 79, 69);
                        encryptedStrings[3] = TextDecoder16.decodeFourth("", (byte) 79, 68);
                        encryptedStrings[4] = StringTableJ.decodeFirst("", (byte) 79, 65);
                        encryptedStrings[5] = StringDecoder.decodeThird("", (byte) 79, 67);
                        encryptedStrings[6] = StringTableI.decodeFirst("", (byte) 79, 65);
                        encryptedStrings[7] = TextDecoder7.decodeFifth("", (byte) 79, 69);
                        encryptedStrings[8] = StringDecoderB.decodeSecond("", (byte) 79, 66);
                        encryptedStrings[9] = TextDecoder17.decodeThird("", (byte) 79, 67);
                        encryptedStrings[10] = TextDecoder17.decodeFourth("", (byte) 79, 68);
                        encryptedStrings[11] = TextDecoder17.decodeSecond("", (byte) 79, 66);
                        encryptedStrings[12] = CipherTextDecoder
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[13] = StringDecoderD
                                .decodeSixth("", (byte) 79, 70);
                        encryptedStrings[14] = StringDecoderH2
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[15] = MessageFormatter
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[16] = DescriptorDecoder
                                .decodeSixth("", (byte) 79, 70);
                        encryptedStrings[17] = LabelCodec.decodeFourth("", (byte) 79, 68);
                        encryptedStrings[18] = StringTableJ
                                .decodeSecond("", (byte) 79, 66);
                        encryptedStrings[19] = StringDecoderG
                                .decodeSecond("", (byte) 79, 66);
                        encryptedStrings[20] = StringDecoderA
                                .decodeFourth("", (byte) 79, 68);
                        encryptedStrings[21] = TextDecoder27.decodeSixth("", (byte) 79, 70);
                        encryptedStrings[22] = StringDecoder4
                                .decodeFirst("", (byte) 79, 65);
                        encryptedStrings[23] = StringDecoder.decodeFourth("", (byte) 79, 68);
                        encryptedStrings[24] = StringTableI
                                .decodeFourth("", (byte) 79, 68);
                        encryptedStrings[25] = TextDecoder17
                                .decodeSecond("", (byte) 79, 66);
                        encryptedStrings[26] = StringDecoderG
                                .decodeSixth("", (byte) 79, 70);
                        encryptedStrings[27] = StringDecoderEight
                                .decodeThird("", (byte) 79, 67);
                        encryptedStrings[28] = TextDecoder4
                                .decodeFourth("", (byte) 79, 68);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = TextDecoder5.decodeSixth("", (byte) 79, 70);
                        encryptedStrings[1] = TextDecoder17
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[2] = StringDecoderA
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[3] = StringDecoderH
                                .decodeSixth("", (byte) 79, 70);
                        encryptedStrings[4] = StringDecoderNine
                                .decodeSecond("", (byte) 79, 66);
                        encryptedStrings[5] = StringTableJ
                                .decodeThird("", (byte) 79, 67);
                        encryptedStrings[6] = StringDecoderF.decodeFourth("", (byte) 79, 68);
                        encryptedStrings[7] = StringDecoderC.decodeThird("", (byte) 79, 67);
                        encryptedStrings[8] = StringDecoder
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[9] = StringDecoderB
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[10] = StringDecoderD2.decodeFifth("", (byte) 79, 69);
                        encryptedStrings[11] = StringDecoderH.decodeSecond("", (byte) 79, 66);
                        encryptedStrings[12] = StringDecoderG
                                .decodeFourth("", (byte) 79, 68);
                        encryptedStrings[13] = StringDecoder4
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[14] = TextDecoder4
                                .decodeSecond("", (byte) 79, 66);
                        encryptedStrings[15] = DescriptorDecoder
                                .decodeFourth("", (byte) 79, 68);
                        encryptedStrings[16] = StringTableI.decodeFourth("", (byte) 79, 68);
                        encryptedStrings[17] = TextDecoder4
                                .decodeFourth("", (byte) 79, 68);
                        encryptedStrings[18] = StringSource
                                .decodeSixth("", (byte) 79, 70);
                        encryptedStrings[19] = MessageFormatter
                                .decodeFifth("", (byte) 79, 69);
                        encryptedStrings[20] = StringTableI
                                .decodeThird("", (byte) 79, 67);
                        encryptedStrings[21] = StringTableJ
                                .decodeFourth("", (byte) 79, 68);
                        encryptedStrings[22] = StringDecoderD2.decodeThird("", (byte) 79, 67);
                        encryptedStrings[23] = StringDecoderH2.decodeThird("", (byte) 79, 67);
                        encryptedStrings[24] = StringDecoderD
                                .decodeFirst("", (byte) 79, 65);
                        encryptedStrings[25] = DescriptorDecoder.decodeSecond("", (byte) 79, 66);
                        encryptedStrings[26] = StringDecoderH2
                                .decodeSecond("", (byte) 79, 66);
                        encryptedStrings[27] = StringDecoderEight
                                .decodeThird("", (byte) 79, 67);
                        encryptedStrings[28] = StringDecoderD
                                .decodeFifth("", (byte) 79, 69);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = TextDecoder7.decodeFirst("", (byte) 79, 65);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderEight
                                .decodeSixth("", (byte) 79, 70);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets a checked exception leave a method that declares none, and the throw
            // keyword satisfies the compiler's flow check.
            throw rethrow(throwable);
        }
    }

    // Bootstrap for the string call sites; binds them to the decryption method a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds the decryption method by name and descriptor and adapts it with asType to the
            // type the call site asks for, so the later invokeExact on (int, long) String matches
            // exactly.
            return new MutableCallSite(lookup.findStatic(ChatDatabaseStorage.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MethodDescriptorText.decodeFirst("",
                    (byte) 98, 65), ChatDatabaseStorage.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The error names the requested site and its type, and the lookup failure is kept as
            // the cause.
            throw new RuntimeException(DescriptorDecoder.decodeFirst("",
                    (byte) 98, 65) + name + CipherTextDecoder.decodeThird("", (byte) 98, 67)
                    + type.toString(), e);
        }
    }

    // Looked up by name from the bootstrap method, so the name must stay "a"
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key depends on the caller's long, so the same index reached with another long
        // would derive a different key.
        long mask = key ^ 0x59L ^ 0xb83291732e96351dL;
        // Decrypts only on the first request for an index; later requests return the cached string
        // without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked error, while
                // the checked exceptions of init and doFinal propagate as declared.
                throw new RuntimeException(StringDecoderH.decodeFifth("", (byte) 99, 69));
            }

            // Same high-byte-first split as in initEncryptedStrings, here applied to the per-call
            // mask.
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (mask >>> 56);
            for (int i = 1; i < 8; ++i) {
                desKey[i] = (byte) (mask << i * 8 >>> 56);
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));

            // Base64 text is decoded to bytes, decrypted and read as UTF-8; the result is stored
            // before returning so the cache is filled once per index.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked throwables pass through
     * without wrapping; the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Resolves cell 0 once and then calls its target for the createSettings prefix; a LinkageError
     * met while linking is stored so every later call rethrows the same error instead of
     * relinking.
     */
    private static String stringSite0(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compare-and-set, so when two threads link at once only the first
                // result is stored and both go on using it.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature, which is why the result is
            // cast to String and the arguments keep their int and long types.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle itself, so the string sites use cell 0 and cells 2 through
     * 29.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(ChatDatabaseStorage.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted into a LinkageError before being
                // stored, so get can rethrow them as unchecked errors.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's parameters, lookup, name and requested type, and its Object return.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every string site asks for, also checked against the linked target in
     * CallSiteCache.site.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2, giving the section whose keys become connection properties.
     */
    private static String stringSite1(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 3, giving the path prefix that each property key is appended to.
     */
    private static String stringSite2(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 4, the first of the four connection values in createSettings.
     */
    private static String stringSite3(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 5, the second connection value.
     */
    private static String stringSite4(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 6, the third connection value.
     */
    private static String stringSite5(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 7, the fourth connection value.
     */
    private static String stringSite6(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 8, giving the update query text in saveUser.
     */
    private static String stringSite7(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 9, giving the insert query used when the update changed no rows.
     */
    private static String stringSite8(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 10, the text before the UUID in the save error message.
     */
    private static String stringSite9(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 11, the text after the UUID in the save error message.
     */
    private static String stringSite10(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 12, giving the select query text in loadUser.
     */
    private static String stringSite11(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 13, the column name holding the serialized user.
     */
    private static String stringSite12(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 14, the prefix of the warning logged for unparseable stored text.
     */
    private static String stringSite13(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 15, the text before the UUID in the load error message.
     */
    private static String stringSite14(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 16, the text after the UUID in the load error message.
     */
    private static String stringSite15(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 17, the statement the constructor runs for both pooled store types.
     */
    private static String stringSite16(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 18, the statement the constructor runs for the file store.
     */
    private static String stringSite17(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 19, the message prefix for an unsupported store type.
     */
    private static String stringSite18(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 20, the settings key read for the storage type.
     */
    private static String stringSite19(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 21, the default storage type used when that key is missing.
     */
    private static String stringSite20(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 22, the prefix shared by the four pool settings.
     */
    private static String stringSite21(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 23, the maximum pool size suffix.
     */
    private static String stringSite22(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 24, the minimum idle suffix.
     */
    private static String stringSite23(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 25, the maximum lifetime suffix.
     */
    private static String stringSite24(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 26, the connection timeout suffix.
     */
    private static String stringSite25(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 27, the first storage-type label checked in createStore.
     */
    private static String stringSite26(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 28, the second storage-type label.
     */
    private static String stringSite27(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 29, the last cell, giving the file name for the file store.
     */
    private static String stringSite28(int n, long l) {
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One immutable record per cell holding either the linked object or the LinkageError met while
     * linking, so a cell's outcome is decided once.
     */
    private static final class CallSiteCache {
        /**
         * Thirty cells: cell 1 for the bootstrap handle and the rest for the twenty-nine string
         * sites; an index of 30 or more would throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(30);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only into an empty cell and then rereads it, so a caller always gets the winning
         * record, even when another thread stored it first.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A failed cell rethrows its stored error on every call rather than retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with lookup, name and type, then checks that it produced a CallSite
         * whose target type equals the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, since arguments 0 and 1 are the lookup
                // and the name.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap that must take a Lookup first and at least two parameters, then passes
         * its result through an identity handle for the class in arguments[2], which checks or
         * converts the value to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException get
         * their matching Error, and anything else becomes IncompatibleClassChangeError.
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
            // The cause is the original cause or else the exception itself; a
            // NoSuchMethodException with no cause thus yields a NoSuchMethodError caused by that
            // exception, and initCause succeeds because the new error has no cause yet.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, kept inside this class for the string sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
