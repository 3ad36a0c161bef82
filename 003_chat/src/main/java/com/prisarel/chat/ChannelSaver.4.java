package com.prisarel.chat;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class ChannelSaver {

    private static int moveErrorSuffixKey;
    private static long publicErrorPrefixSeed;
    private static long publicErrorSuffixMask;
    private static long publicErrorPrefixMask;
    private static long dataNameSeed;
    private static long dataErrorPrefixSeed;
    private static long publicErrorSuffixSeed;
    private static long dataErrorSuffixSeed;
    private static String[] dataNames;
    private static long moveErrorPrefixMask;
    private static int privateErrorPrefixKey;
    private static int publicNameKey;
    private static int dataErrorSuffixKey;
    private static int extensionKey;
    private static int privateErrorSuffixKey;
    private static long nullMessageSeed;
    private static long moveErrorSuffixSeed;
    private static int dataNameKey;
    private static long moveErrorPrefixSeed;
    private static long privateErrorSuffixSeed;
    private static int moveErrorMiddleKey;
    private static long moveErrorMiddleSeed;
    private static int loopStart;
    private static long publicNameSeed;
    private static int publicErrorSuffixKey;
    private static int publicErrorPrefixKey;
    private static long privateErrorPrefixSeed;
    private static int moveErrorPrefixKey;
    private static long privateErrorPrefixMask;
    private static int dataErrorPrefixKey;
    private static long extensionMask;
    private static int dataNameMask;
    private static long dataErrorPrefixMask;
    private static long privateNameSeed;
    private static int nullMessageKey = (0 >>> 193 | 0 << ~193 + 1) & ~0;
    private static int privateNameKey;
    private static long cipherSeed;
    private static int dataErrorSuffixMask;
    private static long extensionSeed;

    private final nChat plugin;
    /**
     * LinkedHashSet keeps channels in load order, which getChannelByName depends on through
     * findFirst. Entries that are equal by equals are stored once.
     */
    private final Set<PublicChannel> publicChannels = new LinkedHashSet<>();
    private final Set<PrivateChannel> privateChannels = new LinkedHashSet<>();
    private PrivateChannel[] privateChannelArray;

    /**
     * This is synchronized on the same monitor as getChannelByName, so a lookup never runs against
     * sets that are half cleared or half loaded. Both sets are cleared first. If a directory
     * cannot be created, the exception leaves both sets empty until a later reload succeeds.
     */
    public synchronized void reloadChannels() {
        this.publicChannels.clear();
        this.privateChannels.clear();

        // This is cleared before any directory work, so it is cleared even when a later step
        // throws.
        ChannelCommand2.clearCache();

        // The data folder sits under the path returned by plugin.decodedStrings(). The key here is
        // masked with & before use. Each key, seed and mask pairing in this method must stay as
        // written, since the value passed is what selects the text.
        File data = new File(this.plugin.decodedStrings(), decryptString268(dataNameKey & dataNameMask, dataNameSeed));
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there, which would otherwise raise the error on every reload after the first.
        if (!data.exists() && !data.mkdirs()) {
            throw new RuntimeException(decryptString269(dataErrorPrefixKey, dataErrorPrefixSeed ^ dataErrorPrefixMask) + data + decryptString270(dataErrorSuffixKey & dataErrorSuffixMask, dataErrorSuffixSeed));
        }

        File publicDir = new File(data, decryptString271(publicNameKey, publicNameSeed));
        if (!publicDir.exists() && !publicDir.mkdirs()) {
            throw new RuntimeException(decryptString272(publicErrorPrefixKey, publicErrorPrefixSeed ^ publicErrorPrefixMask) + publicDir + decryptString273(publicErrorSuffixKey, publicErrorSuffixSeed ^ publicErrorSuffixMask));
        }

        File privateDir = new File(data, decryptString274(privateNameKey, privateNameSeed));
        if (!privateDir.exists() && !privateDir.mkdirs()) {
            throw new RuntimeException(decryptString275(privateErrorPrefixKey, privateErrorPrefixSeed ^ privateErrorPrefixMask) + privateDir + decryptString276(privateErrorSuffixKey, privateErrorSuffixSeed));
        }

        // Loose channel files in the data folder are moved into the public folder.
        File[] list = data.listFiles();
        // listFiles returns null on an I/O error. In that case the move step is skipped and
        // loading still goes ahead.
        if (list != null) {
            int length = list.length;
            for (int index = loopStart; index < length; index++) {
                File file = list[index];
                // Directories are skipped, which includes the public and private folders
                // themselves. The name is lower-cased before the suffix test, so the suffix has to
                // be lower case to match anything. Names ending in it with any casing, upper case
                // included, are then moved.
                if (file.isDirectory() || !file.getName().toLowerCase().endsWith(decryptString277(extensionKey, extensionSeed ^ extensionMask))) {
                    continue;
                }

                File moveTo = new File(publicDir, file.getName());
                // A failed rename is only logged, and the loop goes on with the next file. The
                // file stays in the data folder and is not loaded in this reload. It is tried
                // again on the next reload.
                if (!file.renameTo(moveTo)) {
                    Logger2.i(decryptString278(moveErrorPrefixKey, moveErrorPrefixSeed ^ moveErrorPrefixMask) + file + decryptString279(moveErrorMiddleKey, moveErrorMiddleSeed) + moveTo + decryptString280(moveErrorSuffixKey, moveErrorSuffixSeed));
                }
            }
        }

        // Public channels are loaded before private ones, each from its own folder.
        loadChannels(publicDir);
        loadChannels2(privateDir);
    }

    public PrivateChannel[] getChatArray() {
        // The array itself is returned, so changes made through it are seen by every caller.
        return this.privateChannelArray;
    }

    /**
     * This returns the live set, not a copy. Holders see it cleared and refilled by
     * reloadChannels, and unlike getChannelByName the access is not synchronized.
     */
    public Set<PrivateChannel> getPrivateChannels() {
        return this.privateChannels;
    }

    /**
     * Only public channels are searched. A null name is rejected rather than left to throw inside
     * the filter. The match ignores case. If two channels differ only in case, the first one in
     * load order wins, because the set is a LinkedHashSet. The result is Optional.empty() when
     * nothing matches.
     */
    public synchronized Optional<PublicChannel> getChannelByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException(decryptString281(nullMessageKey, nullMessageSeed));
        }
        return this.publicChannels
                .stream()
                .filter(channel -> channel.getName().equalsIgnoreCase(name))
                .findFirst();
    }

    /**
     * The type parameter lets any Throwable, checked or not, be thrown without a throws clause.
     * The cast to T is unchecked and erased, so the same object propagates unchanged. The method
     * never returns normally. Its RuntimeException return type only lets callers write "throw
     * rethrow(x)" so flow analysis sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The call site is built once per cache slot, on the first call, and kept through
     * CallSiteLinkage.keep. If linking fails, the LinkageError is kept in place of the site. All
     * later calls then go through linked.get() without relinking.
     */
    private static String decryptString0(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The name string goes to the bootstrap unchanged. decryptString0 and
                // decryptString1 pass the same name, so the only difference between them is their
                // cache slot.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly: (int, long)
            // returning String, with the cast in place. If a parameter is widened, boxed or
            // reordered, or the cast is dropped, the call throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 of CallSiteLinkage.cells is reserved for this handle and is shared by every
     * decryptStringN. That is why decryptString0 uses slot 0 and decryptStringN uses slot N + 1
     * from N = 1 on. A new method of this kind must not take slot 1 or any slot already in use.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic only succeeds if c is static and its type is exactly (Lookup, String,
                // MethodType) returning Object, as built by bootstrapType. A change to that
                // signature surfaces here as a ReflectiveOperationException.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelSaver.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures pass through CallSiteLinkage.failure before they are stored.
                // A LinkageError below is stored as it is. Either way the slot is filled, so the
                // lookup is not repeated on the next call.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * These are the three leading bootstrap parameters: lookup, name and type. The return type is
     * Object, not CallSite, so the caller has to cast the linked value to CallSite before calling
     * getTarget.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This is the type every call site is linked with. It must stay identical to the
     * decryptStringN parameter and return types that invokeExact uses.
     */
    private static MethodType intLongStringType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptString1(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString2(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString3(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString4(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString5(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString6(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString7(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString8(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString9(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString10(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString11(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString12(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString13(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString14(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString15(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString16(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString17(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString18(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString19(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString20(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString21(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString22(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString23(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString24(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString25(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString26(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString27(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString28(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}
