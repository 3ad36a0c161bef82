package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Each linkedString method owns one slot in CallSiteLinkage.cells. Slot 1 is taken by
 * bootstrapHandle(), so linkedString0 uses slot 0 and linkedStringN uses slot N + 1 from N = 1 up.
 * A new accessor needs a fresh slot, or it would read another accessor's cached site.
 */
public class ChatCommandHandler
        extends ChatBaseHelper<nChat> {

    /**
     * T is erased, so the cast is unchecked and any Throwable, checked ones included, leaves here
     * without a throws clause. The method never returns normally. Its RuntimeException return type
     * only lets a caller write "throw rethrow(x)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable fragment) throws T {
        throw (T) fragment;
    }

    // Each linked string site binds its call site once through the bootstrap handle and caches it in its own cell.
    private static String linkedString0(int index, long key) {
        // Slot 0 holds either a linked site or the LinkageError from linking it. After the first
        // call, later calls skip linking either way.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // The try covers the bootstrapHandle() call too, so a LinkageError thrown on the
                // way to the handle is also kept in slot 0. It is not left to escape.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError fragment) {
                // The error is stored with a null value rather than thrown here. What a later
                // get() does with it is up to CallSiteLinkage.
                linkage = CallSiteLinkage.keep(0, null, fragment);
            }
        }
        // invokeExact needs the call shape to match the target's type exactly. Here that is (int,
        // long) in and String out, as decryptType() gives. Changing the cast or widening an
        // argument, for example passing an Integer, fails with WrongMethodTypeException. Any
        // Throwable from the target is routed through CallSiteLinkage.pass.
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    /**
     * Resolves the static method "c" on this class once and caches the handle in slot 1. Every
     * string slot links through this same handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // findStatic matches on name and exact type. If "c" is renamed or its signature
                // stops matching bootstrapType(), this throws NoSuchMethodException and the catch
                // below stores that failure.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatCommandHandler.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException fragment) {
                // ReflectiveOperationException is checked, so it goes through
                // CallSiteLinkage.failure before being kept. A LinkageError is kept as it is.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(fragment));
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(1, null, fragment);
            }
        }
        // When slot 1 holds only a failure, the outcome of get() is decided by CallSiteLinkage,
        // not here.
        return (MethodHandle) linkage.get();
    }

    /**
     * Must stay in step with the parameters of "c": (Lookup, String, MethodType) returning Object.
     * A mismatch in any position makes the lookup above fail.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * This type is also the exact shape every invokeExact call in this class uses. Both must
     * change together.
     */
    private static MethodType decryptType() {
        Class<?>[] params = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 2, the first after the bootstrap slot. The name argument differs from linkedString0's,
     * but the call type is the same.
     */
    private static String linkedString1(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                // A site is built per slot, not per name. Slots 2, 6 and 8 pass the same name and
                // still get three separate sites.
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(2, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString2(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(3, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString3(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(4, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString4(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                // Slot 5 passes the same name as slot 0, and slot 7 does too. Each still links and
                // caches its own site, so a failure in one slot does not mark the others.
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(5, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString5(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(6, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString6(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(7, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString7(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(8, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString8(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(9, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString9(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(10, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString10(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                // The names passed from slot 11 onward are all different from one another up to
                // slot 35. Only slots 0 to 10 repeat names.
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(11, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString11(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(12, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString12(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(13, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString13(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(14, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString14(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(15, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString15(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(16, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString16(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(17, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString17(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(18, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString18(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(19, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString19(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(20, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString20(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(21, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString21(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(22, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString22(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(23, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString23(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(24, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString24(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(25, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString25(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(26, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString26(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                // From here the name values no longer rise in order with the slot number. Slot
                // order is set by the method number, not by the name.
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(27, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString27(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(28, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString28(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(29, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString29(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(30, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString30(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(31, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString31(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(32, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString32(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(33, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String linkedString33(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(34, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    /**
     * Slot 35 is the highest in use. The cells store must hold at least 36 entries, 0 through 35,
     * for every accessor to have its own place.
     */
    private static String linkedString34(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(35, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

}
