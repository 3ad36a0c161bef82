package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Each decryptSite method links one call site through bootstrapHandle() on first use and stores it
 * in its own cell of CallSiteLinkage.cells, so later calls skip the bootstrap. The cell index is
 * always one more than the number in the method's name.
 */
public class ChannelSaver {

    // Caches one bootstrapped call site, or the error that linking it raised, per cell.
    private static final class CallSiteLinkage {
        /**
         * 283 slots, indices 0 to 282; the methods below use 252 through 282. A cell goes from
         * null to an entry once and is never cleared or replaced.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(283);

        /**
         * In every entry the shown callers create, exactly one of value and error is non-null.
         */
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * The first writer wins: if another thread filled the cell first, the entry built here is
         * dropped and the stored one is returned. Every racing thread therefore ends up with the
         * same call site or the same error, even if several ran the bootstrap.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached linkage error is rethrown on every call, so a cell that failed to link stays
         * failed and is never retried.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * args are passed in bootstrap order: the lookup, the name, then the expected method type
         * at args[2]. Errors pass through unchanged. Any other throwable is wrapped in
         * BootstrapMethodError, a LinkageError, so callers cache it like any other link failure.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object callSite;
            try {
                callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                // MethodType.equals compares the return type and every parameter type, so a target
                // that differs only in its return type is still rejected here.
                if (!((CallSite)callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
            }
            catch (Error error) { throw error; }
            catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
            return callSite;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>)args[2]).invoke(value);
            }
            catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The cast to the erased T is unchecked, so checked exceptions get through without being
         * declared. In `throw pass(t)` inside a method with no throws clause, T is inferred as
         * RuntimeException. The method never returns; its return type only lets callers write
         * `throw`, so the compiler treats the branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
    }

    /**
     * Takes an int and a long and returns a String through the call site cached in cell 252.
     */
    private static String decryptSite251(int n, long n2) {
        // A null cell means no thread has linked this site yet.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(252);
        if (callSiteLinkage == null) {
            try {
                // The lookup is ChannelSaver's own, so the bootstrap resolves members with this
                // class's access. Only LinkageError is caught and cached; any other Error from the
                // bootstrap escapes without filling the cell, so the next call runs the bootstrap
                // again.
                callSiteLinkage = CallSiteLinkage.keep(
                        252,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u400f", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                // The failure is stored so that every later call rethrows this same error instead
                // of running the bootstrap again.
                callSiteLinkage = CallSiteLinkage.keep(
                        252,
                        null,
                        linkageError
                );
            }
        }
        try {
            // invokeExact uses the symbolic type (int, long)String formed by the argument types
            // and the (String) cast. Dropping the cast or widening an argument changes that type,
            // and the call then throws WrongMethodTypeException, because site() has already
            // required the target to match callSiteType() exactly.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            // Whatever the target throws, checked or not, reaches the caller unchanged and
            // unwrapped.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same lazy link-and-cache pattern as decryptSite251, using cell 253.
     */
    private static String decryptSite252(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(253);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        253,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4012", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        253,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 254.
     */
    private static String decryptSite253(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(254);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        254,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4015", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        254,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 255.
     */
    private static String decryptSite254(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(255);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        255,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4018", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        255,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 256.
     */
    private static String decryptSite255(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(256);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        256,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u401b", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        256,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 257.
     */
    private static String decryptSite256(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(257);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        257,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u401e", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        257,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 258.
     */
    private static String decryptSite257(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(258);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        258,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4021", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        258,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 259.
     */
    private static String decryptSite258(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(259);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        259,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4024", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        259,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 260.
     */
    private static String decryptSite259(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(260);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        260,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4027", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        260,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 261.
     */
    private static String decryptSite260(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(261);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        261,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u402a", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        261,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 262.
     */
    private static String decryptSite261(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(262);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        262,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u402d", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        262,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 263.
     */
    private static String decryptSite262(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(263);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        263,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4030", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        263,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 264.
     */
    private static String decryptSite263(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(264);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        264,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4033", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        264,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 265.
     */
    private static String decryptSite264(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(265);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        265,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4036", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        265,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 266.
     */
    private static String decryptSite265(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(266);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        266,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4039", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        266,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 267.
     */
    private static String decryptSite266(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(267);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        267,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u403c", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        267,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 268.
     */
    private static String decryptSite267(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(268);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        268,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u403f", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        268,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 269.
     */
    private static String decryptSite268(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(269);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        269,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        269,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 270.
     */
    private static String decryptSite269(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(270);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        270,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        270,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 271.
     */
    private static String decryptSite270(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(271);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        271,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e86", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        271,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 272.
     */
    private static String decryptSite271(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(272);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        272,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e89", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        272,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 273.
     */
    private static String decryptSite272(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(273);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        273,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        273,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 274.
     */
    private static String decryptSite273(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(274);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        274,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        274,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 275.
     */
    private static String decryptSite274(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(275);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        275,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e92", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        275,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 276.
     */
    private static String decryptSite275(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(276);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        276,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e95", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        276,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 277.
     */
    private static String decryptSite276(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(277);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        277,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e98", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        277,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 278.
     */
    private static String decryptSite277(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(278);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        278,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        278,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 279.
     */
    private static String decryptSite278(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(279);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        279,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        279,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 280.
     */
    private static String decryptSite279(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(280);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        280,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        280,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 281.
     */
    private static String decryptSite280(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(281);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        281,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        281,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 282, the last slot. Any new site needs a larger
     * array, since index 283 would throw IndexOutOfBoundsException.
     */
    private static String decryptSite281(int n, long n2) {
        // Each cell has its own linked call site, even when two methods pass the same name to the
        // bootstrap.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(282);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        282,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        282,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
}
