/*
 * Stores chat users as JSON rows in a SQL database chosen from the plugin settings. The database
 * is a pooled connection for two recognised driver names, otherwise a database file in the
 * plugin's data directory. The settings-driven constructor builds the storage through
 * createStorage and createSettings, then runs a dialect-specific setup statement. findOrCreate
 * reads a user by UUID and falls back to a caller-supplied creator, while addIfMissing writes a
 * user by updating first and inserting when no row changed. The SQL statements, settings paths and
 * log texts these methods use are decrypted at run time by index and key, through lazily linked
 * call sites cached per cell in CallSiteLinker, so the static initializer must fill the encrypted
 * table before any lookup runs.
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

/**
 * Holds the plugin and the SQL helper for one storage backend; the static state below is shared by
 * every instance and is filled once when the class initializes.
 */
public class ChatDatabase {

  /**
   * Each string this class needs is described by an index into encryptedStrings and a long key
   * passed to the decrypting method; where a field has a matching Mask, the use site XORs the key
   * with it or ANDs the index with it before the call.
   */
  private static int setupStatementIndex = Integer.reverse(0);
  private static long setupStatementKey, setupStatementKeyMask;
  private static int setupArgCount;
  private static int alternateSetupStatementIndex;
  private static long alternateSetupStatementKey;
  private static int alternateSetupArgCount;
  private static int unsupportedDialectMessageIndex;
  private static long unsupportedDialectMessageKey;
  private static int driverPathIndex;
  private static long driverPathKey, driverPathKeyMask;
  private static int driverFallbackIndex;
  private static long driverFallbackKey, driverFallbackKeyMask;
  private static int noChoice;
  private static int connectionPoolDriverNameIndex;
  private static long connectionPoolDriverNameKey, connectionPoolDriverNameKeyMask;
  private static int connectionPoolChoice;
  private static int dataSourceDriverNameIndex;
  private static long dataSourceDriverNameKey, dataSourceDriverNameKeyMask;
  private static int dataSourceChoice;
  /**
   * Every int index mask here works out to -1 (for example Integer.reverse(-1) is -1, and rotating
   * -1 leaves it -1), so ANDing an index with it leaves the index unchanged.
   */
  private static int databaseFileNameIndex, databaseFileNameIndexMask;
  private static long databaseFileNameKey;
  private static int connectionSectionIndex;
  private static long connectionSectionKey, connectionSectionKeyMask;
  private static int propertiesSectionIndex;
  private static long propertiesSectionKey, propertiesSectionKeyMask;
  private static int propertyPrefixIndex, propertyPrefixIndexMask;
  private static long propertyPrefixKey;
  private static int firstSettingPathIndex, firstSettingPathIndexMask;
  private static long firstSettingPathKey;
  private static int secondSettingPathIndex, secondSettingPathIndexMask;
  private static long secondSettingPathKey;
  private static int thirdSettingPathIndex, thirdSettingPathIndexMask;
  private static long thirdSettingPathKey;
  private static int fourthSettingPathIndex, fourthSettingPathIndexMask;
  private static long fourthSettingPathKey;
  private static int updateStatementIndex, updateStatementIndexMask;
  private static long updateStatementKey;
  /**
   * The update takes two arguments: updateArgCount is Integer.reverse(1 << 30), which is 2, the
   * JSON goes to slot 0, and the UUID goes to slot 1, since rotating 2048 right by 43 (in effect
   * by 11) gives 1.
   */
  private static int updateArgCount, updateJsonSlot, updateUuidSlot;
  private static int insertStatementIndex;
  private static long insertStatementKey, insertStatementKeyMask;
  private static int insertArgCount, insertJsonSlot, insertUuidSlot;
  /**
   * savedResult reverses Integer.MIN_VALUE to 1 and failedResult is 0, so addIfMissing returns
   * true after a write and false after an SQLException.
   */
  private static int savedResult;
  private static int saveErrorPrefixIndex;
  private static long saveErrorPrefixKey, saveErrorPrefixKeyMask;
  private static int saveErrorSuffixIndex;
  private static long saveErrorSuffixKey, saveErrorSuffixKeyMask;
  private static int failedResult;
  private static int selectStatementIndex;
  private static long selectStatementKey, selectStatementKeyMask;
  /**
   * The select takes a single argument, the UUID string, in slot 0.
   */
  private static int selectArgCount, selectUuidSlot;
  private static int dataColumnIndex, dataColumnIndexMask;
  private static long dataColumnKey;
  private static int invalidDataMessageIndex;
  private static long invalidDataMessageKey, invalidDataMessageKeyMask;
  private static int loadErrorPrefixIndex;
  private static long loadErrorPrefixKey, loadErrorPrefixKeyMask;
  private static int loadErrorSuffixIndex;
  private static long loadErrorSuffixKey, loadErrorSuffixKeyMask;
  private static int poolSectionIndex, poolSectionIndexMask;
  private static long poolSectionKey;
  private static int maxPoolSizePathIndex, maxPoolSizePathIndexMask;
  private static long maxPoolSizePathKey;
  /**
   * Pool fallbacks used when the settings lack a value: maxPoolSizeDefault and minIdleDefault both
   * reverse 0x50000000 to 10, maxLifetimeMinutes reverses to 30, and connectionTimeoutSeconds
   * reverses to 5.
   */
  private static int maxPoolSizeDefault;
  private static int minIdlePathIndex;
  private static long minIdlePathKey;
  private static int minIdleDefault;
  private static int maxLifetimePathIndex;
  private static long maxLifetimePathKey, maxLifetimePathKeyMask;
  private static long maxLifetimeMinutes;
  private static int connectionTimeoutPathIndex, connectionTimeoutPathIndexMask;
  private static long connectionTimeoutPathKey;
  private static long connectionTimeoutSeconds;
  /**
   * cacheSize and encryptedCount both come to 29 (60817408 rotated right by 21, and the bit
   * reversal of 0xB8000000), one slot per encrypted string, so every index given to the decrypting
   * method must be below 29.
   */
  private static int cacheSize;
  private static int encryptedCount;
  private static String[] decryptedCache;
  private static String[] encryptedStrings;
  private static long decryptKey;

  static {
    setupStatementKey = Long.reverse(547109168071464800L);
    setupStatementKeyMask = Long.reverse(864691128455135232L);
    setupArgCount = Integer.reverse(0);
    alternateSetupStatementIndex = Integer.reverse(Integer.MIN_VALUE);
    alternateSetupStatementKey = Long.reverse(835339544223176544L);
    alternateSetupArgCount = Integer.reverse(0);
    unsupportedDialectMessageIndex = (Integer.MIN_VALUE >>> 190 | Integer.MIN_VALUE << ~190 + 1) & ~0;
    unsupportedDialectMessageKey = Long.reverse(835339544223176544L);
    driverPathIndex = (384 >>> 167 | 384 << ~167 + 1) & ~0;
    driverPathKey = Long.reverse(547109168071464800L);
    driverPathKeyMask = Long.reverse(864691128455135232L);
    driverFallbackIndex = (67108864 >>> 120 | 67108864 << ~120 + 1) & ~0;
    driverFallbackKey = Long.reverse(547109168071464800L);
    driverFallbackKeyMask = Long.reverse(864691128455135232L);
    // noChoice is -1 and connectionPoolChoice is 0; dataSourceChoice rotates 1024 right by 10 to
    // give 1, matching the case labels in createStorage.
    noChoice = Integer.reverse(-1);
    connectionPoolDriverNameIndex = Integer.reverse(-1610612736);
    connectionPoolDriverNameKey = Long.reverse(547109168071464800L);
    connectionPoolDriverNameKeyMask = Long.reverse(864691128455135232L);
    connectionPoolChoice = 0 >>> 128 | 0 << ~128 + 1;
    dataSourceDriverNameIndex = (1610612736 >>> 188 | 1610612736 << -188) & ~0;
    dataSourceDriverNameKey = Long.reverse(547109168071464800L);
    dataSourceDriverNameKeyMask = Long.reverse(864691128455135232L);
    dataSourceChoice = 1024 >>> 202 | 1024 << ~202 + 1;
    databaseFileNameIndex = Integer.reverse(-536870912);
    databaseFileNameIndexMask = Integer.reverse(-1);
    databaseFileNameKey = Long.reverse(835339544223176544L);
    connectionSectionIndex = Integer.reverse(268435456);
    connectionSectionKey = Long.reverse(547109168071464800L);
    connectionSectionKeyMask = Long.reverse(864691128455135232L);
    propertiesSectionIndex = 18432 >>> 171 | 18432 << ~171 + 1;
    propertiesSectionKey = Long.reverse(547109168071464800L);
    propertiesSectionKeyMask = Long.reverse(864691128455135232L);
    propertyPrefixIndex = Integer.reverse(1342177280);
    propertyPrefixIndexMask = (-1 >>> 253 | -1 << -253) & ~0;
    propertyPrefixKey = Long.reverse(835339544223176544L);
    firstSettingPathIndex = Integer.reverse(-805306368);
    firstSettingPathIndexMask = -1 >>> 173 | -1 << ~173 + 1;
    firstSettingPathKey = Long.reverse(835339544223176544L);
    secondSettingPathIndex = Integer.reverse(805306368);
    secondSettingPathIndexMask = (-1 >>> 161 | -1 << -161) & ~0;
    secondSettingPathKey = Long.reverse(835339544223176544L);
    thirdSettingPathIndex = (218103808 >>> 152 | 218103808 << -152) & ~0;
    thirdSettingPathIndexMask = Integer.reverse(-1);
    thirdSettingPathKey = Long.reverse(835339544223176544L);
    fourthSettingPathIndex = (29360128 >>> 181 | 29360128 << -181) & ~0;
    fourthSettingPathIndexMask = Integer.reverse(-1);
    fourthSettingPathKey = Long.reverse(835339544223176544L);
    updateStatementIndex = Integer.reverse(-268435456);
    updateStatementIndexMask = (-1 >>> 54 | -1 << ~54 + 1) & ~0;
    updateStatementKey = Long.reverse(835339544223176544L);
    updateArgCount = Integer.reverse(1073741824);
    updateJsonSlot = (0 >>> 29 | 0 << ~29 + 1) & ~0;
    updateUuidSlot = (2048 >>> 43 | 2048 << ~43 + 1) & ~0;
    insertStatementIndex = Integer.reverse(134217728);
    insertStatementKey = Long.reverse(547109168071464800L);
    insertStatementKeyMask = Long.reverse(864691128455135232L);
    insertArgCount = Integer.reverse(1073741824);
    insertJsonSlot = (0 >>> 8 | 0 << ~8 + 1) & ~0;
    insertUuidSlot = Integer.reverse(Integer.MIN_VALUE);
    savedResult = Integer.reverse(Integer.MIN_VALUE);
    saveErrorPrefixIndex = (1114112 >>> 48 | 1114112 << ~48 + 1) & ~0;
    saveErrorPrefixKey = Long.reverse(547109168071464800L);
    saveErrorPrefixKeyMask = Long.reverse(864691128455135232L);
    saveErrorSuffixIndex = Integer.reverse(1207959552);
    saveErrorSuffixKey = Long.reverse(547109168071464800L);
    saveErrorSuffixKeyMask = Long.reverse(864691128455135232L);
    failedResult = 0 >>> 229 | 0 << ~229 + 1;
    selectStatementIndex = 1610612738 >>> 125 | 1610612738 << ~125 + 1;
    selectStatementKey = Long.reverse(547109168071464800L);
    selectStatementKeyMask = Long.reverse(864691128455135232L);
    selectArgCount = Integer.reverse(Integer.MIN_VALUE);
    selectUuidSlot = Integer.reverse(0);
    dataColumnIndex = 655360 >>> 79 | 655360 << ~79 + 1;
    dataColumnIndexMask = (-1 >>> 105 | -1 << -105) & ~0;
    dataColumnKey = Long.reverse(835339544223176544L);
    invalidDataMessageIndex = Integer.reverse(-1476395008);
    invalidDataMessageKey = Long.reverse(547109168071464800L);
    invalidDataMessageKeyMask = Long.reverse(864691128455135232L);
    loadErrorPrefixIndex = (23068672 >>> 20 | 23068672 << ~20 + 1) & ~0;
    loadErrorPrefixKey = Long.reverse(547109168071464800L);
    loadErrorPrefixKeyMask = Long.reverse(864691128455135232L);
    loadErrorSuffixIndex = (-536870910 >>> 29 | -536870910 << ~29 + 1) & ~0;
    loadErrorSuffixKey = Long.reverse(547109168071464800L);
    loadErrorSuffixKeyMask = Long.reverse(864691128455135232L);
    poolSectionIndex = Integer.reverse(402653184);
    poolSectionIndexMask = Integer.reverse(-1);
    poolSectionKey = Long.reverse(835339544223176544L);
    maxPoolSizePathIndex = Integer.reverse(-1744830464);
    maxPoolSizePathIndexMask = Integer.reverse(-1);
    maxPoolSizePathKey = Long.reverse(835339544223176544L);
    maxPoolSizeDefault = Integer.reverse(1342177280);
    minIdlePathIndex = (6815744 >>> 210 | 6815744 << ~210 + 1) & ~0;
    minIdlePathKey = Long.reverse(835339544223176544L);
    minIdleDefault = Integer.reverse(1342177280);
    maxLifetimePathIndex = Integer.reverse(-671088640);
    maxLifetimePathKey = Long.reverse(547109168071464800L);
    maxLifetimePathKeyMask = Long.reverse(864691128455135232L);
    maxLifetimeMinutes = Long.reverse(8646911284551352320L);
    connectionTimeoutPathIndex = Integer.reverse(939524096);
    connectionTimeoutPathIndexMask = Integer.reverse(-1);
    connectionTimeoutPathKey = Long.reverse(835339544223176544L);
    connectionTimeoutSeconds = Long.reverse(-6917529027641081856L);
    cacheSize = 60817408 >>> 181 | 60817408 << -181;
    encryptedCount = Integer.reverse(-1207959552);
    // Both arrays are allocated before initStrings runs, because it writes into encryptedStrings
    // and later lookups cache their results into decryptedCache.
    decryptedCache = new String[cacheSize];
    encryptedStrings = new String[encryptedCount];
    // Any failure inside initStrings is rethrown, so the class fails to initialize rather than
    // running with empty slots.
    initStrings();
  }

  private final nChat chat;
  /**
   * Every query, update and setup statement goes through this helper, and its dialect decides
   * which setup statement the settings-driven constructor runs.
   */
  private final SqlHelper database;

  /**
   * Uses an already created helper as it is and runs no setup statement, unlike the
   * settings-driven constructor.
   */
  public ChatDatabase(nChat chat, SqlHelper database) {
    this.chat = chat;
    this.database = database;
  }

  /**
   * Builds the storage from the plugin's settings and then prepares it; an SQLException from the
   * setup statement propagates to the caller.
   */
  public ChatDatabase(nChat chat) throws SQLException {
    this.chat = chat;
    this.database = createStorage(chat, chat.getSettings());
    // The two pooled dialects share one setup statement, while a local file gets its own; any
    // other dialect is rejected with an IllegalArgumentException whose message ends with the
    // dialect.
    switch (database.getDialect()) {
      case CONNECTION_POOL:
      case DATA_SOURCE: {
        // setupArgCount and alternateSetupArgCount are both 0, so the setup statements run with an
        // empty argument array.
        database.execute(setupStatement(setupStatementIndex, setupStatementKey ^ setupStatementKeyMask), new Object[setupArgCount]);
        break;
      }
      case LOCAL_FILE: {
        database.execute(
            alternateSetupStatement(alternateSetupStatementIndex, alternateSetupStatementKey),
            new Object[alternateSetupArgCount]
        );
        break;
      }
      default:
        throw new IllegalArgumentException(unsupportedDialectMessage(unsupportedDialectMessageIndex, unsupportedDialectMessageKey) + database.getDialect());
    }
  }

  public void close() throws SQLException {
    database.close();
  }

  /**
   * Chooses and builds the storage. The driver name read from settings, with a fallback, is
   * lowercased with Locale.ENGLISH so that case folding does not depend on the default locale, and
   * is then matched against two known names.
   */
  private SqlHelper createStorage(nChat plugin, Accessor accessor) {
    String driver = accessor.getString(driverPath(driverPathIndex, driverPathKey ^ driverPathKeyMask), driverFallback(driverFallbackIndex, driverFallbackKey ^ driverFallbackKeyMask)).toLowerCase(Locale.ENGLISH);
    // Only the two pooled factories apply this consumer. It reads four pool values under one
    // section, each with a fallback: pool size 10, minimum idle 10, lifetime 30 minutes (1,800,000
    // ms) and connection timeout 5 seconds (5,000 ms).
    Consumer<HikariConfig> poolSetup = config -> {
      String path = poolSection(poolSectionIndex & poolSectionIndexMask, poolSectionKey);
      // Each pool value is read at the section path joined to its own key, and the millisecond
      // fallbacks are cast to int to suit getInt.
      config.setMaximumPoolSize(accessor.getInt(path + maxPoolSizePath(maxPoolSizePathIndex & maxPoolSizePathIndexMask, maxPoolSizePathKey), maxPoolSizeDefault));
      config.setMinimumIdle(accessor.getInt(path + minIdlePath(minIdlePathIndex, minIdlePathKey), minIdleDefault));
      config.setMaxLifetime(accessor.getInt(path + maxLifetimePath(maxLifetimePathIndex, maxLifetimePathKey ^ maxLifetimePathKeyMask), (int) TimeUnit.MINUTES.toMillis(maxLifetimeMinutes)));
      config.setConnectionTimeout(accessor.getInt(path + connectionTimeoutPath(connectionTimeoutPathIndex & connectionTimeoutPathIndexMask, connectionTimeoutPathKey), (int) TimeUnit.SECONDS.toMillis(connectionTimeoutSeconds)));
    };
    // the driver names are only known at runtime, so they are matched by hash first and then by equals
    int choice = noChoice;
    // Example: a driver string whose hash equals one of the two labels but whose text differs
    // keeps choice at -1, as does any other name, and so takes the default branch.
    switch (driver.hashCode()) {
      case 104382626:
        if (driver.equals(dataSourceDriverName(dataSourceDriverNameIndex, dataSourceDriverNameKey ^ dataSourceDriverNameKeyMask))) {
          choice = dataSourceChoice;
        }
        break;
      case 839186932:
        if (driver.equals(connectionPoolDriverName(connectionPoolDriverNameIndex, connectionPoolDriverNameKey ^ connectionPoolDriverNameKeyMask))) {
          choice = connectionPoolChoice;
        }
        break;
      default:
        break;
    }
    switch (choice) {
      case 0: {
        // Both pooled branches parse the connection settings with that driver type's default port
        // and pass the pool consumer to the factory.
        return ConnectionPoolFactory.createWithConsumer(plugin, createSettings(accessor, DriverType.CONNECTION_POOL.getDefaultPort()), poolSetup);
      }
      case 1: {
        return DataSourceFactory.createWithConsumer(plugin, createSettings(accessor, DriverType.DATA_SOURCE.getDefaultPort()), poolSetup);
      }
      default: {
        // Fallback for any unrecognised driver: a database file in the plugin's data directory,
        // opened with empty Properties; poolSetup is not applied here.
        return SqlDriverConnector.create(plugin, new File(plugin.getDataDirectory(), databaseFileName(databaseFileNameIndex & databaseFileNameIndexMask, databaseFileNameKey)), new Properties());
      }
    }
  }

  /**
   * Builds connection settings in two steps. First, every key listed under the properties section
   * is copied into a Properties object, with each value read at the prefix joined to the key. Then
   * four strings under the connection prefix are passed, together with those properties and the
   * default port, to ConnectionSettings.parse.
   */
  private ConnectionSettings createSettings(Accessor accessor, int defaultPort) {
    String prefix = connectionSection(connectionSectionIndex, connectionSectionKey ^ connectionSectionKeyMask);
    Properties properties = new Properties();
    for (String key : accessor.getKeys(propertiesSection(propertiesSectionIndex, propertiesSectionKey ^ propertiesSectionKeyMask))) {
      properties.setProperty(key, accessor.getString(propertyPrefix(propertyPrefixIndex & propertyPrefixIndexMask, propertyPrefixKey) + key));
    }

    return ConnectionSettings.parse(
        accessor.getString(prefix + firstSettingPath(firstSettingPathIndex & firstSettingPathIndexMask, firstSettingPathKey)),
        accessor.getString(prefix + secondSettingPath(secondSettingPathIndex & secondSettingPathIndexMask, secondSettingPathKey)),
        accessor.getString(prefix + thirdSettingPath(thirdSettingPathIndex & thirdSettingPathIndexMask, thirdSettingPathKey)),
        accessor.getString(prefix + fourthSettingPath(fourthSettingPathIndex & fourthSettingPathIndexMask, fourthSettingPathKey)),
        properties,
        defaultPort
    );
  }

  /**
   * Looks up a user by UUID and parses its stored JSON. When no row exists, the JSON is malformed
   * or the query fails, the creator is called instead, and its result is returned without being
   * written back; a caller that wants it stored must call addIfMissing.
   */
  @Nullable
  public ChatUser findOrCreate(final UUID uuid, final Callable<ChatUser> creator) {
    // Set before parsing so that the warning for bad JSON can include the raw text that failed.
    String uuidAsJson = null;
    final String uuidAsString = uuid.toString();
    ChatUser player;

    try {
      String sql = selectStatement(selectStatementIndex, selectStatementKey ^ selectStatementKeyMask);
      Object[] args = new Object[selectArgCount];
      args[selectUuidSlot] = uuidAsString;
      // Returning inside the try-with-resources closes the result before the parsed user is handed
      // back.
      try (QueryResult selectResult = database.query(sql, args)) {
        ResultSet rs = selectResult.getResultSet();
        // Only the first row is read; any further rows for the same UUID are ignored.
        if (rs.next()) {
          String json = rs.getString(dataColumn(dataColumnIndex & dataColumnIndexMask, dataColumnKey));
          uuidAsJson = json;
          return ChatUser.fromJson(chat.getChannelManager(), json);
        }
      }
    } catch (JSONException e) {
      // Malformed JSON is logged as a warning together with the raw data, and is then treated like
      // a missing row.
      Logger2.warning(invalidDataMessage(invalidDataMessageIndex, invalidDataMessageKey ^ invalidDataMessageKeyMask) + uuidAsJson);
    } catch (Exception e) {
      // Any other failure, such as a SQL error, is logged with the UUID and also falls through to
      // the creator.
      Logger2.error(loadErrorPrefix(loadErrorPrefixIndex, loadErrorPrefixKey ^ loadErrorPrefixKeyMask) + uuidAsString + loadErrorSuffix(loadErrorSuffixIndex, loadErrorSuffixKey ^ loadErrorSuffixKeyMask), e);
    }

    try {
      // A checked exception from the creator is wrapped in RuntimeException, so callers never
      // receive it as a checked exception.
      player = creator.call();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return player;
  }

  /**
   * Despite the name, an existing row is overwritten. The user is first written with an update
   * keyed by UUID, and only when that update reports 0 changed rows is an insert run with the same
   * two values. Example: for a new UUID the update changes 0 rows, so the insert adds the row; a
   * second call then updates 1 row and skips the insert.
   */
  public boolean addIfMissing(UUID key, ChatUser value) {
    String uuid = key.toString();
    try {
      String json = value.toJson();
      String updateSql = updateStatement(updateStatementIndex & updateStatementIndexMask, updateStatementKey);
      Object[] updateArgs = new Object[updateArgCount];
      updateArgs[updateJsonSlot] = json;
      updateArgs[updateUuidSlot] = uuid;
      // The value of the update result is read as the number of changed rows, through a cast to
      // Integer.
      if (((Integer) database.update(updateSql, updateArgs).getValue()).intValue() == 0) {
        String insertSql = insertStatement(insertStatementIndex, insertStatementKey ^ insertStatementKeyMask);
        // The insert uses the same layout as the update: two arguments, with the JSON in slot 0
        // and the UUID in slot 1.
        Object[] insertArgs = new Object[insertArgCount];
        insertArgs[insertJsonSlot] = json;
        insertArgs[insertUuidSlot] = uuid;
        database.update(insertSql, insertArgs);
      }
      return savedResult != 0;
    } catch (SQLException e) {
      Logger2.error(saveErrorPrefix(saveErrorPrefixIndex, saveErrorPrefixKey ^ saveErrorPrefixKeyMask) + uuid + saveErrorSuffix(saveErrorSuffixIndex, saveErrorSuffixKey ^ saveErrorSuffixKeyMask), e);
      return failedResult != 0;
    }
  }

  /**
   * Fills encryptedStrings slots 0 to 28 from the decoder classes, so that the decrypting method
   * has Base64 text to read; the static initializer calls it once.
   */
  private static void initStrings() {
    try {
      decryptKey = 498283292770822624L;
      long key = decryptKey ^ 0x9fc449f62e3283ebL;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      // The key's bytes are laid out big-endian: byte 0 is the top 8 bits, and for i = 1, shifting
      // left by 8 drops that byte so that >>> 56 yields the next one.
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int passes = 1;
      for (int pass = 0; pass < passes; pass++) {
        switch (pass) {
          case 0:
            encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte)126, 65);
            encryptedStrings[1] = KeyDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[2] = SymbolDecoder.reveal("", (byte)126, 69);
            encryptedStrings[3] = LabelDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[4] = ChannelStrings.unpack("", (byte)126, 66);
            encryptedStrings[5] = BlockSource.unscramble("", (byte)126, 67);
            encryptedStrings[6] = AltEncodedFirstEntry.decode("", (byte)126, 65);
            encryptedStrings[7] = PathDecoder.unmask("", (byte)126, 70);
            encryptedStrings[8] = NameDecoder.unpack("", (byte)126, 66);
            encryptedStrings[9] = FieldDecoder.unpack("", (byte)126, 66);
            encryptedStrings[10] = BackupLabelStrings.unmask("", (byte)126, 70);
            encryptedStrings[11] = BackupLabelStrings.unmask("", (byte)126, 70);
            encryptedStrings[12] = TokenDecoder.restore("", (byte)126, 68);
            encryptedStrings[13] = NameDecoder.restore("", (byte)126, 68);
            encryptedStrings[14] = PhraseDecoder.reveal("", (byte)126, 69);
            encryptedStrings[15] = NameDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[16] = ChannelStrings.restore("", (byte)126, 68);
            encryptedStrings[17] = PhraseDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[18] = NameDecoder.restore("", (byte)126, 68);
            encryptedStrings[19] = KeyDecoder.restore("", (byte)126, 68);
            encryptedStrings[20] = WordDecoder.unmask("", (byte)126, 70);
            encryptedStrings[21] = LineDecoder.reveal("", (byte)126, 69);
            encryptedStrings[22] = ColumnDecoder.unmask("", (byte)126, 70);
            encryptedStrings[23] = ColumnDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[24] = EntryDecoder.unpack("", (byte)126, 66);
            encryptedStrings[25] = RecordDecoder.unpack("", (byte)126, 66);
            encryptedStrings[26] = TableDecoder.restore("", (byte)126, 68);
            encryptedStrings[27] = BlockDecoder.restore("", (byte)126, 68);
            encryptedStrings[28] = ChannelStrings.restore("", (byte)126, 68);
            break;
          case 1:
            encryptedStrings[0] = FieldDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[1] = SymbolDecoder.unpack("", (byte)126, 66);
            encryptedStrings[2] = BlockDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[3] = SchemaDecoder.decode("", (byte)126, 65);
            encryptedStrings[4] = OptionDecoder.restore("", (byte)126, 68);
            encryptedStrings[5] = CharlieStrings.unpack("", (byte)126, 66);
            encryptedStrings[6] = FormatDecoder.restore("", (byte)126, 68);
            encryptedStrings[7] = RecordDecoder.unmask("", (byte)126, 70);
            encryptedStrings[8] = PropertyDecoder.reveal("", (byte)126, 69);
            encryptedStrings[9] = TokenDecoder.decode("", (byte)126, 65);
            encryptedStrings[10] = SettingDecoder.unmask("", (byte)126, 70);
            encryptedStrings[11] = LabelDecoder.restore("", (byte)126, 68);
            encryptedStrings[12] = NameDecoder.unmask("", (byte)126, 70);
            encryptedStrings[13] = LabelDecoder.reveal("", (byte)126, 69);
            encryptedStrings[14] = PhraseDecoder.reveal("", (byte)126, 69);
            encryptedStrings[15] = PrefixDecoder.unpack("", (byte)126, 66);
            encryptedStrings[16] = WordDecoder.decode("", (byte)126, 65);
            encryptedStrings[17] = SuffixDecoder.restore("", (byte)126, 68);
            encryptedStrings[18] = ColumnDecoder.unscramble("", (byte)126, 67);
            encryptedStrings[19] = TokenDecoder.decode("", (byte)126, 65);
            encryptedStrings[20] = SymbolDecoder.restore("", (byte)126, 68);
            encryptedStrings[21] = SymbolDecoder.reveal("", (byte)126, 69);
            encryptedStrings[22] = TokenDecoder.restore("", (byte)126, 68);
            encryptedStrings[23] = SettingDecoder.decode("", (byte)126, 65);
            encryptedStrings[24] = TableDecoder.reveal("", (byte)126, 69);
            encryptedStrings[25] = SettingDecoder.unpack("", (byte)126, 66);
            encryptedStrings[26] = PhraseDecoder.decode("", (byte)126, 65);
            encryptedStrings[27] = KeyDecoder.unmask("", (byte)126, 70);
            encryptedStrings[28] = BackupLabelStrings.unmask("", (byte)126, 70);
            break;
          case 2:
            encryptedStrings[0] = CommandDecoder.unscramble("", (byte)126, 67);
            break;
          case 4:
            encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte)126, 65);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows the original throwable unchanged, whether checked or not, through rethrow.
      throw rethrow(thrown);
    }
  }

  // looked up by name from the bootstrap method
  private static String a(int index, long key) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, InvalidAlgorithmParameterException {
    // Decrypts the string at index with a DES key derived from key after mixing it with two
    // constants, and caches the text in decryptedCache. Once a slot is filled, later calls return
    // it without using the key. bootstrap finds this method, and calls reach it through
    // linkedText.
    key = key ^ 48L ^ 0x9fc449f62e3283ebL;
    if (decryptedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      }
      catch (Exception e) {
        // A failure to create the cipher or key factory becomes a RuntimeException with a fixed
        // message.
        throw new RuntimeException(BlockDecoder.unpack("", (byte)12, 66));
      }
      // Same big-endian byte split as in initStrings.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(key >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte)(key << i * 8 >>> 56);
      }
      DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));
      // The stored entry is Base64 text; its decoded bytes are decrypted and read back as UTF-8.
      byte[] bytes = Base64.getDecoder().decode(encryptedStrings[index]);
      decryptedCache[index] = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
    return decryptedCache[index];
  }

  /**
   * Bootstrap for the decrypting call sites. It finds a static method in this class by a name and
   * a descriptor built at run time, adapts it to the requested type and wraps it in a
   * MutableCallSite. A lookup failure becomes a RuntimeException that names the call and its type.
   */
  private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
    try {
      return new MutableCallSite(caller.findStatic(ChatDatabase.class, new String(new byte[] {
          (byte) 97
      }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(SymbolDecoder.unpack("", (byte)53, 66)
          , ChatDatabase.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(SignalDecoder.decode("", (byte)53, 65) + name + BlockSource.unscramble("", (byte)53, 67) + type.toString(), e);
    }
  }

  /**
   * Throws any Throwable without declaring it: at the call T is inferred as an unchecked type, so
   * the compiler accepts a checked exception passing through, and the RuntimeException return type
   * lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Returns the bootstrap handle, resolving it once into cell 1 of CallSiteLinker.cells. A
   * reflective failure is stored as the matching LinkageError, so every later call rethrows that
   * same error instead of retrying.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinker linked = CallSiteLinker.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(1,
            MethodHandles.lookup().findStatic(ChatDatabase.class, "", bootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Bootstrap signature (Lookup, String, MethodType) returning Object, matching the parameters of
   * the bootstrap method.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * The type (int, long) returning String; link checks each call site's target against this exact
   * type, which invokeExact in linkedText relies on.
   */
  private static MethodType decryptType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  // resolves the call site in the given cell once and invokes it with the string index and key
  private static String linkedText(int cell, int index, long key) {
    // The first call for a cell invokes the bootstrap through CallSiteLinker.link and stores the
    // resulting call site; if linking raises a LinkageError, the error is stored instead and
    // rethrown on every later call for that cell.
    CallSiteLinker linked = CallSiteLinker.cells.get(cell);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(cell, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(cell, null, error);
      }
    }
    try {
      // invokeExact requires the static types to match (int, long)String exactly, which the String
      // cast and the int and long arguments provide.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      // Any throwable from the target, including checked ones from the decrypting method,
      // propagates unchanged.
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Each wrapper below owns one cell, 0 or 2 through 29, with cell 1 kept for the bootstrap
   * handle, so each kind of string links its own call site exactly once.
   */
  private static String updateStatement(int index, long key) {
    return linkedText(0, index, key);
  }

  private static String insertStatement(int index, long key) {
    return linkedText(2, index, key);
  }

  private static String saveErrorPrefix(int index, long key) {
    return linkedText(3, index, key);
  }

  private static String saveErrorSuffix(int index, long key) {
    return linkedText(4, index, key);
  }

  private static String connectionSection(int index, long key) {
    return linkedText(5, index, key);
  }

  private static String propertiesSection(int index, long key) {
    return linkedText(6, index, key);
  }

  private static String propertyPrefix(int index, long key) {
    return linkedText(7, index, key);
  }

  private static String firstSettingPath(int index, long key) {
    return linkedText(8, index, key);
  }

  private static String secondSettingPath(int index, long key) {
    return linkedText(9, index, key);
  }

  private static String thirdSettingPath(int index, long key) {
    return linkedText(10, index, key);
  }

  private static String fourthSettingPath(int index, long key) {
    return linkedText(11, index, key);
  }

  private static String driverPath(int index, long key) {
    return linkedText(12, index, key);
  }

  private static String driverFallback(int index, long key) {
    return linkedText(13, index, key);
  }

  private static String poolSection(int index, long key) {
    return linkedText(14, index, key);
  }

  private static String maxPoolSizePath(int index, long key) {
    return linkedText(15, index, key);
  }

  private static String minIdlePath(int index, long key) {
    return linkedText(16, index, key);
  }

  private static String maxLifetimePath(int index, long key) {
    return linkedText(17, index, key);
  }

  private static String connectionTimeoutPath(int index, long key) {
    return linkedText(18, index, key);
  }

  private static String dataSourceDriverName(int index, long key) {
    return linkedText(19, index, key);
  }

  private static String connectionPoolDriverName(int index, long key) {
    return linkedText(20, index, key);
  }

  private static String databaseFileName(int index, long key) {
    return linkedText(21, index, key);
  }

  private static String selectStatement(int index, long key) {
    return linkedText(22, index, key);
  }

  private static String dataColumn(int index, long key) {
    return linkedText(23, index, key);
  }

  private static String invalidDataMessage(int index, long key) {
    return linkedText(24, index, key);
  }

  private static String loadErrorPrefix(int index, long key) {
    return linkedText(25, index, key);
  }

  private static String loadErrorSuffix(int index, long key) {
    return linkedText(26, index, key);
  }

  private static String setupStatement(int index, long key) {
    return linkedText(27, index, key);
  }

  private static String alternateSetupStatement(int index, long key) {
    return linkedText(28, index, key);
  }

  private static String unsupportedDialectMessage(int index, long key) {
    return linkedText(29, index, key);
  }

  // caches the linked call sites, or the error that linking raised
  private static final class CallSiteLinker {

    /**
     * Thirty cells: one per linked call site, plus cell 1 for the bootstrap handle. An entry holds
     * either a value or the error that linking produced.
     */
    static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(30);
    final Object value;
    final LinkageError error;

    CallSiteLinker(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps only the first entry stored for a cell and returns the cell's current
     * entry, so threads that link the same cell at the same time all end up using one result.
     */
    static CallSiteLinker keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteLinker(value, error));
      return cells.get(index);
    }

    /**
     * Throws the stored linking error, so a failed cell fails the same way on each use.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs the bootstrap with the lookup, name and type, then checks that it returned a CallSite
     * whose target has exactly the requested type (args[2]). Errors pass through as they are, and
     * any other throwable becomes a BootstrapMethodError.
     */
    static Object link(MethodHandle bootstrap, Object... args) {
      try {
        Object callSite = bootstrap.invokeWithArguments(args);
        if (!(callSite instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as it is;
     * otherwise the exception type selects IllegalAccessError, NoSuchMethodError or
     * NoSuchFieldError, with IncompatibleClassChangeError for any other type. The new error's
     * cause is the original cause if present, else the exception itself.
     */
    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError) {
        return (LinkageError) error.getCause();
      }
      LinkageError failure = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException) {
        failure = new IllegalAccessError(error.getMessage());
      }
      if (error instanceof NoSuchMethodException) {
        failure = new NoSuchMethodError(error.getMessage());
      }
      if (error instanceof NoSuchFieldException) {
        failure = new NoSuchFieldError(error.getMessage());
      }
      failure.initCause(error.getCause() == null ? error : error.getCause());
      return failure;
    }

    /**
     * The same unchecked rethrow as ChatDatabase.rethrow, used from linkedText to pass on whatever
     * the target throws.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }

  }
}
