package com.prisarel.chat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ChatBuilderImpl implements ChatComponent, Cloneable {

    /**
     * Returns the String produced by the call site in cell 46 for the given pair. The site is
     * linked on first use and reused after that.
     */
    private static String linkString0(int v1, long v2) {
        // A null cell means no link attempt has finished yet. Two threads may both bootstrap, but
        // keep stores only the first result and both threads use that one.
        CallSiteCache cache0 = CallSiteCache.cells.get(46);
        if (cache0 == null) {
            try {
                // bootstrapType() must describe exactly (int, long) String, because site rejects a
                // target of any other type and invokeExact below needs an exact match.
                cache0 = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", bootstrapType()), null);
            } catch (LinkageError error) {
                // Only LinkageError is cached here, which includes the BootstrapMethodError that
                // site wraps its failures in. Any other Error escapes without being cached, so the
                // next call tries linking again.
                cache0 = CallSiteCache.keep(46, null, error);
            }
        }
        try {
            // get rethrows a cached linkage failure here, and the catch below passes it on
            // unchanged, so a failed cell fails the same way on every call without retrying.
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            // The cast to String and the int and long arguments fix the symbolic type for
            // invokeExact. Changing either parameter type or the cast makes this throw
            // WrongMethodTypeException.
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            // Anything the target throws, checked exceptions included, leaves with its own type
            // rather than wrapped.
            throw CallSiteCache.pass(helperStack);
        }
    }

    /**
     * Same pattern as above with cell 47. Every such method needs its own cell index, below 78.
     */
    private static String linkString1(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(47);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(47, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(47, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString2(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(48);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(48, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(48, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString3(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(49);
        if (cache0 == null) {
            try {
                // Shares its name argument with the method using cell 48, but links in its own
                // cell, so each gets a separate call site.
                cache0 = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(49, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString4(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(50);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(50, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(50, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString5(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(51);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(51, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(51, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString6(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(52);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(52, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString7(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(53);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(53, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString8(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(54);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(54, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString9(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(55);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(55, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString10(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(56);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(56, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString11(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(57);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(57, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString12(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(58);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(58, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString13(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(59);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(59, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString14(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(60);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(60, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString15(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(61);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(61, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString16(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(62);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(62, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString17(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(63);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(63, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString18(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(64);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(64, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString19(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(65);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(65, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(65, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString20(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(66);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(66, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(66, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString21(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(67);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(67, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(67, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString22(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(68);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(68, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(68, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString23(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(69);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(69, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(69, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString24(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(70);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(70, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(70, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString25(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(71);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(71, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(71, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString26(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(72);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(72, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(72, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString27(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(73);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(73, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(73, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString28(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(74);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(74, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(74, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString29(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(75);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(75, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(75, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString30(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(76);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(76, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(76, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString31(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(77);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(77, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", bootstrapType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(77, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
    private static final class CallSiteCache {

        /**
         * Sized 78, so cell indices run from 0 to 77. The methods here use 46 through 77, and an
         * index of 78 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(78);

        /**
         * Holds the linked CallSite, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // The first result stored for a cell wins; later callers get that one.
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // A failure stored here sticks just like a success, since nothing ever clears a cell.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            // Reads the cell back instead of returning the new object, so a thread that lost the
            // race returns the winner's entry.
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown as the same instance each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * call holds the bootstrap arguments in order: lookup, name, method type. call[2] is
         * compared with the target's type below.
         */
        static Object site(MethodHandle bootstrap, Object... call) {
            // Errors pass through unchanged. Any other throwable, including the two checks below,
            // is wrapped in BootstrapMethodError, which is a LinkageError and so gets cached by
            // the callers.
            try {
                Object result = bootstrap.invokeWithArguments(call);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // Requires exact equality with the requested type, so a target that would only fit
                // after conversion is rejected.
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(call[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error fail) {
                throw fail;
            } catch (Throwable fail) {
                throw new BootstrapMethodError(fail);
            }
        }

        /**
         * Links a constant by converting the bootstrap result to the class in call[2]. For
         * example, an Integer result is unboxed when call[2] is int.class.
         */
        static Object constant(MethodHandle bootstrap, Object... call) {
            try {
                // The bootstrap must take a Lookup first and at least one more parameter. Any
                // other shape fails with BootstrapMethodError without the bootstrap being called.
                if (bootstrap.type().parameterCount() >= 2
                        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // invoke, unlike invokeExact, applies asType conversion, so a result that
                    // cannot convert throws ClassCastException, which is then wrapped.
                    return MethodHandles.identity((Class<?>) call[2]).invoke(
                            bootstrap.invokeWithArguments(call));
                }
                throw new BootstrapMethodError();
            } catch (Error fail) {
                throw fail;
            } catch (Throwable fail) {
                throw new BootstrapMethodError(fail);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: IllegalAccessException
         * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
         * to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException fail) {
            // A cause that is already a LinkageError is returned itself, not wrapped again.
            if (fail.getCause() instanceof LinkageError) {
                return (LinkageError) fail.getCause();
            }
            LinkageError out = new IncompatibleClassChangeError(fail.getMessage());
            // These three exception types are unrelated, so at most one of the checks below
            // replaces the default.
            if (fail instanceof IllegalAccessException) {
                out = new IllegalAccessError(fail.getMessage());
            }
            if (fail instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(fail.getMessage());
            }
            if (fail instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(fail.getMessage());
            }
            // The cause is the underlying one when present, otherwise the reflective exception
            // itself. out is always freshly built here, so initCause never finds a cause already
            // set.
            out.initCause(fail.getCause() == null ? fail : fail.getCause());
            return out;
        }

        // Rethrows any throwable unchecked; the return type only lets callers write "throw pass(...)".
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable fail) throws T {
            // T is erased, so this cast is never checked at run time and the original throwable is
            // thrown with its own type.
            throw (T) fail;
        }
    }
}
