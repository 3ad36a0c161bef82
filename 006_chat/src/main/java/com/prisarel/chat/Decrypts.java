package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Each decryptSiteN links its call site on first use, then reuses it from cell N + 1 of
 * CallSiteLinkage.cells. Cells must stay distinct per method, and the highest, 63, must stay below
 * the array length.
 * <p>
 * By shape this is the last part of the admin command's string sites (ChatCommandHandler, whose
 * sites 0 to 34 take cells 0 and 2 to 35, as 008's copy holds sites 0 to 62 in one class); its
 * class line named that class's base (PluginModule = ChatBaseHelper&lt;nChat&gt;), which a part
 * holding only static string sites does not need. It links through its own bootstrap handle and
 * call type, in the form of ChatCommandHandler's, and stops at run time there like the others.
 */
public class Decrypts {
    private static String decryptSite35(int key, long cipher) {
        // The null check and the write in keep are not atomic, so two threads can both run the
        // bootstrap. Only one result is kept.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(36);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        36,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ed7",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                // Caching the error means later calls rethrow the same LinkageError without
                // running the bootstrap again. An Error that is not a LinkageError, such as
                // OutOfMemoryError, is not caught, so nothing is cached and the next call retries.
                entry = CallSiteLinkage.keep(36, null, ex);
            }
        }
        try {
            // The (String) cast is part of the exact call type (int, long)String that invokeExact
            // checks. Removing it or changing an argument type makes every call fail with
            // WrongMethodTypeException. The try also catches a cached LinkageError rethrown by
            // get().
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 37; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite36(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(37);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        37,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3eda",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(37, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 38; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite37(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(38);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        38,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3edd",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(38, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 39; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite38(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(39);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        39,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee0",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(39, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 40; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite39(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(40);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        40,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee3",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(40, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 41; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite40(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(41);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        41,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee6",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(41, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 42; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite41(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(42);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        42,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee9",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(42, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 43; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite42(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(43);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        43,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3eec",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(43, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 44; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite43(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(44);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        44,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3eef",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(44, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 45; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite44(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(45);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        45,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ef2",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(45, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 46; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite45(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(46);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        46,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ef5",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(46, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 47; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite46(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(47);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        47,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ef8",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(47, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 48; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite47(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(48);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        48,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3efb",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(48, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 49; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite48(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(49);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        49,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3efe",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(49, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 50; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite49(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(50);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        50,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f01",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(50, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 51; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite50(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(51);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        51,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f04",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(51, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 52; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite51(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(52);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        52,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f07",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(52, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 53; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite52(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(53);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        53,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f0a",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(53, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 54; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite53(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(54);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        54,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f13",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(54, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 55; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite54(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(55);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        55,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f0d",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(55, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 56; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite55(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(56);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        56,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f16",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(56, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 57; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite56(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(57);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        57,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f10",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(57, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 58; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite57(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(58);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        58,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f19",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(58, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 59; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite58(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(59);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        59,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f1c",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(59, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 60; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite59(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(60);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        60,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f22",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(60, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 61; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite60(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(61);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        61,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f1f",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(61, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 62; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite61(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(62);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        62,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f25",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(62, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 63, the last valid index; same linking and caching steps as decryptSite35.
     */
    private static String decryptSite62(int key, long cipher) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(63);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        63,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f28",
                                callSiteType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(63, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Resolves the static bootstrap "c" of this class once and caches the handle in cell 1 (the
     * cell ChatCommandHandler keeps it in).
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Decrypts.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException fragment) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(fragment));
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(1, null, fragment);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /** The parameters of the bootstrap "c": (Lookup, String, MethodType) returning Object. */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /** The exact shape every invokeExact call in this class uses: (int, long) to String. */
    private static MethodType callSiteType() {
        Class<?>[] params = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    // Caches each linked call site (or its linkage error) in a fixed cell, first writer wins.
    private static final class CallSiteLinkage {
        /**
         * Length 64, so valid cells are 0 to 63. A null cell means not linked yet. An entry is
         * never replaced once set.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(64);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // First writer wins: a thread that lost the race drops its own result and reads back
            // the winner's, so every caller of a cell sees the same call site or the same cached
            // error. A cell past 63 throws IndexOutOfBoundsException.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Returns the linked call site, or throws the error stored in its place.
         */
        Object get() {
            if (this.error != null) {
                // A cached linkage failure is thrown again on every call, the same instance each
                // time.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap that yields a constant value instead of a call site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // A bootstrap must take at least a Lookup and a name. Any other shape is rejected
                // before it is invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // arguments[2] is the constant's Class. identity(...).invoke converts the
                // bootstrap result to that class, so a result of the wrong type fails here.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error ex) {
                // Errors, including LinkageErrors from the bootstrap, pass through unwrapped. Only
                // other throwables are wrapped.
                throw ex;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs the bootstrap with (Lookup, name, type) and checks that it returned a CallSite of
         * exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                // A non-CallSite result fails here and is wrapped below as BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested call site type exactly, because callers
                // use invokeExact. A mismatch is a RuntimeException, so the catch below wraps it
                // in BootstrapMethodError. That is a LinkageError, so the failure gets cached in
                // the cell.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is instead of being wrapped a second time.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }

            // The later checks override the default, so the most specific match wins. Any other
            // reflective failure becomes IncompatibleClassChangeError.
            LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                result = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself. initCause succeeds because the error was just built without a
            // cause.
            result.initCause(ex.getCause() == null ? ex : ex.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked cast to T is erased at run time, so any Throwable, checked or not, is
            // rethrown unchanged and unwrapped. Callers infer T as RuntimeException, so no throws
            // clause is needed. The method never returns; the RuntimeException return type only
            // lets call sites write "throw pass(t)" so the compiler sees the branch end.
            throw (T) t;
        }
    }
}
