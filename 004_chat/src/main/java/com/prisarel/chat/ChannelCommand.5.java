package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;

public class ChannelCommand extends ChatCommand<nChat> {
    private static String[] stringTable;
    private static long stringKey;

    private static Object bootstrap(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type
    ) {
        try {
            MethodHandle mh = lookup.findStatic(ChannelCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE.decode("", (byte) 61, 68), ChannelCommand.class.getClassLoader()));
            MutableCallSite site = new MutableCallSite(mh.asType(type));
            return site;
        } catch (Exception e) {
            throw new RuntimeException(MessageDecoder.decode("", (byte) 61, 69) + name + StringDecoderB.decode("", (byte) 61, 68) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each of these links its cached call site on first use, then invokes it.
    private static String decodeString(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(0);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(0,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(0, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLink handle = CallSiteLink.cells.get(1);
        if (handle == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                handle = CallSiteLink.keep(1, lookup.findStatic(ChannelCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                handle = CallSiteLink.keep(1, null, CallSiteLink.failure(ex));
            } catch (LinkageError ex) {
                handle = CallSiteLink.keep(1, null, ex);
            }
        }
        return (MethodHandle) handle.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType decodeStringType() {
        Class<?>[] args = {int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    private static String decodeString1(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(2);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(2,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString2(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(3);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(3,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString3(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(4);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(4,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString4(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(5);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(5,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString5(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(6);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(6,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(6, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString6(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(7);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(7,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(7, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString7(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(8);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(8,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(8, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString8(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(9);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(9,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(9, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString9(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(10);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(10,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(10, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString10(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(11);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(11,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(11, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString11(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(12);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(12,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(12, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString12(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(13);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(13,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(13, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString13(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(14);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(14,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(14, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString14(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(15);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(15,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(15, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString15(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(16);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(16,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(16, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString16(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(17);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(17,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(17, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString17(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(18);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(18,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(18, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString18(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(19);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(19,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(19, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString19(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(20);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(20,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(20, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString20(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(21);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(21,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(21, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString21(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(22);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(22,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(22, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString22(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(23);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(23,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(23, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString23(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(24);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(24,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(24, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString24(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(25);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(25,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(25, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString25(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(26);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(26,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(26, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString26(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(27);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(27,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(27, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString27(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(28);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(28,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(28, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString28(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(29);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(29,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(29, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString29(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(30);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(30,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(30, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString30(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(31);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(31,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(31, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString31(int index, long rnd) {
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(32);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(32,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(32, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }
}
