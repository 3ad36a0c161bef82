/*
 * Provides private static helpers that each link one call site on first use through
 * bootstrapHandle() and bootstrapType(), then call its target with an int and a long to get a
 * String. Each helper owns a fixed slot from 56 to 76 in the shared CallSiteCache.cells array. The
 * first call builds the site with CallSiteCache.site and stores it with keep, and every later call
 * reads the stored entry directly. A linking failure is stored in the same slot, so it is rethrown
 * on each later call instead of being retried. Anything thrown by a target is rethrown unchanged
 * through CallSiteCache.pass.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The helpers below are all private and static, so they share no instance state and touch only
 * CallSiteCache.cells.
 */
public class AdventureComponentWrapper implements ChatComponent,
		Cloneable {

	/**
	 * Uses cell 56. The cell number is the only link between this helper and its stored site, so
	 * two helpers must never share a cell.
	 */
	private static String decryptSite0(int id, long key) {
		// A null cell means no link attempt has finished yet. A non-null cell may hold an error
		// rather than a site.
		CallSiteCache cached = CallSiteCache.cells.get(56);
		if (cached == null) {
			try {
				// The varargs passed to site become [lookup, name, type], so site checks the built
				// target against bootstrapType() as arguments[2]. If two threads get here
				// together, keep leaves only the first stored entry and both use it.
				cached = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", bootstrapType()), null);
			} catch (LinkageError error) {
				// site wraps ClassCastException and WrongMethodTypeException in
				// BootstrapMethodError, which is a LinkageError, so those failures are also stored
				// and replayed from this cell.
				cached = CallSiteCache.keep(56, null, error);
			}
		}

		try {
			// get rethrows a stored LinkageError. invokeExact needs the target type to be exactly
			// (int,long)String; a mismatch throws WrongMethodTypeException, which reaches pass
			// like any other failure of the target.
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			// pass never returns. The throw keyword only tells the compiler that this branch ends.
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Same steps as decryptSite0, bound to cell 74.
	 */
	private static String decryptSite18(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(74);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(74, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(74, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite16(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(72);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(72, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(72, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite20(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(76);
		if (cached == null) {
			try {
				// Cell 76 is given the same name string as cells 72, 70, 71 and others. Each cell
				// still links and stores its own call site, so identical names still lead to
				// separate bootstrap calls.
				cached = CallSiteCache.keep(76, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(76, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite14(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(70);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(70, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(70, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite2(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(58);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(58, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite15(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(71);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(71, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(71, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite13(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(69);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(69, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(69, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite19(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(75);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(75, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(75, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 65 has a name string of its own. Only the name and the cell differ between these
	 * helpers.
	 */
	private static String decryptSite9(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(65);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(65, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(65, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite8(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(64);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(64, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite3(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(59);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(59, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite7(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(63);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(63, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite12(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(68);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(68, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(68, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite17(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(73);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(73, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(73, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite5(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(61);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(61, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite10(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(66);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(66, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(66, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite11(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(67);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(67, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(67, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite4(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(60);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(60, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite6(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(62);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(62, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite1(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(57);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(57, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	// Holds each lazily linked call site, or the error from linking it, by cell index.
	private static final class CallSiteCache {
		/**
		 * Sized 77, so indices 0 to 76 are valid. The helpers use only 56 through 76, and an index
		 * of 77 or more throws IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(77);

		/**
		 * The linked CallSite, or null when linking failed.
		 */
		final Object value;

		/**
		 * Non-null only when linking failed, and in that case value is null.
		 */
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet stores only into an empty cell, so the first entry wins and every caller
		 * gets that entry back from cells.get. For example, if one thread stored a site and
		 * another caught an error, both return the site.
		 */
		static CallSiteCache keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}

		/**
		 * Throws the stored error again on every call, so a failed link stays failed for as long
		 * as the class is loaded.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Runs the bootstrap handle with the lookup, name and type, then checks what it built
		 * before returning it.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// Compares the target's MethodType with arguments[2] using equals, so a target of
				// the wrong type is rejected here rather than at the later invokeExact.
				if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters whose first is MethodHandles.Lookup,
		 * and throws BootstrapMethodError otherwise.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// The identity handle for the class in arguments[2], called through invoke,
				// converts the bootstrap result to that class. A value of an unrelated reference
				// type fails with ClassCastException, which is then wrapped.
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError. A cause that is already a
		 * LinkageError is returned as it is.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
			}
			LinkageError error;
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			} else if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			} else if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			} else {
				// Any other ReflectiveOperationException, such as ClassNotFoundException, becomes
				// IncompatibleClassChangeError.
				error = new IncompatibleClassChangeError(thrown.getMessage());
			}
			// For NoSuchMethodException("m") with no cause, the result is NoSuchMethodError("m")
			// whose cause is that exception. When the exception has a cause, that cause is
			// attached instead.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * T is inferred as RuntimeException at each call, so any Throwable, checked or not, is
		 * rethrown without being wrapped or declared. The unchecked cast is erased and does
		 * nothing at run time.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T)thrown;
		}
	}
}
