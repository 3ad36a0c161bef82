package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;

/**
 * Each helper here takes an int and a long and returns a String. The helpers differ only in their
 * cell index and the one-character name string given to the linker, and no two share either value.
 */
public class ChatBuilderImpl implements ChatComponent, Cloneable {
    // Each method links its call site once, caches it (or the linkage error) by index, then invokes it.
    private static String linkedString9(int code, long seed) {
        // linkedString9 reads cell 10. Every helper in this file uses the cell one above the
        // number in its own name, so linkedString44 uses 45. The index read here must equal the
        // index passed to keep in both branches below, or this helper's entry is stored under a
        // cell that another helper reads.
        CallSiteCache linked = CallSiteCache.cells.get(10);
        // A null entry means nothing has been kept for this index yet. A non-null entry is used as
        // it stands, whether it holds a linked site or a recorded error, so linking is attempted
        // again only while the cell stays empty.
        if (linked == null) {
            try {
                // MethodHandles.lookup() is evaluated in this class, so the lookup carries this
                // class's access rights. The same call placed in another class would resolve the
                // name with that class's access instead. Only LinkageError is caught around this
                // step. Any other exception from handle(), type() or site leaves the method with
                // nothing kept for this index.
                linked = CallSiteCache.keep(10, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e80", type()), null);
            } catch (LinkageError error) {
                // When linking fails, the error is handed to keep in place of a site, with null as
                // the site. The call below then works on whatever get() gives back for that entry.
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        // The invocation sits outside the linking try. Failures raised by the target are therefore
        // never treated as linkage errors and are never handed to keep.
        try {
            // invokeExact demands an exact type match. The target's type, which a CallSite fixes
            // when it is created, must be exactly (int, long)String, and the String cast is part
            // of that match. Changing either the arguments or the cast gives
            // WrongMethodTypeException at run time. getTarget() is read on every call, so a site
            // whose target is changed later is followed without relinking.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            // Every Throwable goes through pass, checked ones included, and whatever pass returns
            // is thrown. This lets a method with no throws clause let them out.
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString10(int code, long seed) {
        // Cell 11 belongs to linkedString10 alone. Reusing 11 in another helper would make the two
        // share one linked entry, even though their name strings differ.
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                // The name string passed here must stay distinct from those of the other helpers.
                // This name and this index are the only inputs that set this helper apart from the
                // rest.
                linked = CallSiteCache.keep(11, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e89", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString11(int code, long seed) {
        // Same pattern with cell 12. A failed first link leaves its error in this cell, and the
        // next call goes straight to get() without linking again.
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e86", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString12(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                // The arguments to site are evaluated left to right: handle(), then the lookup,
                // then the name, then type(). A LinkageError thrown by handle() or type() lands in
                // the same catch as one thrown by site itself.
                linked = CallSiteCache.keep(13, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e83", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            // code and seed are passed through unchanged. Their meaning lies with the linked
            // target, not with this helper.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString13(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e8f", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString14(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                // Cell 15. Keeping the index in step with the helper's number plus one makes a
                // wrong pairing visible at a glance.
                linked = CallSiteCache.keep(15, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e92", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString15(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e8c", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString16(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e95", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString17(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e98", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString18(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e9b", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString19(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3e9e", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString20(int code, long seed) {
        // Cell 21. The entry is read once per call into a local, so the rest of the call uses that
        // one entry even if the cell changes meanwhile.
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ea1", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString21(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ea4", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString22(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ea7", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString23(int code, long seed) {
        // Cell 24. Name strings do not follow cell order here: this one and the next run in the
        // other direction. The index, not the name, fixes which cell is used.
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3eb3", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString24(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3eb0", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString25(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ead", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString26(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3eaa", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString27(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                // Cell 28. A LinkageError is recorded instead of being thrown at this point, so
                // the first call that hits it fails in the invocation step below.
                linked = CallSiteCache.keep(28, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3eb6", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString28(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3eb9", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString29(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(30, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ebc", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString30(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(31, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ebf", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString31(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(32);
        if (linked == null) {
            try {
                // Cell 32. The catch here takes LinkageError and its subclasses only. An Error of
                // any other kind passes up uncaught and is never kept.
                linked = CallSiteCache.keep(32, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ec2", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString32(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(33, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ec5", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString33(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(34, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ec8", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString34(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(35, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ecb", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            // A ClassCastException from the CallSite cast is also a Throwable, so it too leaves
            // through pass rather than directly.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString35(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(36, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ece", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString36(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(37, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ed1", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString37(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(38, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ed4", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString38(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(39, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ed7", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString39(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(40, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3eda", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString40(int code, long seed) {
        // Cell 41. Copying a helper means changing the index in all three places and the name
        // string together. Leaving any one unchanged makes two helpers share state.
        CallSiteCache linked = CallSiteCache.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(41, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3edd", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString41(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(42, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ee0", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString42(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(43, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ee3", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(43, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString43(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(44, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ee6", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(44, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString44(int code, long seed) {
        // linkedString44 takes cell 45, the highest index used in this file. The indexes 10
        // through 45 are taken in order, one per helper, so a further helper added in the same way
        // would take 46.
        CallSiteCache linked = CallSiteCache.cells.get(45);
        if (linked == null) {
            try {
                // Like every other helper, this one keeps its index rather than retrying on error.
                // A link that has failed once for index 45 is not attempted again while that entry
                // stays in the cell.
                linked = CallSiteCache.keep(45, CallSiteCache.site(handle(), MethodHandles.lookup(), "\u3ee9", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(45, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
}
