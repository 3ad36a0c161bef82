package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ChannelCommand extends ChatService<nChat> {

    /**
     * Links its call site on first use and then reuses it. Each decodeSiteN works the same way,
     * using cell N + 1, so no two methods may share a cell. Otherwise one would get the other's
     * cached site.
     */
    private static String decodeSite32(int cell, long argument) {
        // A non-null entry may hold an error instead of a site. In that case get() rethrows it,
        // and linking is never retried for this cell.
        CallSiteCache result = CallSiteCache.cells.get(33);
        // Two threads can both see null here and both run the bootstrap. keep stores only the
        // first result, so both threads end up invoking the same call site.
        if (result == null) {
            try {
                result = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly: (int, long)
            // returning String. Changing the cast or the argument types makes it throw
            // WrongMethodTypeException. site() already checked that the target type equals
            // callSiteType().
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            // pass rethrows the original throwable unchanged, checked ones included. The throw
            // keyword is only there to satisfy the compiler, because pass never returns.
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite33(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(34);
        if (result == null) {
            try {
                result = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite34(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(35);
        if (result == null) {
            try {
                result = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite35(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(36);
        if (result == null) {
            try {
                result = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite36(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(37);
        if (result == null) {
            try {
                result = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite37(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(38);
        if (result == null) {
            try {
                result = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite38(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(39);
        if (result == null) {
            try {
                result = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite39(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(40);
        if (result == null) {
            try {
                result = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite40(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(41);
        if (result == null) {
            try {
                result = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite41(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(42);
        if (result == null) {
            try {
                result = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite42(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(43);
        if (result == null) {
            try {
                result = CallSiteCache.keep(43, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite43(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(44);
        if (result == null) {
            try {
                result = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite44(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(45);
        if (result == null) {
            try {
                result = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef2", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite45(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(46);
        if (result == null) {
            try {
                result = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef5", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite46(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(47);
        if (result == null) {
            try {
                result = CallSiteCache.keep(47, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef8", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite47(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(48);
        if (result == null) {
            try {
                result = CallSiteCache.keep(48, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efb", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite48(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(49);
        if (result == null) {
            try {
                result = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efe", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite49(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(50);
        if (result == null) {
            try {
                result = CallSiteCache.keep(50, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f01", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite50(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(51);
        if (result == null) {
            try {
                result = CallSiteCache.keep(51, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f04", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite51(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(52);
        if (result == null) {
            try {
                result = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f07", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite52(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(53);
        if (result == null) {
            try {
                result = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0a", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite53(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(54);
        if (result == null) {
            try {
                result = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f19", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite54(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(55);
        if (result == null) {
            try {
                result = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f13", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite55(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(56);
        if (result == null) {
            try {
                result = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0d", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite56(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(57);
        if (result == null) {
            try {
                result = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f16", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite57(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(58);
        if (result == null) {
            try {
                result = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f10", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite58(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(59);
        if (result == null) {
            try {
                result = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1c", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite59(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(60);
        if (result == null) {
            try {
                result = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1f", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite60(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(61);
        if (result == null) {
            try {
                result = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f25", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite61(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(62);
        if (result == null) {
            try {
                result = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f22", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite62(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(63);
        if (result == null) {
            try {
                result = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f28", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite63(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(64);
        if (result == null) {
            try {
                result = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f2b", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    // Holds each linked call site, or the error its linking raised, once per cell.
    private static final class CallSiteCache {

        /**
         * One slot per cell index, so every index passed to cells.get or keep must be below 65, or
         * AtomicReferenceArray throws IndexOutOfBoundsException. Slots start as null, which means
         * not yet linked.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(65);

        final Object value;
        final LinkageError error;

        /**
         * value is a CallSite when error is null. It is null when linking failed and error holds
         * the failure.
         */
        CallSiteCache(Object value, LinkageError error) { this.value = value; this.error = error; }

        // The first stored entry wins; later ones are discarded.
        static CallSiteCache keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new CallSiteCache(value, error)); return cells.get(index); }

        /**
         * A cached failure is rethrown on every call, so callers never see a null value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments are passed to the bootstrap as given: lookup, name, type. The checks below
         * mirror how the JVM validates a linked call site. A result that is not a CallSite fails
         * with ClassCastException. A CallSite whose target type differs from arguments[2] fails
         * with WrongMethodTypeException.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // equals on MethodType needs an exact match. A target that would only fit after
                // asType conversion is rejected too.
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Bootstrap for a constant rather than a call site. arguments[2] must be a Class, and the
         * bootstrap's result is cast or converted to it through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with Lookup first. Otherwise it
                // fails before being invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke, not invokeExact, is used here, so a primitive class in arguments[2]
                // unboxes the bootstrap's result. A result of the wrong type throws, and that
                // throwable is wrapped below.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. A cause that is already a
         * LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below replace it when the
            // exception is one of the three known kinds, and at most one of them matches.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The underlying cause is preferred, so the chain does not repeat the reflective
            // wrapper. Without a cause, the exception itself becomes the cause.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        // Rethrows any throwable without the compiler's checked-exception rules.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }
}
