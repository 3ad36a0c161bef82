package com.prisarel.chat;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;

/**
 * Every method here follows one shape: it reads one fixed slot in Linkage.cells, links that slot
 * on the first call, and then invokes the linked target with (ownerId, salt). Each slot number
 * belongs to exactly one method. If two methods shared a number, the second would get the first
 * one's target.
 */
public class ChannelSaver {

    // Each method links its call site on first use, caches it (or the linkage error) in its slot, then invokes it.
    private static String linkedString214(int ownerId, long salt) {
        // The slot read here is 215, one above the number in the method name. Every method below
        // keeps that offset, so renumbering one side without the other would mix up targets.
        Linkage site = Linkage.cells.get(215);
        // No lock guards this null check, so concurrent first calls can each run the bootstrap for
        // the same slot.
        if (site == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive. It carries this class's access
                // rights to the bootstrap, so the call has to stay inside ChannelSaver and can't
                // move into a shared helper elsewhere. The name literal is specific to this slot
                // and has to stay paired with 215.
                site = Linkage.keep(215, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fa0", signature()), null);
            } catch (LinkageError error) {
                // Only LinkageError is turned into a stored result here. Any other exception from
                // linking propagates to the caller and leaves the slot unset, so the next call
                // tries to link again.
                site = Linkage.keep(215, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type. Changing the String cast,
            // widening ownerId, or passing a boxed salt fails with WrongMethodTypeException
            // instead of converting.
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            // The result of pass is thrown, which ends this path for the compiler, so no return
            // statement is needed after the catch.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking and invocation rules as above. Slot 216 is this method's alone and stays paired
     * with its own name literal.
     */
    private static String linkedString215(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(216);
        if (site == null) {
            try {
                site = Linkage.keep(216, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fa3", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(216, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 217 belongs only to this method.
     */
    private static String linkedString216(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(217);
        if (site == null) {
            try {
                site = Linkage.keep(217, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fa6", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(217, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 218 belongs only to this method.
     */
    private static String linkedString217(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(218);
        if (site == null) {
            try {
                site = Linkage.keep(218, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fa9", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(218, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 219 belongs only to this method.
     */
    private static String linkedString218(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(219);
        if (site == null) {
            try {
                site = Linkage.keep(219, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fac", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(219, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 220 belongs only to this method.
     */
    private static String linkedString219(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(220);
        if (site == null) {
            try {
                site = Linkage.keep(220, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3faf", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(220, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 221 belongs only to this method.
     */
    private static String linkedString220(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(221);
        if (site == null) {
            try {
                site = Linkage.keep(221, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fb2", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(221, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 222 belongs only to this method.
     */
    private static String linkedString221(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(222);
        if (site == null) {
            try {
                site = Linkage.keep(222, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fb5", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(222, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 223 belongs only to this method.
     */
    private static String linkedString222(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(223);
        if (site == null) {
            try {
                site = Linkage.keep(223, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fb8", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(223, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 224 belongs only to this method.
     */
    private static String linkedString223(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(224);
        if (site == null) {
            try {
                site = Linkage.keep(224, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fbb", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(224, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 225 belongs only to this method.
     */
    private static String linkedString224(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(225);
        if (site == null) {
            try {
                site = Linkage.keep(225, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fbe", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(225, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 226 belongs only to this method.
     */
    private static String linkedString225(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(226);
        if (site == null) {
            try {
                site = Linkage.keep(226, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fc1", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(226, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 227 belongs only to this method.
     */
    private static String linkedString226(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(227);
        if (site == null) {
            try {
                site = Linkage.keep(227, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fc4", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(227, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 228 belongs only to this method.
     */
    private static String linkedString227(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(228);
        if (site == null) {
            try {
                site = Linkage.keep(228, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fc7", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(228, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 229 belongs only to this method.
     */
    private static String linkedString228(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(229);
        if (site == null) {
            try {
                site = Linkage.keep(229, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fca", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(229, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 230 belongs only to this method.
     */
    private static String linkedString229(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(230);
        if (site == null) {
            try {
                site = Linkage.keep(230, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fcd", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(230, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 231 belongs only to this method.
     */
    private static String linkedString230(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(231);
        if (site == null) {
            try {
                site = Linkage.keep(231, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fd0", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(231, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 232 belongs only to this method.
     */
    private static String linkedString231(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(232);
        if (site == null) {
            try {
                site = Linkage.keep(232, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fd3", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(232, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 233 belongs only to this method.
     */
    private static String linkedString232(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(233);
        if (site == null) {
            try {
                site = Linkage.keep(233, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fd6", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(233, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 234 belongs only to this method.
     */
    private static String linkedString233(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(234);
        if (site == null) {
            try {
                site = Linkage.keep(234, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fd9", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(234, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 235 belongs only to this method.
     */
    private static String linkedString234(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(235);
        if (site == null) {
            try {
                site = Linkage.keep(235, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fdc", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(235, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 236 belongs only to this method.
     */
    private static String linkedString235(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(236);
        if (site == null) {
            try {
                site = Linkage.keep(236, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fdf", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(236, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 237 belongs only to this method.
     */
    private static String linkedString236(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(237);
        if (site == null) {
            try {
                site = Linkage.keep(237, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fe2", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(237, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 238 belongs only to this method.
     */
    private static String linkedString237(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(238);
        if (site == null) {
            try {
                site = Linkage.keep(238, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fe5", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(238, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 239 belongs only to this method.
     */
    private static String linkedString238(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(239);
        if (site == null) {
            try {
                site = Linkage.keep(239, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fe8", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(239, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 240 belongs only to this method.
     */
    private static String linkedString239(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(240);
        if (site == null) {
            try {
                site = Linkage.keep(240, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3feb", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(240, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 241 belongs only to this method.
     */
    private static String linkedString240(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(241);
        if (site == null) {
            try {
                site = Linkage.keep(241, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3fee", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(241, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 242 belongs only to this method.
     */
    private static String linkedString241(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(242);
        if (site == null) {
            try {
                site = Linkage.keep(242, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3ff1", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(242, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 243 belongs only to this method.
     */
    private static String linkedString242(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(243);
        if (site == null) {
            try {
                site = Linkage.keep(243, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3ff4", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(243, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 244 belongs only to this method.
     */
    private static String linkedString243(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(244);
        if (site == null) {
            try {
                site = Linkage.keep(244, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3ff7", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(244, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 245 belongs only to this method.
     */
    private static String linkedString244(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(245);
        if (site == null) {
            try {
                site = Linkage.keep(245, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3ffa", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(245, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 246 belongs only to this method.
     */
    private static String linkedString245(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(246);
        if (site == null) {
            try {
                site = Linkage.keep(246, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u3ffd", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(246, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 247 belongs only to this method.
     */
    private static String linkedString246(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(247);
        if (site == null) {
            try {
                site = Linkage.keep(247, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u4000", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(247, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 248 belongs only to this method.
     */
    private static String linkedString247(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(248);
        if (site == null) {
            try {
                site = Linkage.keep(248, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u4003", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(248, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 249 belongs only to this method.
     */
    private static String linkedString248(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(249);
        if (site == null) {
            try {
                site = Linkage.keep(249, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u4006", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(249, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 250 belongs only to this method.
     */
    private static String linkedString249(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(250);
        if (site == null) {
            try {
                site = Linkage.keep(250, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u4009", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(250, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 251 is the highest slot used in this class and belongs only to
     * this method.
     */
    private static String linkedString250(int ownerId, long salt) {
        Linkage site = Linkage.cells.get(251);
        if (site == null) {
            try {
                site = Linkage.keep(251, Linkage.site(bootstrap(), MethodHandles.lookup(), "\u400c", signature()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(251, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

}
