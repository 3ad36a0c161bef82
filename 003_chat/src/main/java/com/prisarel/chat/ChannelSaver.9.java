package com.prisarel.chat;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;

/**
 * Holds thirty-seven private accessors bound to slots 178 through 214 of CallSiteLinkage.cells.
 * All share the shape (int, long) returning String. Each slot number and name constant must belong
 * to one method only, because a filled slot is used as-is by any accessor that reads it. Two
 * methods on one slot would invoke the same site.
 */
public class ChannelSaver {

    // Each accessor links its call site once, caches it by index and invokes it.
    private static String stringAt177(int i, long name) {
        // The slot is one above the number in the method name: stringAt177 reads slot 178. Null
        // marks a slot that has not been linked yet.
        CallSiteLinkage cell = CallSiteLinkage.cells.get(178);
        // This check is not under a lock. Two threads arriving together may both link slot 178,
        // and both may call keep for it.
        if (cell == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive, so the site is resolved with
                // ChannelSaver's access rights. Moving this call into another class changes what
                // the bootstrap can reach. The name constant is passed on unchanged.
                cell = CallSiteLinkage.keep(178, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f31", siteType()), null);
            } catch (LinkageError e) {
                // Only LinkageError is caught here. It is handed to keep with a null site, so the
                // error takes the site's place for slot 178. Any other exception thrown while
                // linking leaves the method directly.
                cell = CallSiteLinkage.keep(178, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly: (int, long)
            // in, String out. Dropping the cast, or passing an Integer or an int where the long
            // goes, compiles but fails at run time with WrongMethodTypeException.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            // invokeExact declares Throwable, so everything from the target, checked exceptions
            // included, goes through pass. For this throw to compile without a throws clause, pass
            // must return an unchecked type. The throw also ends the method without needing a
            // return.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 179; same linking and failure rules as stringAt177.
     */
    private static String stringAt178(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(179);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(179, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f34", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(179, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 180; same linking and failure rules as stringAt177.
     */
    private static String stringAt179(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(180);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(180, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f37", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(180, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 181; same linking and failure rules as stringAt177.
     */
    private static String stringAt180(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(181);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(181, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f3a", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(181, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 182; same linking and failure rules as stringAt177.
     */
    private static String stringAt181(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(182);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(182, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f3d", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(182, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 183; same linking and failure rules as stringAt177.
     */
    private static String stringAt182(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(183);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(183, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f40", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(183, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 184; same linking and failure rules as stringAt177.
     */
    private static String stringAt183(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(184);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(184, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f43", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(184, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 185; same linking and failure rules as stringAt177.
     */
    private static String stringAt184(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(185);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(185, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f46", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(185, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 186; same linking and failure rules as stringAt177.
     */
    private static String stringAt185(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(186);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(186, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f49", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(186, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 187; same linking and failure rules as stringAt177.
     */
    private static String stringAt186(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(187);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(187, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f4c", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(187, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 188; same linking and failure rules as stringAt177.
     */
    private static String stringAt187(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(188);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(188, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f4f", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(188, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 189; same linking and failure rules as stringAt177.
     */
    private static String stringAt188(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(189);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(189, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f52", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(189, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 190; same linking and failure rules as stringAt177.
     */
    private static String stringAt189(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(190);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(190, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f55", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(190, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 191; same linking and failure rules as stringAt177.
     */
    private static String stringAt190(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(191);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(191, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f58", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(191, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 192; same linking and failure rules as stringAt177.
     */
    private static String stringAt191(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(192);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(192, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f5b", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(192, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 193; same linking and failure rules as stringAt177.
     */
    private static String stringAt192(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(193);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(193, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f5e", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(193, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 194; same linking and failure rules as stringAt177.
     */
    private static String stringAt193(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(194);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(194, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f61", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(194, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 195; same linking and failure rules as stringAt177.
     */
    private static String stringAt194(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(195);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(195, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f64", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(195, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 196; same linking and failure rules as stringAt177.
     */
    private static String stringAt195(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(196);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(196, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f67", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(196, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 197; same linking and failure rules as stringAt177.
     */
    private static String stringAt196(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(197);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(197, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f6a", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(197, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 198; same linking and failure rules as stringAt177.
     */
    private static String stringAt197(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(198);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(198, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f6d", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(198, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 199; same linking and failure rules as stringAt177.
     */
    private static String stringAt198(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(199);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(199, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f70", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(199, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 200; same linking and failure rules as stringAt177.
     */
    private static String stringAt199(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(200);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(200, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f73", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(200, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 201; same linking and failure rules as stringAt177.
     */
    private static String stringAt200(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(201);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(201, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f76", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(201, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 202; same linking and failure rules as stringAt177.
     */
    private static String stringAt201(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(202);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(202, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f79", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(202, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 203; same linking and failure rules as stringAt177.
     */
    private static String stringAt202(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(203);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(203, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f7c", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(203, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 204; same linking and failure rules as stringAt177.
     */
    private static String stringAt203(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(204);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(204, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f7f", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(204, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 205; same linking and failure rules as stringAt177.
     */
    private static String stringAt204(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(205);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(205, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f82", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(205, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 206; same linking and failure rules as stringAt177.
     */
    private static String stringAt205(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(206);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(206, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f85", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(206, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 207; same linking and failure rules as stringAt177.
     */
    private static String stringAt206(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(207);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(207, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f88", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(207, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 208; same linking and failure rules as stringAt177.
     */
    private static String stringAt207(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(208);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(208, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f8b", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(208, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 209; same linking and failure rules as stringAt177.
     */
    private static String stringAt208(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(209);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(209, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f8e", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(209, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 210; same linking and failure rules as stringAt177.
     */
    private static String stringAt209(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(210);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(210, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f91", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(210, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 211; same linking and failure rules as stringAt177.
     */
    private static String stringAt210(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(211);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(211, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f94", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(211, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 212; same linking and failure rules as stringAt177.
     */
    private static String stringAt211(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(212);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(212, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f97", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(212, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 213; same linking and failure rules as stringAt177.
     */
    private static String stringAt212(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(213);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(213, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f9a", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(213, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 214, the highest used here; same linking and failure rules as stringAt177.
     */
    private static String stringAt213(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(214);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(214, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f9d", siteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(214, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

}
