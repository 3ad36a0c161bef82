package com.prisarel.chat;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

// Each accessor links its call site on first use, caches the result (or the linkage error) by index, and then invokes it.
public class ChannelSaver {

    /**
     * Links on first use, then runs, the call site kept in cell 141. The cell index is always one
     * above the number in the method name, so decodeString176 uses cell 177. Both arguments reach
     * the target unchanged.
     */
    private static String decodeString140(int siteKey, long bsmId) {
        // A null cell means nothing has been kept for index 141 yet, so the linking path below
        // runs only in that case.
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(141);
        if (siteLinkage == null) {
            try {
                // MethodHandles.lookup() is called here so the lookup carries this class's access
                // rights. A lookup created in another class would see a different set of members.
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ec2", mt());
                // The cell that keep returns is used from here on, not the local site. If two
                // threads both saw a null cell and both linked, keep's return value decides what
                // each one invokes.
                siteLinkage = CallSiteLinkage.keep(141, site, null);
            } catch (LinkageError failure) {
                // A LinkageError is kept in place of a site, so the failure is recorded under
                // index 141. Any other throwable from site() is not caught here, so this method
                // keeps nothing and the next call links again.
                siteLinkage = CallSiteLinkage.keep(141, null, failure);
            }
        }
        try {
            // If the cell does not hold a CallSite, this cast throws ClassCastException. That
            // exception is routed through pass like any other failure.
            CallSite attachedSite = (CallSite) siteLinkage.get();
            // The target is read on every call rather than cached. A later setTarget on a mutable
            // site therefore takes effect on the next call.
            MethodHandle target = attachedSite.getTarget();
            // invokeExact requires the exact type (int, long)String, which comes from the argument
            // types and the String cast. Dropping the cast or widening siteKey to long makes the
            // call throw WrongMethodTypeException.
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            // This method declares no checked exceptions, so the declared return type of pass must
            // be unchecked for this throw to compile. Failures from get, the cast and invokeExact
            // all pass through here.
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Follows the same steps as decodeString140 with cell 142 and its own site name. The index
     * must not be shared with another accessor, or both would run the same cached site.
     */
    private static String decodeString141(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(142);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ec5", mt());
                siteLinkage = CallSiteLinkage.keep(142, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(142, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 143.
     */
    private static String decodeString142(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(143);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ec8", mt());
                siteLinkage = CallSiteLinkage.keep(143, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(143, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 144.
     */
    private static String decodeString143(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(144);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ecb", mt());
                siteLinkage = CallSiteLinkage.keep(144, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(144, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 145.
     */
    private static String decodeString144(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(145);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ece", mt());
                siteLinkage = CallSiteLinkage.keep(145, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(145, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 146.
     */
    private static String decodeString145(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(146);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ed1", mt());
                siteLinkage = CallSiteLinkage.keep(146, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(146, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 147.
     */
    private static String decodeString146(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(147);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ed4", mt());
                siteLinkage = CallSiteLinkage.keep(147, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(147, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 148.
     */
    private static String decodeString147(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(148);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ed7", mt());
                siteLinkage = CallSiteLinkage.keep(148, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(148, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 149.
     */
    private static String decodeString148(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(149);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3eda", mt());
                siteLinkage = CallSiteLinkage.keep(149, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(149, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 150.
     */
    private static String decodeString149(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(150);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3edd", mt());
                siteLinkage = CallSiteLinkage.keep(150, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(150, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 151.
     */
    private static String decodeString150(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(151);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ee0", mt());
                siteLinkage = CallSiteLinkage.keep(151, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(151, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 152.
     */
    private static String decodeString151(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(152);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ee3", mt());
                siteLinkage = CallSiteLinkage.keep(152, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(152, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 153.
     */
    private static String decodeString152(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(153);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ee6", mt());
                siteLinkage = CallSiteLinkage.keep(153, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(153, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 154.
     */
    private static String decodeString153(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(154);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ee9", mt());
                siteLinkage = CallSiteLinkage.keep(154, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(154, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 155.
     */
    private static String decodeString154(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(155);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3eec", mt());
                siteLinkage = CallSiteLinkage.keep(155, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(155, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 156.
     */
    private static String decodeString155(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(156);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3eef", mt());
                siteLinkage = CallSiteLinkage.keep(156, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(156, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 157.
     */
    private static String decodeString156(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(157);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ef2", mt());
                siteLinkage = CallSiteLinkage.keep(157, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(157, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 158.
     */
    private static String decodeString157(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(158);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ef5", mt());
                siteLinkage = CallSiteLinkage.keep(158, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(158, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 159.
     */
    private static String decodeString158(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(159);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3ef8", mt());
                siteLinkage = CallSiteLinkage.keep(159, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(159, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 160.
     */
    private static String decodeString159(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(160);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3efb", mt());
                siteLinkage = CallSiteLinkage.keep(160, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(160, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 161.
     */
    private static String decodeString160(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(161);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3efe", mt());
                siteLinkage = CallSiteLinkage.keep(161, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(161, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 162.
     */
    private static String decodeString161(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(162);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f01", mt());
                siteLinkage = CallSiteLinkage.keep(162, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(162, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 163.
     */
    private static String decodeString162(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(163);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f04", mt());
                siteLinkage = CallSiteLinkage.keep(163, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(163, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 164.
     */
    private static String decodeString163(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(164);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f07", mt());
                siteLinkage = CallSiteLinkage.keep(164, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(164, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 165.
     */
    private static String decodeString164(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(165);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f0a", mt());
                siteLinkage = CallSiteLinkage.keep(165, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(165, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 166.
     */
    private static String decodeString165(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(166);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f0d", mt());
                siteLinkage = CallSiteLinkage.keep(166, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(166, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 167.
     */
    private static String decodeString166(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(167);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f10", mt());
                siteLinkage = CallSiteLinkage.keep(167, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(167, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 168.
     */
    private static String decodeString167(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(168);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f13", mt());
                siteLinkage = CallSiteLinkage.keep(168, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(168, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 169.
     */
    private static String decodeString168(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(169);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f16", mt());
                siteLinkage = CallSiteLinkage.keep(169, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(169, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 170.
     */
    private static String decodeString169(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(170);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f19", mt());
                siteLinkage = CallSiteLinkage.keep(170, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(170, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 171.
     */
    private static String decodeString170(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(171);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f1c", mt());
                siteLinkage = CallSiteLinkage.keep(171, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(171, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 172.
     */
    private static String decodeString171(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(172);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f1f", mt());
                siteLinkage = CallSiteLinkage.keep(172, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(172, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 173.
     */
    private static String decodeString172(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(173);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f22", mt());
                siteLinkage = CallSiteLinkage.keep(173, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(173, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 174.
     */
    private static String decodeString173(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(174);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f25", mt());
                siteLinkage = CallSiteLinkage.keep(174, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(174, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 175.
     */
    private static String decodeString174(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(175);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f28", mt());
                siteLinkage = CallSiteLinkage.keep(175, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(175, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 176.
     */
    private static String decodeString175(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(176);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f2b", mt());
                siteLinkage = CallSiteLinkage.keep(176, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(176, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 177, the highest index used in this class. A new
     * accessor needs an index that no other accessor uses.
     */
    private static String decodeString176(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(177);
        if (siteLinkage == null) {
            try {
                CallSite site = CallSiteLinkage.site(bsm(), MethodHandles.lookup(), "\u3f2e", mt());
                siteLinkage = CallSiteLinkage.keep(177, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(177, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

}
