package com.prisarel.chat;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;

/**
 * Every accessor here takes (int, long), returns String and differs from the others only in its
 * slot number and name constant. A new accessor needs a slot that no other accessor uses.
 */
public class ChannelSaver {

    // Each accessor links its call site on first use, caches it in a shared slot, then invokes it.
    private static String linkedString29(int intArg, long longArg) {
        // A null cell means nothing has been kept for this slot yet. Only then is linking tried;
        // after a keep, every call skips straight to the invoke.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive, so it carries ChannelSaver's own
                // access rights into linking. Moving this call into a helper in another class
                // would change which members the target can reach.
                linked = CallSiteLinkage.keep(30,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ee0", getType()),
                        null);
            } catch (LinkageError error) {
                // A LinkageError is handed to keep with a null site instead of being thrown here,
                // so a failed link is recorded in the slot just as a success is. What the caller
                // then sees comes from get() on that cell.
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        // This block runs both on the first call and on every cached call, so any rule about the
        // invoked target applies on each call.
        try {
            // invokeExact requires the call's static type to match the target's type exactly:
            // (int, long) in and String out, with the cast written as shown. Widening an argument,
            // boxing it or dropping the cast makes the call a different type and fails with
            // WrongMethodTypeException.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            // Every Throwable from get() or from the target, including checked ones, goes through
            // pass. Writing throw in front of the call lets the compiler see that this path never
            // falls through without a return value.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkedString29, on slot 31.
     */
    private static String linkedString30(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3edd", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString31(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3eda", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString32(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ed7", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString33(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ed4", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString34(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ee3", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString35(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ee6", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString36(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ee9", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString37(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3eec", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The name constant here also appears in linkedString41. Separate slots mean the two are
     * linked and cached independently, and a failure kept for one does not fill the other's slot.
     */
    private static String linkedString38(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e80", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shares its name constant with linkedString42 but keeps its own slot, so each is linked once
     * on its own first call.
     */
    private static String linkedString39(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e83", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shares its name constant with linkedString43. Merging the two onto one slot would also merge
     * their cached result, including a kept linkage failure.
     */
    private static String linkedString40(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e86", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 42 holds its own call site even though linkedString38 links with the same name. The
     * second link happens on this accessor's first call.
     */
    private static String linkedString41(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e80", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked independently of linkedString39 despite the equal name constant, because each keeps
     * its result in a different slot.
     */
    private static String linkedString42(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e83", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked independently of linkedString40. The equal name constant does not make the two slots
     * share anything.
     */
    private static String linkedString43(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e86", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slots from 45 onward are used by one accessor each, with no shared name constants among
     * them.
     */
    private static String linkedString44(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e89", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString45(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e8c", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString46(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e8f", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString47(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e92", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString48(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e95", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString49(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e98", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString50(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e9b", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString51(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3e9e", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString52(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ea1", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString53(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ea4", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString54(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ea7", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString55(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3eaa", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString56(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ead", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString57(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3eb0", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString58(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3eb3", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString59(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3eb6", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString60(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3eb9", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString61(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ebc", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString62(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ebf", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString63(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ec2", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString64(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ec5", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 66 is the highest slot used in this class. A new accessor placed after this one would
     * take slot 67.
     */
    private static String linkedString65(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66,
                        CallSiteLinkage.site(getHandle(), MethodHandles.lookup(), "\u3ec8", getType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

}
