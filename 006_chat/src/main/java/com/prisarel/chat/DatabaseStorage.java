/*
 * Keeps each player's chat settings as a JSON string in an SQL table keyed by UUID, on a MySQL,
 * PostgreSQL or SQLite pool chosen from configuration. The first constructor builds the data
 * source and runs the schema statement for its pool kind. loadPage reads and parses a row or falls
 * back to supplied defaults, and savePage tries an update and inserts when no row changed. The SQL
 * texts, column name, config keys and log texts come from the siteString helpers, each of which
 * links a dynamic call site once, bound to a decrypting static method, and then calls it with an
 * index and key. Linked sites, the bootstrap handle and any linking error are cached per slot in
 * CallSiteLinker.cells, and decrypted strings are cached per index.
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

public class DatabaseStorage {

	/**
	 * Supplies the channel registry used when parsing stored JSON, the configuration reader used
	 * while building the pool, and the data folder for the file-based store.
	 */
	private final nChat plugin;
	/**
	 * Database handle shared by every query, every update and close; it is set once per instance.
	 */
	private final SqlDatabase storage;

	/**
	 * Opens the configured database and runs the schema statement for its pool kind. It throws
	 * SQLException when that statement fails and IllegalArgumentException for a pool kind the
	 * switch does not handle.
	 */
	public DatabaseStorage(nChat plugin) throws SQLException {
		this.plugin = plugin;
		// createDataSource takes plugin.getMessages() as its configuration, so the storage kind
		// and the pool settings both come from that reader.
		this.storage = createDataSource(plugin, plugin.getMessages());

		// MySQL and PostgreSQL fall through to one shared statement, while SQLite runs a separate
		// one.
		switch (storage.getPool()) {
			case MySQL:
			case PostgreSQL: {
				// The argument array is sized by sharedSchemaArgCount and left all null, so any
				// parameter the statement declares receives null.
				storage.execute(siteString0(siteString0Index, siteString0Key), new Object[sharedSchemaArgCount]);
				break;
			}

			case SQLite: {
				storage.execute(siteString1(siteString1Index, siteString1Key), new Object[sqliteSchemaArgCount]);
				break;
			}

			// Any other pool value stops construction. The message is the resolved prefix followed
			// by the pool's string form.
			default: throw new IllegalArgumentException(siteString2(siteString2Index, siteString2Key ^ siteString2Salt) + storage.getPool());
		}
	}

	/**
	 * Wraps an already opened database and runs no schema statement, so the schema has to exist
	 * before loadPage or savePage touch it.
	 */
	public DatabaseStorage(nChat plugin, SqlDatabase storage) {
		this.plugin = plugin;
		this.storage = storage;
	}

	/**
	 * Looks up the row for the UUID and parses its JSON into settings. When no row matches, the
	 * JSON is bad or the query fails, it logs where needed and returns loadDefaults.call()
	 * instead. It returns null only when loadDefaults does.
	 */
	@Nullable
	public ChatSettings3 loadPage(UUID uuid, Callable<ChatSettings3> loadDefaults) {
		// Declared outside the try so the JSONException handler can log the text that failed to
		// parse. It is still null if the failure came before the column was read.
		String json = null;
		String uuidAsString = uuid.toString();
		try {
			String sql = siteString3(siteString3Index, siteString3Key ^ siteString3Salt);
			// The query takes one slot array whose size, and the position of the UUID in it, come
			// from static fields set in the static initializer.
			Object[] args = new Object[queryArgCount];
			args[queryUuidIndex] = uuidAsString;
			// try-with-resources closes the QueryResult on the return path and when an exception
			// is thrown.
			try (QueryResult queryResult = storage.query(sql, args)) {
				ResultSet resultSet = queryResult.getValue();
				// Only the first matching row is read; any further rows for the same UUID are
				// ignored.
				if (resultSet.next()) {
					json = resultSet.getString(siteString4(siteString4Index, siteString4Key ^ siteString4Salt));
					// Returning inside the try skips the fallback below. The plugin's channel
					// registry is passed to ChatSettings3.create along with the text.
					return ChatSettings3.create(plugin.getChannelRegistry(), json);
				}
			}
		} catch (JSONException e) {
			// Bad JSON only produces a warning with the raw text, and the player then gets
			// defaults. The stored row stays as it is until a savePage for that UUID overwrites
			// it.
			DebugLog.warn(siteString5(siteString5Index & siteString5Mask, siteString5Key) + json);
		} catch (Exception e) {
			// Any other failure, such as an SQLException, is logged with the UUID and the
			// exception, and then also falls through to the defaults.
			DebugLog.error(siteString6(siteString6Index, siteString6Key ^ siteString6Salt) + uuidAsString
					+ siteString7(siteString7Index, siteString7Key ^ siteString7Salt), e);
		}
		// Reached when no row matched or after either handler logged. Defaults are not written
		// here, so the row is created only by a later savePage.
		try {
			return loadDefaults.call();
		} catch (Exception e) {
			// A failing defaults supplier surfaces as an unchecked exception wrapping the
			// original, because Callable.call declares Exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the settings as JSON for the UUID, trying an update first and an insert when the
	 * update changed nothing. It returns the savedFlag test on success and the failedFlag test
	 * after a logged SQLException.
	 */
	public boolean savePage(UUID uuid, ChatSettings3 settings) {
		String uuidAsString = uuid.toString();
		try {
			// Serialization runs before any SQL, so an exception from toJsonString leaves the
			// table untouched. It is not an SQLException, so it propagates to the caller.
			String channelAsString = settings.toJsonString();
			String updateSql = siteString18(siteString18Index, siteString18Key ^ siteString18Salt);
			// The JSON and the UUID are bound at updateSettingsIndex and updateUuidIndex, so these
			// positions must match the placeholder order in the update statement.
			Object[] updateArgs = new Object[updateArgCount];
			updateArgs[updateSettingsIndex] = channelAsString;
			// The update result's value is cast to Integer, so the storage layer has to report the
			// row count as an Integer. Any other type throws ClassCastException out of this
			// method.
			updateArgs[updateUuidIndex] = uuidAsString;
			// No row was updated, so the row is inserted instead
			if (((Integer) storage.update(updateSql, updateArgs).getValue()).intValue() == 0) {
				// Example: a first save for a UUID updates 0 rows and runs this insert; a second
				// save updates 1 row and skips the block. The insert's slot positions come from
				// their own static fields.
				String insertSql = siteString19(siteString19Index, siteString19Key ^ siteString19Salt);
				Object[] insertArgs = new Object[insertArgCount];
				insertArgs[insertSettingsIndex] = channelAsString;
				insertArgs[insertUuidIndex] = uuidAsString;
				storage.update(insertSql, insertArgs);
			}
			// The success result is savedFlag != 0, a value fixed in the static initializer and
			// not taken from the row count.
			return savedFlag != 0;
		} catch (SQLException e) {
			// Only SQLException is caught here. The UUID is logged between two resolved texts,
			// together with the exception.
			DebugLog.error(siteString20(siteString20Index, siteString20Key ^ siteString20Salt) + uuidAsString
					+ siteString21(siteString21Index, siteString21Key ^ siteString21Salt), e);
			// The failure result is failedFlag != 0, also fixed in the static initializer.
			return failedFlag != 0;
		}
	}

	/**
	 * Disconnects the underlying database; any SQLException from disconnect reaches the caller.
	 */
	public void close() throws SQLException {
		storage.disconnect();
	}

	/**
	 * Picks the storage backend from a type string in the config and builds it. The two recognised
	 * strings lead to pooled sources that receive the Hikari settings consumer, and every other
	 * string leads to a file in the plugin's data folder.
	 */
	private SqlDatabase createDataSource(nChat plugin, LineReader2 config) {
		// The type is read with a fallback and lowercased with Locale.ENGLISH, so matching does
		// not depend on the server's default locale, where lowercasing "I" can give a dotless i.
		String type = config.getStringOrDefault(siteString8(siteString8Index, siteString8Key ^ siteString8Salt),
				siteString9(siteString9Index, siteString9Key)).toLowerCase(Locale.ENGLISH);
		// The pooled factories apply this consumer to their HikariConfig. Each setting is read
		// under one shared prefix and falls back to a static default when its key is missing.
		Consumer<HikariConfig> consumer = hikari -> {
			String prefix = siteString10(siteString10Index, siteString10Key ^ siteString10Salt);
			// Maximum pool size and minimum idle are read as plain int counts.
			hikari.setMaximumPoolSize(config.getIntOrDefault(
					prefix + siteString11(siteString11Index, siteString11Key ^ siteString11Salt), defaultMaxPoolSize));
			hikari.setMinimumIdle(config.getIntOrDefault(
					prefix + siteString12(siteString12Index & siteString12Mask, siteString12Key), defaultMinIdle));
			// The lifetime and timeout defaults are converted to the milliseconds HikariConfig
			// expects; for example, 2 minutes become 120000 and 5 seconds become 5000. The int
			// cast wraps for values above Integer.MAX_VALUE milliseconds, which is about 24.8
			// days.
			hikari.setMaxLifetime(config.getIntOrDefault(
					prefix + siteString13(siteString13Index, siteString13Key ^ siteString13Salt),
					(int) TimeUnit.MINUTES.toMillis(maxLifetimeMinutes)));
			hikari.setConnectionTimeout(config.getIntOrDefault(
					prefix + siteString14(siteString14Index, siteString14Key ^ siteString14Salt),
					(int) TimeUnit.SECONDS.toMillis(connectionTimeoutSeconds)));
		};

		// A type that matches neither case below keeps selectorDefault and reaches the default
		// branch of the second switch.
		int selector = selectorDefault;
		// The hashCode switch narrows the type to one candidate, and the equals test inside each
		// case stops a different string with the same hash from being selected.
		switch (type.hashCode()) {
		case 104382626:
			if (type.equals(siteString15(siteString15Index, siteString15Key ^ siteString15Salt))) {
				selector = hikariSelector;
			}
			break;
		case 839186932:
			if (type.equals(siteString16(siteString16Index & siteString16Mask, siteString16Key))) {
				selector = dataSourceSelector;
			}
			break;
		default:
			break;
		}

		// The two pooled cases differ in the factory they call and in the config id passed to
		// createPoolProperties: case 0 uses the PostgreSQL id and case 1 the MySQL id. Which case
		// a type reaches depends on hikariSelector and dataSourceSelector.
		switch (selector) {
		case 0:
			return DatabaseSourceFactory.createWithConsumer(plugin,
					createPoolProperties(config, BaseConfigKind.PostgreSQL.getId()), consumer);

		case 1:
			return DataSourceFactory.createWithConsumer(plugin,
					createPoolProperties(config, BaseConfigKind.MySQL.getId()), consumer);

		default:
			// The default branch opens a file in the data folder with empty Properties and does
			// not use the pool consumer.
			return SqlConnectionFactory.create(plugin,
					new File(plugin.getDataFolder(), siteString17(siteString17Index, siteString17Key)), new Properties());
		}
	}

	/**
	 * Gathers connection settings for a pooled source. Every key in one config section is copied
	 * into Properties, and then four values read under the pr prefix are parsed together with
	 * those properties and the caller's config id.
	 */
	private ChatConnectionConfig createPoolProperties(LineReader2 config, int callerId) {
		String pr = siteString22(siteString22Index & siteString22Mask, siteString22Key);
		Properties connectionProperties = new Properties();
		// Each key listed for the section is read back with another resolved prefix joined in
		// front of it. If getString returns null for a key, Properties.setProperty throws
		// NullPointerException.
		for (String key : config.getKeys(siteString23(siteString23Index, siteString23Key ^ siteString23Salt))) {
			connectionProperties.setProperty(key,
					config.getString(siteString24(siteString24Index & siteString24Mask, siteString24Key) + key));
		}
		// The four strings are passed in this order together with the copied properties. callerId
		// carries the BaseConfigKind id chosen in createDataSource.
		return ChatConnectionConfig.parse(
				config.getString(pr + siteString25(siteString25Index, siteString25Key ^ siteString25Salt)),
				config.getString(pr + siteString26(siteString26Index, siteString26Key ^ siteString26Salt)),
				config.getString(pr + siteString27(siteString27Index, siteString27Key)),
				config.getString(pr + siteString28(siteString28Index, siteString28Key ^ siteString28Salt)),
				connectionProperties, callerId);
	}

	/*
	 * Links and caches the dynamic call sites that return decrypted strings
	 */
	private static final class CallSiteLinker {

		/**
		 * Thirty slots: slot 0 serves siteString0, slot 1 holds the bootstrap MethodHandle, and
		 * slots 2 to 29 serve siteString1 to siteString28. A null slot means it has not been
		 * linked yet.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(30);

		/**
		 * value holds the linked object when linking succeeded and error holds the LinkageError
		 * when it failed; get checks error first.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet from null lets only the first linker store its result. A thread that lost
		 * the race gets the stored entry back from cells.get, so all callers share one result or
		 * one error per slot.
		 */
		static CallSiteLinker keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached error is rethrown on each call, so a slot whose linking failed keeps failing
		 * the same way and never retries.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with lookup, name and type, and accepts only a CallSite whose target
		 * type equals args[2], the requested MethodType. Errors pass through unchanged, and any
		 * other Throwable, including the ClassCastException for a non-CallSite, becomes a
		 * BootstrapMethodError that the callers cache.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				// This check is what makes the later invokeExact with an int and a long returning
				// String valid. A target of any other type is refused once here instead of failing
				// on every call.
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Variant for constant values. It requires a bootstrap with at least two parameters whose
		 * first is a Lookup, invokes it, and passes the result through an identity handle of the
		 * class in args[2]. That step converts the result to that type, and a mismatch is reported
		 * as BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2) {
					throw new BootstrapMethodError();
				}
				if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Turns a reflective lookup failure into the matching LinkageError. IllegalAccessException
		 * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
		 * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException impl) {
			// A cause that is already a LinkageError is returned as it is, without wrapping.
			if (impl.getCause() instanceof LinkageError) {
				return (LinkageError) impl.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(impl.getMessage());
			if (impl instanceof IllegalAccessException) {
				error = new IllegalAccessError(impl.getMessage());
			}
			if (impl instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(impl.getMessage());
			}
			if (impl instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(impl.getMessage());
			}
			// The cause is set to the exception's own cause when it has one, and to the exception
			// itself otherwise, so the original trace is kept.
			error.initCause(impl.getCause() == null ? impl : impl.getCause());
			return error;
		}

		/**
		 * Throws any Throwable, checked or not, without declaring it. T is inferred as
		 * RuntimeException at each call, so callers write throw pass(e) and the method never
		 * actually returns.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

	/**
	 * Resolves the schema statement for MySQL and PostgreSQL. On first use it links a call site
	 * through bootstrapHandle, caches it in cell 0 and then invokes its target with the index and
	 * key. A linking failure is cached as well and rethrown on every later call. Exceptions from
	 * the target, including the checked cipher exceptions, escape through pass.
	 */
	private static String siteString0(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(0);
		if (linked == null) {
			try {
				// bootstrapHandle runs first; a LinkageError it throws is caught below and stored
				// in this slot as well.
				linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(0, null, e);
			}
		}
		try {
			// invokeExact needs the static argument types to match the site type exactly. This
			// holds because index is an int and key a long here, and site() has already checked
			// the target type.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Finds the bootstrap method as a static method of this class with bootstrapType and caches
	 * the handle in cell 1, which every siteString helper shares. failure turns reflective errors
	 * into a LinkageError, which is cached as well.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(DatabaseStorage.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(1, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Lookup, String and MethodType returning Object, the bootstrap shape that site() invokes with
	 * three arguments.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] p = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(Object.class, p);
	}

	/**
	 * int and long returning String: the type every string call site must have and the argument
	 * pair every siteString helper forwards.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] p = {int.class, long.class};
		return MethodType.methodType(String.class, p);
	}

	/**
	 * Cell 2; supplies the SQLite schema statement for the constructor.
	 */
	private static String siteString1(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 3; supplies the text that prefixes an unsupported pool kind in the constructor's
	 * exception.
	 */
	private static String siteString2(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 4; supplies the select statement that loadPage runs for a UUID.
	 */
	private static String siteString3(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 5; supplies the column that loadPage reads the JSON from.
	 */
	private static String siteString4(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(5, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 6; supplies the prefix of the bad-JSON warning in loadPage, and its index is masked
	 * before the call.
	 */
	private static String siteString5(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 7; supplies the text before the UUID in loadPage's error log.
	 */
	private static String siteString6(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(7, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 8; supplies the text after the UUID in loadPage's error log.
	 */
	private static String siteString7(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(8, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 9; supplies the config key of the storage type read in createDataSource.
	 */
	private static String siteString8(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(9, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 10; supplies the storage type used when that key is absent.
	 */
	private static String siteString9(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(10, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 11; supplies the prefix shared by the four pool setting keys.
	 */
	private static String siteString10(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(11, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 12; supplies the maximum pool size key.
	 */
	private static String siteString11(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(12, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 13; supplies the minimum idle key, and its index is masked before the call.
	 */
	private static String siteString12(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(13);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(13, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 14; supplies the maximum lifetime key.
	 */
	private static String siteString13(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(14, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 15; supplies the connection timeout key.
	 */
	private static String siteString14(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(15, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 16; supplies the type string checked under hash 104382626, which selects
	 * hikariSelector.
	 */
	private static String siteString15(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(16, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 17; supplies the type string checked under hash 839186932, which selects
	 * dataSourceSelector.
	 */
	private static String siteString16(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(17);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(17, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 18; supplies the file name in the data folder for the default backend.
	 */
	private static String siteString17(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(18);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(18, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 19; supplies the update statement that savePage tries first.
	 */
	private static String siteString18(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(19);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(19, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 20; supplies the insert statement that savePage runs when the update changed no rows.
	 */
	private static String siteString19(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(20);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(20, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 21; supplies the text before the UUID in savePage's error log.
	 */
	private static String siteString20(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(21);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(21, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 22; supplies the text after the UUID in savePage's error log.
	 */
	private static String siteString21(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(22);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(22, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 23; supplies the pr prefix for the four connection values.
	 */
	private static String siteString22(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(23);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(23, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 24; supplies the section whose keys become connection properties.
	 */
	private static String siteString23(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(24);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(24, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 25; supplies the prefix joined to each such key when its value is read.
	 */
	private static String siteString24(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(25);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(25, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 26; supplies the key of the first connection value.
	 */
	private static String siteString25(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(26);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(26, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 27; supplies the key of the second connection value.
	 */
	private static String siteString26(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(27);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(27, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 28; supplies the key of the third connection value.
	 */
	private static String siteString27(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(28);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(28, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Cell 29, the last of the thirty cells; supplies the key of the fourth connection value.
	 */
	private static String siteString28(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(29);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linked = CallSiteLinker.keep(29, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	/**
	 * Set by its own initializer, which runs before the static block because static initializers
	 * run in text order; the fields below are assigned in the static block.
	 */
	private static int siteString0Index = (0 >>> 109 | 0 << -109) & ~0;
	private static long siteString0Key;
	private static int sharedSchemaArgCount;
	private static int siteString1Index;
	private static long siteString1Key;
	private static int sqliteSchemaArgCount;
	private static int siteString2Index;
	/**
	 * For a helper with a Salt, the caller passes Key ^ Salt, and for a helper with a Mask, it
	 * passes Index & Mask; the other helpers get Key and Index as they are.
	 */
	private static long siteString2Key, siteString2Salt;
	private static int siteString3Index;
	private static long siteString3Key, siteString3Salt;
	private static int queryArgCount, queryUuidIndex;
	private static int siteString4Index;
	private static long siteString4Key, siteString4Salt;
	private static int siteString5Index, siteString5Mask;
	private static long siteString5Key;
	private static int siteString6Index;
	private static long siteString6Key, siteString6Salt;
	private static int siteString7Index;
	private static long siteString7Key, siteString7Salt;
	private static int siteString8Index;
	private static long siteString8Key, siteString8Salt;
	private static int siteString9Index;
	private static long siteString9Key;
	private static int siteString10Index;
	private static long siteString10Key, siteString10Salt;
	private static int siteString11Index;
	private static long siteString11Key, siteString11Salt;
	private static int defaultMaxPoolSize;
	private static int siteString12Index, siteString12Mask;
	private static long siteString12Key;
	private static int defaultMinIdle;
	private static int siteString13Index;
	private static long siteString13Key, siteString13Salt;
	private static long maxLifetimeMinutes;
	private static int siteString14Index;
	private static long siteString14Key, siteString14Salt;
	private static long connectionTimeoutSeconds;
	/**
	 * Compared in createDataSource's second switch against the literal cases 0 and 1.
	 */
	private static int selectorDefault, hikariSelector, dataSourceSelector;
	private static int siteString15Index;
	private static long siteString15Key, siteString15Salt;
	private static int siteString16Index, siteString16Mask;
	private static long siteString16Key;
	private static int siteString17Index;
	private static long siteString17Key;
	private static int siteString18Index;
	private static long siteString18Key, siteString18Salt;
	private static int updateArgCount, updateSettingsIndex, updateUuidIndex;
	private static int siteString19Index;
	private static long siteString19Key, siteString19Salt;
	private static int insertArgCount, insertSettingsIndex, insertUuidIndex;
	/**
	 * Turned into savePage's boolean results by a != 0 test.
	 */
	private static int savedFlag, failedFlag;
	private static int siteString20Index;
	private static long siteString20Key, siteString20Salt;
	private static int siteString21Index;
	private static long siteString21Key, siteString21Salt;
	private static int siteString22Index, siteString22Mask;
	private static long siteString22Key;
	private static int siteString23Index;
	private static long siteString23Key, siteString23Salt;
	private static int siteString24Index, siteString24Mask;
	private static long siteString24Key;
	private static int siteString25Index;
	private static long siteString25Key, siteString25Salt;
	private static int siteString26Index;
	private static long siteString26Key, siteString26Salt;
	private static int siteString27Index;
	private static long siteString27Key;
	private static int siteString28Index;
	private static long siteString28Key, siteString28Salt;
	/**
	 * Sizes of the decrypted cache and the encrypted table. encryptedCount must cover slots 0 to
	 * 28, which initEncryptedStrings fills, and decryptedCount must cover every index passed to
	 * the decrypting method.
	 */
	private static int decryptedCount, encryptedCount;
	private static long keySeed;

	/**
	 * decryptedStrings is filled lazily, one slot per index, and encryptedStrings holds the Base64
	 * text for each index.
	 */
	private static final String[] decryptedStrings;
	private static final String[] encryptedStrings;

	static {
		// Keys and salts are stored bit-reversed and restored with Long.reverse; several int
		// fields are restored the same way with Integer.reverse.
		siteString0Key = Long.reverse(-457633560785036916L);
		sharedSchemaArgCount = Integer.reverse(0);
		// An expression of the form x >>> n | x << -n, or << ~n + 1 for the same count, rotates x
		// right by n. Java uses only the low five bits of an int shift count, so 238 acts as 14
		// and -238 as 18, and the trailing & ~0 keeps every bit.
		siteString1Index = (16 >>> 4 | 16 << ~4 + 1) & ~0;
		siteString1Key = Long.reverse(-457633560785036916L);
		sqliteSchemaArgCount = Integer.reverse(0);
		siteString2Index = Integer.reverse(1073741824);
		siteString2Key = Long.reverse(-5934010707667560052L);
		siteString2Salt = Long.reverse(6052837899185946624L);
		siteString8Index = Integer.reverse(-1073741824);
		siteString8Key = Long.reverse(-5934010707667560052L);
		siteString8Salt = Long.reverse(6052837899185946624L);
		siteString9Index = Integer.reverse(536870912);
		siteString9Key = Long.reverse(-457633560785036916L);
		selectorDefault = Integer.reverse(-1);
		siteString16Index = (81920 >>> 238 | 81920 << ~238 + 1) & ~0;
		siteString16Mask = (-1 >>> 240 | -1 << ~240 + 1) & ~0;
		siteString16Key = Long.reverse(-457633560785036916L);
		dataSourceSelector = (0 >>> 165 | 0 << ~165 + 1) & ~0;
		siteString15Index = Integer.reverse(1610612736);
		siteString15Key = Long.reverse(-5934010707667560052L);
		siteString15Salt = Long.reverse(6052837899185946624L);
		hikariSelector = (1 >>> 192 | 1 << ~192 + 1) & ~0;
		siteString17Index = (7340032 >>> 212 | 7340032 << -212) & ~0;
		siteString17Key = Long.reverse(-457633560785036916L);
		siteString22Index = Integer.reverse(268435456);
		siteString22Mask = (-1 >>> 158 | -1 << -158) & ~0;
		siteString22Key = Long.reverse(-457633560785036916L);
		siteString23Index = Integer.reverse(-1879048192);
		siteString23Key = Long.reverse(-5934010707667560052L);
		siteString23Salt = Long.reverse(6052837899185946624L);
		siteString24Index = -1610612736 >>> 124 | -1610612736 << ~124 + 1;
		siteString24Mask = Integer.reverse(-1);
		siteString24Key = Long.reverse(-457633560785036916L);
		siteString25Index = Integer.reverse(-805306368);
		siteString25Key = Long.reverse(-5934010707667560052L);
		siteString25Salt = Long.reverse(6052837899185946624L);
		siteString26Index = Integer.reverse(805306368);
		siteString26Key = Long.reverse(-5934010707667560052L);
		siteString26Salt = Long.reverse(6052837899185946624L);
		siteString27Index = Integer.reverse(-1342177280);
		siteString27Key = Long.reverse(-457633560785036916L);
		siteString28Index = (7168 >>> 233 | 7168 << ~233 + 1) & ~0;
		siteString28Key = Long.reverse(-5934010707667560052L);
		siteString28Salt = Long.reverse(6052837899185946624L);
		siteString18Index = (503316480 >>> 89 | 503316480 << -89) & ~0;
		siteString18Key = Long.reverse(-5934010707667560052L);
		siteString18Salt = Long.reverse(6052837899185946624L);
		updateArgCount = Integer.reverse(1073741824);
		updateSettingsIndex = Integer.reverse(0);
		updateUuidIndex = Integer.reverse(Integer.MIN_VALUE);
		siteString19Index = (8192 >>> 169 | 8192 << ~169 + 1) & ~0;
		siteString19Key = Long.reverse(-5934010707667560052L);
		siteString19Salt = Long.reverse(6052837899185946624L);
		insertArgCount = Integer.reverse(1073741824);
		insertSettingsIndex = 0 >>> 176 | 0 << -176;
		insertUuidIndex = 33554432 >>> 217 | 33554432 << ~217 + 1;
		savedFlag = 32 >>> 229 | 32 << ~229 + 1;
		siteString20Index = -2147483640 >>> 127 | -2147483640 << -127;
		siteString20Key = Long.reverse(-5934010707667560052L);
		siteString20Salt = Long.reverse(6052837899185946624L);
		siteString21Index = Integer.reverse(1207959552);
		siteString21Key = Long.reverse(-5934010707667560052L);
		siteString21Salt = Long.reverse(6052837899185946624L);
		failedFlag = Integer.reverse(0);
		siteString3Index = 2432 >>> 103 | 2432 << -103;
		siteString3Key = Long.reverse(-5934010707667560052L);
		siteString3Salt = Long.reverse(6052837899185946624L);
		queryArgCount = 4096 >>> 172 | 4096 << -172;
		queryUuidIndex = 0 >>> 114 | 0 << -114;
		siteString4Index = 163840 >>> 141 | 163840 << -141;
		siteString4Key = Long.reverse(-5934010707667560052L);
		siteString4Salt = Long.reverse(6052837899185946624L);
		siteString5Index = Integer.reverse(-1476395008);
		siteString5Mask = Integer.reverse(-1);
		siteString5Key = Long.reverse(-457633560785036916L);
		siteString6Index = Integer.reverse(1744830464);
		siteString6Key = Long.reverse(-5934010707667560052L);
		siteString6Salt = Long.reverse(6052837899185946624L);
		siteString7Index = Integer.reverse(-402653184);
		siteString7Key = Long.reverse(-5934010707667560052L);
		siteString7Salt = Long.reverse(6052837899185946624L);
		siteString10Index = 3 >>> 61 | 3 << -61;
		siteString10Key = Long.reverse(-5934010707667560052L);
		siteString10Salt = Long.reverse(6052837899185946624L);
		siteString11Index = 3276800 >>> 145 | 3276800 << ~145 + 1;
		siteString11Key = Long.reverse(-5934010707667560052L);
		siteString11Salt = Long.reverse(6052837899185946624L);
		defaultMaxPoolSize = (1342177280 >>> 155 | 1342177280 << ~155 + 1) & ~0;
		siteString12Index = (27262976 >>> 20 | 27262976 << -20) & ~0;
		siteString12Mask = Integer.reverse(-1);
		siteString12Key = Long.reverse(-457633560785036916L);
		defaultMinIdle = 10485760 >>> 212 | 10485760 << ~212 + 1;
		siteString13Index = Integer.reverse(-671088640);
		siteString13Key = Long.reverse(-5934010707667560052L);
		siteString13Salt = Long.reverse(6052837899185946624L);
		// Converted into milliseconds through TimeUnit in createDataSource.
		maxLifetimeMinutes = Long.reverse(8646911284551352320L);
		siteString14Index = Integer.reverse(939524096);
		siteString14Key = Long.reverse(-5934010707667560052L);
		siteString14Salt = Long.reverse(6052837899185946624L);
		connectionTimeoutSeconds = Long.reverse(-6917529027641081856L);
		decryptedCount = Integer.reverse(-1207959552);
		encryptedCount = 475136 >>> 110 | 475136 << -110;
		// Both arrays exist before initEncryptedStrings fills the encrypted one. Every field above
		// is set before any siteString helper can run, since the helpers need this class to be
		// initialized.
		decryptedStrings = new String[decryptedCount];
		encryptedStrings = new String[encryptedCount];
		// Runs last; if it throws, class initialization fails and no DatabaseStorage can be built.
		initEncryptedStrings();
	}

	/*
	 * Uses a secret key to decrypt and cache an encrypted string; looked up by name from the bootstrap method
	 */
	private static String a(int index, long seed)
			throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException {
		// Callers pass either Key ^ Salt or Key alone, and this XORs in two more constants to get
		// the 64-bit key material.
		long key = seed ^ 0x2aL ^ 0x9c63f0d27cb3a38eL;
		// A non-null slot skips all cipher work, so a repeated call for the same index returns the
		// cached text.
		if (decryptedStrings[index] == null) {
			SecretKeyFactory secretKeyFactory;
			Cipher cipher;
			// DES
			secretKeyFactory = null;
			cipher = null;
			try {
				cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
				secretKeyFactory = SecretKeyFactory
						.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

			} catch (Exception e1) {
				// Failing to obtain the cipher or the key factory is reported as a
				// RuntimeException with a decoded message, unlike the checked exceptions below,
				// which the method declares.
				throw new RuntimeException(MethodDescriptorDecoder.decodeE("", (byte) 5, 69));
			}

			// The eight bytes are the big-endian form of the key; for example, 0x0102030405060708L
			// gives 01 02 03 04 05 06 07 08. For i = 3, the shift left by 24 and then right by 56
			// keeps bits 39 to 32, which is byte 04.
			byte[] bytes = new byte[8];
			bytes[0] = (byte) (key >>> 56);

			// Key bytes are taken from the most significant byte down
			for (int i = 1; i < 8; i++) {
				bytes[i] = (byte) ((key << (i * 8)) >>> 56);
			}

			try {
				// Decrypt mode with an all-zero 8-byte IV; DESKeySpec reads the first eight bytes
				// of the array.
				cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(bytes)),
						new IvParameterSpec(new byte[8]));
			} catch (InvalidAlgorithmParameterException | InvalidKeyException | InvalidKeySpecException e) {
				// Here and below, the caught exceptions are rethrown unchanged, so callers see the
				// checked types the method declares.
				throw e;
			}

			// The stored text must be valid Base64, or the decoder throws
			// IllegalArgumentException.
			byte[] encryptedBytes = Base64.getDecoder().decode((encryptedStrings[index]));
			try {
				// The plaintext bytes are read as UTF-8 and cached in the slot before the method
				// returns it.
				decryptedStrings[index] = new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
			} catch (BadPaddingException | IllegalBlockSizeException e) {
				throw e;
			}
		}

		return decryptedStrings[index];
	}

	/*
	 * Fills the table of encrypted strings
	 */
	private static void initEncryptedStrings() {
		try {
			// The key is keySeed XOR a constant, and the cipher is set up the same way as in the
			// decrypting method.
			keySeed = 3574231096651703733L;
			long key = keySeed ^ 0x9c63f0d27cb3a38eL;
			Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			byte[] bytes = new byte[8];
			bytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				bytes[i] = (byte) ((key << (i * 8)) >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(bytes)),
					new IvParameterSpec(new byte[8]));
			// The loop runs once per part; with parts set to 1, it takes the part 0 branch, which
			// fills slots 0 to 28.
			int parts = 1;
			for (int part = 0; part < parts; part++) {
				switch (part) {
				case 0:
					// Slot n holds the Base64 text that the decrypting method reads for index n.
					encryptedStrings[0] = ChatTextDecoderTen.decodeB("", (byte) 37, 66);
					encryptedStrings[1] = ByteStringCodecTwelve.decodeC("", (byte) 37, 67);
					encryptedStrings[2] = MethodDescriptorDecoder.decodeA("", (byte) 37, 65);
					encryptedStrings[3] = ModeStrings.decodeE("", (byte) 37, 69);
					encryptedStrings[4] = StringDecoderH2.decodeA("", (byte) 37, 65);
					encryptedStrings[5] = StringDecoder12Helper6.decodeD("", (byte) 37, 68);
					encryptedStrings[6] = StringDecoderK.decodeF("", (byte) 37, 70);
					encryptedStrings[7] = StringDecoderF.decodeB("", (byte) 37, 66);
					encryptedStrings[8] = ByteStringCodecNine.decodeF("", (byte) 37, 70);
					encryptedStrings[9] = StringDecoderA2.decodeA("", (byte) 37, 65);
					encryptedStrings[10] = StringDecoderH2.decodeF("", (byte) 37, 70);
					encryptedStrings[11] = UtilStrings.decodeF("", (byte) 37, 70);
					encryptedStrings[12] = ByteStringCodecNine.decodeC("", (byte) 37, 67);
					encryptedStrings[13] = StringDecoderA2.decodeC("", (byte) 37, 67);
					encryptedStrings[14] = StringDecoder19Helper6.decodeA("", (byte) 37, 65);
					encryptedStrings[15] = ChatTextDecoderOne.decodeB("", (byte) 37, 66);
					encryptedStrings[16] = StringDecoderSix.decodeE("", (byte) 37, 69);
					encryptedStrings[17] = StringDecoder12Helper6.decodeD("", (byte) 37, 68);
					encryptedStrings[18] = ByteStringCodecNine.decodeC("", (byte) 37, 67);
					encryptedStrings[19] = StringDecoderSix.decodeE("", (byte) 37, 69);
					encryptedStrings[20] = ByteStringCodecTwelve.decodeB("", (byte) 37, 66);
					encryptedStrings[21] = ChatTextDecoderOne.decodeE("", (byte) 37, 69);
					encryptedStrings[22] = ModeStrings.decodeC("", (byte) 37, 67);
					encryptedStrings[23] = StringDecoderF.decodeA("", (byte) 37, 65);
					encryptedStrings[24] = BroadcastLiterals.decodeF("", (byte) 37, 70);
					encryptedStrings[25] = BroadcastLiterals.decodeF("", (byte) 37, 70);
					encryptedStrings[26] = StringDecoderSix.decodeF("", (byte) 37, 70);
					encryptedStrings[27] = StringDecoderB.decodeA("", (byte) 37, 65);
					encryptedStrings[28] = ErrorMessageDecoderOne.decodeB("", (byte) 37, 66);
					break;
				case 1:
					encryptedStrings[0] = ChannelTextDecoder.decodeC("", (byte) 37, 67);
					encryptedStrings[1] = StringDecoderK.decodeC("", (byte) 37, 67);
					encryptedStrings[2] = StringDecoderH2.decodeD("", (byte) 37, 68);
					encryptedStrings[3] = StringDecoderA2.decodeA("", (byte) 37, 65);
					encryptedStrings[4] = StringDecoder17Helper6.decodeD("", (byte) 37, 68);
					encryptedStrings[5] = ChatLiterals.decodeB("", (byte) 37, 66);
					encryptedStrings[6] = StringDecoderA2.decodeD("", (byte) 37, 68);
					encryptedStrings[7] = StringDecoderK.decodeD("", (byte) 37, 68);
					encryptedStrings[8] = BroadcastLiterals.decodeC("", (byte) 37, 67);
					encryptedStrings[9] = ByteStringCodecSix.decodeE("", (byte) 37, 69);
					encryptedStrings[10] = StringDecoderSix.decodeA("", (byte) 37, 65);
					encryptedStrings[11] = ByteStringCodecTwelve.decodeF("", (byte) 37, 70);
					encryptedStrings[12] = StringTableDecoder.decodeA("", (byte) 37, 65);
					encryptedStrings[13] = ChatLiterals.decodeA("", (byte) 37, 65);
					encryptedStrings[14] = StringDecoderI.decodeF("", (byte) 37, 70);
					encryptedStrings[15] = StringDecoderH2.decodeB("", (byte) 37, 66);
					encryptedStrings[16] = StringDecoderSix.decodeF("", (byte) 37, 70);
					encryptedStrings[17] = ChatTextDecoderOne.decodeF("", (byte) 37, 70);
					encryptedStrings[18] = HexStringDecoder.decodeC("", (byte) 37, 67);
					encryptedStrings[19] = StringDecoder12Helper6.decodeF("", (byte) 37, 70);
					encryptedStrings[20] = StringDecoderF.decodeB("", (byte) 37, 66);
					encryptedStrings[21] = BootstrapErrorText.decodeA("", (byte) 37, 65);
					encryptedStrings[22] = StringDecoder19Helper6.decodeB("", (byte) 37, 66);
					encryptedStrings[23] = StringDecoderI.decodeF("", (byte) 37, 70);
					encryptedStrings[24] = StringDecoder17Helper6.decodeC("", (byte) 37, 67);
					encryptedStrings[25] = ChatLiterals.decodeD("", (byte) 37, 68);
					encryptedStrings[26] = StringDecoder19Helper6.decodeB("", (byte) 37, 66);
					encryptedStrings[27] = StringDecoder17Helper6.decodeA("", (byte) 37, 65);
					encryptedStrings[28] = StringDecoderF.decodeB("", (byte) 37, 66);
					break;
				case 2:
					encryptedStrings[0] = ChannelTextDecoder.decodeC("", (byte) 37, 67);
					break;
				case 4:
					encryptedStrings[0] = ByteStringCodecTwelve.decodeB("", (byte) 37, 66);
					break;
				default:
					break;
				}
			}
		} catch (Throwable e) {
			// Any failure leaves through rethrow unchanged. Because this runs during static
			// initialization, the JVM reports a non-Error as ExceptionInInitializerError, and
			// later uses of the class as NoClassDefFoundError.
			throw rethrow(e);
		}
	}

	/*
	 * Bootstrap for the string call sites: binds them to the decrypting method
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			// Builds a MutableCallSite whose target is the decrypting static method, found by name
			// and by a descriptor resolved with this class's loader, and adapted with asType to
			// the site's type; site() then checks that the types match.
			return new MutableCallSite(lookup.findStatic(DatabaseStorage.class,
					new String(new byte[] {97}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(ErrorMessageDecoderOne.decodeC("", (byte) 21, 67),
							DatabaseStorage.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			// A lookup failure becomes a RuntimeException naming the requested name and type,
			// which site() wraps in a BootstrapMethodError that the caller caches.
			throw new RuntimeException(StringPoolDecoder.decodeF("", (byte) 21, 70) + name
					+ StringDecoderI.decodeD("", (byte) 21, 68) + type.toString(), e);
		}
	}

	/**
	 * Performs the same undeclared throw of any Throwable as pass, for initEncryptedStrings.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
