package com.prisarel.chat;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;

/**
 * All sites in this class follow one pattern and differ only in the map key and the name literal.
 * Every site is a static method taking (int, long) and returning String, and that shape is fixed
 * by the exact-type invocation each one makes.
 */
public class ChannelSaver {

    // Each site links its call site on first use, keeping either the call site or the linkage error, then invokes it.
    private static String site66(int intArg, long longArg) {
        // The key is always the method's number plus one, from 67 here to 103 in site102. Keys
        // must stay distinct across sites, because two sites using the same key would share one
        // cached entry and one linked target.
        Integer k = 67;
        // A null entry means this key has not been linked yet. A non-null entry is reused without
        // any further check, so linking runs at most once per key unless two threads race the
        // first call.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        // No lock covers the gap between this lookup and keep. Concurrent first calls can each
        // link, and each thread then uses the entry its own keep call returned.
        if (entry == null) {
            try {
                // MethodHandles.lookup() is evaluated inside ChannelSaver, so the lookup carries
                // this class's access rights. Moving the method to another class changes which
                // members the link can reach.
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ecb", methodType());
                // The call site is stored with a null error, which marks a successful link.
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                // A LinkageError is stored in the entry rather than rethrown here. Because the
                // entry is then non-null, later calls skip linking and never retry it. Exceptions
                // other than LinkageError leave nothing stored and propagate out, so the next call
                // tries to link again.
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        // This step runs both after a fresh link and on every cached call. The failed-link case
        // reaches it too, with a stored error and a null call site.
        try {
            // invokeExact requires the call's static type to match the target exactly, here (int,
            // long) returning String. The String cast and the primitive parameter types are part
            // of that type. Removing the cast, widening a parameter, or boxing an argument makes
            // the call fail with WrongMethodTypeException instead of converting.
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            // invokeExact declares Throwable, so it has to be caught. Writing throw in front of
            // the value pass returns tells the compiler the method ends here, which is why no
            // return follows.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 68 with its own name literal.
     */
    private static String site67(int intArg, long longArg) {
        Integer k = 68;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ece", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 69. Nearby sites each use a different name literal and a
     * different key.
     */
    private static String site68(int intArg, long longArg) {
        Integer k = 69;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ed1", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site69(int intArg, long longArg) {
        Integer k = 70;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ed4", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 71.
     */
    private static String site70(int intArg, long longArg) {
        Integer k = 71;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ed7", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site71(int intArg, long longArg) {
        Integer k = 72;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3eda", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site72(int intArg, long longArg) {
        Integer k = 73;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3edd", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 74.
     */
    private static String site73(int intArg, long longArg) {
        Integer k = 74;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ee0", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site74(int intArg, long longArg) {
        Integer k = 75;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ee3", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site75(int intArg, long longArg) {
        Integer k = 76;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ee6", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 77.
     */
    private static String site76(int intArg, long longArg) {
        Integer k = 77;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ee9", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site77(int intArg, long longArg) {
        Integer k = 78;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3eec", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site78(int intArg, long longArg) {
        Integer k = 79;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3eef", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 80.
     */
    private static String site79(int intArg, long longArg) {
        Integer k = 80;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ef2", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site80(int intArg, long longArg) {
        Integer k = 81;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ef5", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site81(int intArg, long longArg) {
        Integer k = 82;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ef8", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 83.
     */
    private static String site82(int intArg, long longArg) {
        Integer k = 83;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3efb", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site83(int intArg, long longArg) {
        Integer k = 84;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3efe", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site84(int intArg, long longArg) {
        Integer k = 85;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3f01", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 86.
     */
    private static String site85(int intArg, long longArg) {
        Integer k = 86;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3f04", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site86(int intArg, long longArg) {
        Integer k = 87;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3f07", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site87(int intArg, long longArg) {
        Integer k = 88;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3f0a", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 89.
     */
    private static String site88(int intArg, long longArg) {
        Integer k = 89;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3f0d", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * This site passes the same name literal as site90 and site102. Each still caches under its
     * own key (90, 91 and 103), so the three link and fail independently.
     */
    private static String site89(int intArg, long longArg) {
        Integer k = 90;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                // Sharing this literal with other sites does not share the entry, because caching
                // is keyed only by k.
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e80", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Key 91 with the same name literal as site89. A link failure here is cached under 91 alone
     * and leaves key 90 untouched.
     */
    private static String site90(int intArg, long longArg) {
        Integer k = 91;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                // Keeping this literal equal to site89's is what makes the two sites link the same
                // way. Changing only one of them makes them diverge.
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e80", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 92.
     */
    private static String site91(int intArg, long longArg) {
        Integer k = 92;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e86", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 93.
     */
    private static String site92(int intArg, long longArg) {
        Integer k = 93;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e83", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site93(int intArg, long longArg) {
        Integer k = 94;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e89", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site94(int intArg, long longArg) {
        Integer k = 95;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e8c", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 96.
     */
    private static String site95(int intArg, long longArg) {
        Integer k = 96;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e8f", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site96(int intArg, long longArg) {
        Integer k = 97;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e92", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site97(int intArg, long longArg) {
        Integer k = 98;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e9b", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 99.
     */
    private static String site98(int intArg, long longArg) {
        Integer k = 99;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e98", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site99(int intArg, long longArg) {
        Integer k = 100;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e95", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site100(int intArg, long longArg) {
        Integer k = 101;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e9e", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 102.
     */
    private static String site101(int intArg, long longArg) {
        Integer k = 102;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3ea1", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * This is the last site, under key 103, and its name literal matches site89 and site90. A new
     * site needs a key outside 67 to 103 to avoid colliding with an existing entry.
     */
    private static String site102(int intArg, long longArg) {
        Integer k = 103;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                // The name literal repeats site89's, but the call site is linked and stored
                // separately under key 103.
                cs = CallSiteLinkage.site(methodHandle(), MethodHandles.lookup(), "\u3e80", methodType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

}
