/*
 * Supplies String values through a run of private static helpers, each tied to its own integer
 * index in the shared LinkageCell.cells table. On a call, a helper looks up its index. If nothing
 * is there, it links a call site from bootstrapHandle(), a lookup of this class, a one-character
 * name and callSiteType(), and passes the result to LinkageCell.keep. It then invokes the site's
 * target with the caller's int and long and returns the String the target yields. Any Throwable
 * from that step goes through LinkageCell.pass and is rethrown, so every failure leaves by the
 * same route.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;

/**
 * Declared as a ChatComponent that is also Cloneable. The shown members are only static helpers
 * that read and write no instance fields, so cloning an instance copies nothing that these helpers
 * depend on.
 */
public class AdventureComponentWrapper implements ChatComponent, Cloneable {

    // Each helper links its call site on first use and keeps the site, or the linkage error, in its slot.
    private static String decryptSlot21(int seed, long keyState) {
        // The helper numbered 21 reads index 22. Each helper's index is its own number plus one,
        // so decryptSlot21 uses 22 and decryptSlot54 uses 55. Changing one number without the
        // other points the helper at a different slot.
        LinkageCell cell = LinkageCell.cells.get(22);
        // Linking happens only on this branch, when nothing has been recorded for index 22. Once
        // the lookup returns a cell, even one built from a failed link, the whole block is
        // skipped.
        if (cell == null) {
            try {
                // The site is built before keep runs, so a LinkageError thrown while building it
                // means keep never sees a site on this path and control moves to the catch below.
                cell = LinkageCell.keep(22, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9b",
                        callSiteType()), null);
            } catch (LinkageError err) {
                // A failed link produces a cell with a null site and the error, and the method
                // carries on to the invocation block. Its catch covers every Throwable, so
                // whatever the failed cell leads to on use is still routed through pass.
                cell = LinkageCell.keep(22, null, err);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target's type exactly: (int,
            // long) in and String out, fixed here by the parameter types and the cast. If the
            // site's target has any other type, the call throws WrongMethodTypeException, which
            // the catch below also handles.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            // pass returns the throwable instead of throwing it, and the throw keyword here lets
            // the method end without a return on this path. The method declares no throws clause,
            // so the compiler must see the returned type as unchecked.
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot22 reads index 23 and repeats the shape above line for line. It passes the same
     * name argument as decryptSlot41, but the two use indexes 23 and 42, so each links and keeps
     * its own site.
     */
    private static String decryptSlot22(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(23);
        if (cell == null) {
            try {
                // MethodHandles.lookup() is evaluated inside this class, so the bootstrap receives
                // a lookup with this class's access rights. Moving the body into another class
                // would hand the bootstrap a different lookup.
                cell = LinkageCell.keep(23, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9e",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(23, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot23 works on index 24. The same name argument also appears in decryptSlot24, 25,
     * 30 and 31, so within this run the index, not the name, is what separates one kept site from
     * another.
     */
    private static String decryptSlot23(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(24);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(24, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(24, null, err);
            }
        }
        try {
            // The target is read from the site on every call rather than held in a local field. If
            // the site lets its target change, the next call uses whatever target is current.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot24 uses index 25. Together with its neighbours it shows that consecutive helpers
     * take consecutive indexes, 22 through 55, with no gaps or repeats in this run.
     */
    private static String decryptSlot24(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(25);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(25, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        callSiteType()), null);
            } catch (LinkageError err) {
                // Only LinkageError is caught while linking. Any other exception from
                // bootstrapHandle, callSiteType or site leaves the method before keep runs, so
                // nothing is recorded for index 25 on that path.
                cell = LinkageCell.keep(25, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot25, on index 26, is the third helper with the shared name argument. Callers
     * choose among these helpers by which one they call, not by any argument.
     */
    private static String decryptSlot25(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(26);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(26, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(26, null, err);
            }
        }
        try {
            // A linking failure and an exception thrown by the target at run time reach the same
            // catch. The exception's type alone can tell a caller which of the two happened only
            // if pass preserves that difference.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot26 reads index 27 and shares its name argument with decryptSlot34 at index 35.
     */
    private static String decryptSlot26(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(27);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(27, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e83",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(27, null, err);
            }
        }
        try {
            // No null or range check is made before the call, so any rule on the int and long
            // values is left to the linked target.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot27 reads index 28. Its name argument recurs in decryptSlot33 at index 34.
     */
    private static String decryptSlot27(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(28);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(28, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e86",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(28, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot28 uses index 29. The same name argument appears in decryptSlot32 at index 33.
     */
    private static String decryptSlot28(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(29);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(29, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e89",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(29, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot29 uses index 30. decryptSlot38 passes the same name at index 39.
     */
    private static String decryptSlot29(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(30);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(30, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e8c",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(30, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot30 takes index 31 and is the fourth helper with the widely shared name argument.
     * The fifth, decryptSlot31, follows at index 32.
     */
    private static String decryptSlot30(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(31);
        if (cell == null) {
            try {
                // callSiteType() is called again inside each helper rather than computed once, so
                // every site built here uses whatever type it returns at the moment of linking.
                cell = LinkageCell.keep(31, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(31, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot31 reads index 32 and ends the group that shares one name argument. Its slot is
     * separate from those of decryptSlot23, 24, 25 and 30.
     */
    private static String decryptSlot31(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(32);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(32, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(32, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot32 reads index 33. Its name matches decryptSlot28's, but the two keep separate
     * cells.
     */
    private static String decryptSlot32(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(33);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(33, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e89",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(33, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot33 reads index 34 and pairs in name with decryptSlot27.
     */
    private static String decryptSlot33(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(34);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(34, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e86",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(34, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot34 reads index 35 and pairs in name with decryptSlot26.
     */
    private static String decryptSlot34(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(35);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(35, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e83",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(35, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot35 reads index 36. From here on, most name arguments are new to the run; only
     * decryptSlot38, 40 and 41 reuse earlier ones.
     */
    private static String decryptSlot35(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(36);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(36, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e8f",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(36, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot36 reads index 37. Only calls that find nothing at index 37 do the linking work;
     * once a cell is found, a call costs just the lookup and the invocation.
     */
    private static String decryptSlot36(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(37);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(37, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e95",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(37, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot37 reads index 38, and its name argument appears in no other helper here.
     */
    private static String decryptSlot37(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(38);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(38, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e92",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(38, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot38 reads index 39 and shares its name with decryptSlot29, which uses 30.
     */
    private static String decryptSlot38(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(39);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(39, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e8c",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(39, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot39 reads index 40, with a name argument used by no other helper.
     */
    private static String decryptSlot39(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(40);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(40, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e98",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(40, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot40 reads index 41 and passes the same name as decryptSlot21, which uses 22.
     */
    private static String decryptSlot40(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(41);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(41, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9b",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(41, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot41 reads index 42 and repeats decryptSlot22's name, which uses 23.
     */
    private static String decryptSlot41(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(42);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(42, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9e",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(42, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot42 reads index 43. From here to decryptSlot54, each helper passes a name not used
     * by any other helper in this run.
     */
    private static String decryptSlot42(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(43);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(43, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ea1",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(43, null, err);
            }
        }
        try {
            // The int and long are handed over in the same order the caller gave them; swapping
            // the parameters would still compile here but fail the exact type match at run time.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot43 reads index 44.
     */
    private static String decryptSlot43(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(44);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(44, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ea4",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(44, null, err);
            }
        }
        // Any LinkageError kept for index 44 is not rethrown at this point; the caller sees a
        // failure only through whatever this invocation block throws.
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot44 reads index 45.
     */
    private static String decryptSlot44(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(45);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(45, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ea7",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(45, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot45 reads index 46.
     */
    private static String decryptSlot45(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(46);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(46, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eaa",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(46, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot46 reads index 47.
     */
    private static String decryptSlot46(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(47);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(47, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ead",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(47, null, err);
            }
        }
        try {
            // The returned String comes straight from the target with no check, so a target that
            // yields null gives the caller null.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot47 reads index 48.
     */
    private static String decryptSlot47(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(48);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(48, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb0",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(48, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot48 reads index 49. Its name argument's code is higher than its two successors',
     * so the names here do not rise in step with the indexes.
     */
    private static String decryptSlot48(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(49);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(49, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ebc",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(49, null, err);
            }
        }
        // The cast to CallSite assumes whatever cell.get() gives back is a CallSite or null;
        // anything else throws ClassCastException, which the catch routes through pass.
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot49 reads index 50.
     */
    private static String decryptSlot49(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(50);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(50, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb9",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(50, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot50 reads index 51.
     */
    private static String decryptSlot50(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(51);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(51, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb6",
                        callSiteType()), null);
            } catch (LinkageError err) {
                // As in every helper, the error is kept under the same index the lookup above
                // used, here 51, so lookup and record stay paired.
                cell = LinkageCell.keep(51, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot51 reads index 52.
     */
    private static String decryptSlot51(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(52);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(52, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb3",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(52, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot52 reads index 53.
     */
    private static String decryptSlot52(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(53);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(53, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ebf",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(53, null, err);
            }
        }
        try {
            // The Throwable variable catches checked and unchecked failures alike, which
            // invokeExact requires because it is declared to throw Throwable.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot53 reads index 54.
     */
    private static String decryptSlot53(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(54);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(54, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ec2",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(54, null, err);
            }
        }
        try {
            // The return value is produced only on this path; the catch never falls through, so no
            // default String exists.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw LinkageCell.pass(carrier);
        }
    }

    /**
     * decryptSlot54 reads index 55, the highest index in this run. A helper added after it would
     * take 56 to keep each index one past its helper's number.
     */
    private static String decryptSlot54(int seed, long keyState) {
        LinkageCell cell = LinkageCell.cells.get(55);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(55, LinkageCell.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ec5",
                        callSiteType()), null);
            } catch (LinkageError err) {
                cell = LinkageCell.keep(55, null, err);
            }
        }
        // Links the site, like every earlier helper, using the same bootstrapHandle, lookup and
        // callSiteType calls, so this site differs from the others only in its index and name.
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            // The last failure route in the run matches the others, so all helpers report errors
            // in the same way.
            throw LinkageCell.pass(carrier);
        }
    }

}
