/*
 * AdventureComponentWrapper adapts an Adventure text Component to the ChatComponent interface and
 * adds a text string, an optional parent and a list of child wrappers, so wrappers can be linked
 * into a tree. Almost everything shown is the static setup that runs once when the class is first
 * initialized. That setup fills a large set of int index fields and long key fields, allocates two
 * string tables, and fills them through initStrings. It then builds the shared DEFAULT wrapper
 * from a string that decryptPrimary looks up with an index and a key. Last, it resolves a method
 * declared on Bukkit's ItemMeta through ReflectionHelper, using a name that decryptSecondary looks
 * up. These steps must run in that order, because both lookups read tables that only exist after
 * the allocation and initStrings steps.
 */
package com.prisarel.chat;
import java.lang.reflect.Method;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.inventory.meta.ItemMeta;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import lombok.Generated;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.event.DataComponentValue;

/**
 * Implementing Cloneable is what lets Object.clone copy an instance instead of throwing
 * CloneNotSupportedException. Instances are ChatComponent values built around an Adventure
 * Component.
 */
public class AdventureComponentWrapper implements ChatComponent, Cloneable {
    /**
     * The int fields named indexN, indexNa, indexNb or indexNc are all assigned in the static
     * block below, each from a literal passed through Integer.reverse or a bit rotation. The
     * number in a field's name matches the number of a key field, so an index and a key with the
     * same number form a group.
     */
    private static int index35b;
    private static int index1;
    /**
     * The long fields named keyN, keyNa or keyNb are each set in the static block to Long.reverse
     * of a literal, and only a few distinct literals are used. A number with a single key has one
     * key field, and a number with an a/b pair has two.
     */
    private static long key45a;
    private static int index19;
    private static long key32a;
    private static int index38c;
    private static int index48a;
    private static int index15b;
    private static long key31b;
    private static int index21a;
    private static int index48c;
    private static int index8a;
    /**
     * This is the length of the decryptedStrings array. It must already hold its value when the
     * array is allocated in the static block, and the assignment order there ensures that.
     */
    private static int decryptedStringsSize;
    private static long key2;
    private static int index29b;
    private static long key61b;
    private static long key24a;
    private static int index49b;
    private static long key3;
    private static int index62a;
    private static long key56a;
    private static long key39b;
    /**
     * This count sets the length of the Class array passed to ReflectionHelper.findDeclaredMethod.
     * It evaluates to zero, so the array is empty.
     */
    private static int itemMetaMethodParameterCount;
    private static int index56;
    private static long key22b;
    private static long key72;
    private static int index5a;
    /**
     * Field initializers and the static block run in textual order, so this runs before the static
     * block. Shifting zero by any distance gives zero, so state starts at 0 whatever shift counts
     * are written.
     */
    private static int state = 0 >>> 178 | 0 << -178;
    private static long key40b;
    private static int index28a;
    private static long key20;
    private static long key68b;
    private static int index65b;
    private static int index32;
    private static int index11b;
    private static long key66b;
    private static long key14b;
    private static int index30a;
    private static int index27a;
    private static int index39b;
    private static int index21b;
    private static int index71b;
    private static int index23a;
    private static int index12;
    private static long key31a;
    private static int index44;
    private static int index16;
    private static int index13a;
    private static int index65c;
    private static int index69b;
    private static int index29a;
    /**
     * Because parent is final, each instance fixes its parent once, during construction, and it
     * can never change afterward.
     */
    private final AdventureComponentWrapper parent;
    private static int index43;
    private static long key1b;
    private static long key41;
    private static long key66a;
    private static long baseKey;
    private static long key47a;
    private static int index40b;
    /**
     * Being static and final, this must be assigned exactly once, which happens on the last line
     * of the static block. It holds the Method that ReflectionHelper resolved on ItemMeta.
     */
    private static final Method itemMetaMethod;
    private static int index60b;
    /**
     * The child wrappers have the same type as this class, so together with parent they let
     * wrappers form a tree. This field is not final, so the list reference can be replaced after
     * construction.
     */
    private List<AdventureComponentWrapper> childList;
    private static long key29b;
    private static long key50b;
    private static int index26b;
    private static long key62;
    private static long key59b;
    private static int index45;
    private static long key70a;
    private static long key7;
    private static int index48b;
    private static long key27a;
    private static long key54a;
    private static int index33a;
    private static int index67b;
    private static int index42;
    private static int index33b;
    private static long key16a;
    private static long key12b;
    private static long key51a;
    private static long key68a;
    /**
     * This is the length of the encryptedStrings array, assigned just before defaultTextIndex in
     * the static block.
     */
    private static int encryptedStringsSize;
    private static int index74;
    private static int index71a;
    private static long key42a;
    private static int index57;
    private static int index50a;
    private static long key58a;
    private static long key67;
    private static int index65a;
    private static int index70;
    private static int index21c;
    private static int index51a;
    private static int index61;
    private static long key10b;
    private static int index37a;
    private static long key33;
    private static long key6a;
    private static long key22a;
    private static int index49a;
    private static long key73a;
    private static long key13;
    private static long key47b;
    /**
     * This index, paired with itemMetaMethodNameKey, is passed to decryptSecondary to get the
     * method name that is looked up on ItemMeta.
     */
    private static int itemMetaMethodNameIndex;
    private static int index22b;
    private static int index25a;
    private static long key65a;
    private static long key18;
    private static long key49a;
    private static int index67a;
    private static long key17b;
    private static int index28b;
    /**
     * This key is used only together with itemMetaMethodNameIndex in the reflective lookup at the
     * end of the static block.
     */
    private static long itemMetaMethodNameKey;
    private static long key48;
    private static int index53a;
    private static int index36c;
    private static long key74;
    private static int index55;
    private static int index33c;
    private static int index66;
    private static long key59a;
    private static int index9b;
    private static long key50a;
    private static long key37a;
    private static int index46b;
    private static int index24b;
    private static int index6;
    private static long key43;
    private static long key70b;
    private static int index47;
    private static long key28a;
    private static int index41b;
    private static int index60a;
    private static long key25a;
    private static int index15a;
    private static long key11;
    private static int index73;
    private static int index9a;
    private static long key10a;
    private static int index5b;
    private static long key16b;
    private static long key1a;
    private static long key64;
    private static int index38a;
    private static int index10b;
    private static long key69;
    private static int index50b;
    private static long key57b;
    private static int index31a;
    private static long key34;
    private static int index67c;
    private static long key12a;
    private static int index4b;
    private static int index34a;
    private static long key8a;
    private static long key21b;
    private static int index36a;
    private static long key54b;
    /**
     * This index is masked with defaultTextIndexMask and passed to decryptPrimary to get the text
     * for DEFAULT.
     */
    private static int defaultTextIndex;
    private static int index14;
    private static long key40a;
    private static long key61a;
    private static long key49b;
    private static long key63b;
    private static long key32b;
    private static long key28b;
    private static long key44a;
    private static int index11a;
    private static long key52;
    private static long key58b;
    private static long key65b;
    private static long key56b;
    private static long key55a;
    private static int index35a;
    private static long key26;
    private static int index64a;
    private static int index22a;
    private static int index3;
    private static long key8b;
    /**
     * The plain-text content of this wrapper, stored beside the Adventure component.
     */
    private String text;
    private static int index69a;
    private static int index30b;
    private static long key53a;
    private static long key35;
    private static long key6b;
    private static long key24b;
    private static int index20;
    private static long key9b;
    private static long key60;
    private static int index59;
    private static long key38;
    private static long key71;
    private static long key37b;
    private static int index38b;
    private static int index58;
    private static long key19;
    private static int index25b;
    private static int index62b;
    private static int index4a;
    private static long key23;
    private static int index46a;
    private static int index72a;
    private static int index52b;
    private static long key57a;
    /**
     * Integer.reverse(-1) is -1, so this mask has all 32 bits set, and ANDing defaultTextIndex
     * with it leaves the index unchanged.
     */
    private static int defaultTextIndexMask;
    private static long key21a;
    /**
     * This table is allocated in the static block with decryptedStringsSize slots, all null at
     * first. It is allocated before initStrings runs and before the first lookup.
     */
    private static String[] decryptedStrings;
    private static int index52a;
    private static int index23b;
    private static int index63;
    private static long key29a;
    private static long key30b;
    private static long key53b;
    private static int index49c;
    private static int index7;
    /**
     * This key goes to decryptPrimary with the masked defaultTextIndex when DEFAULT is built.
     */
    private static long defaultTextKey;
    private static long key17a;
    private static long key46;
    private static long key42b;
    private static long key30a;
    private static int index8b;
    private static long key51b;
    private static long key73b;
    private static int index54;
    private static int index40a;
    private static int index39a;
    /**
     * This table is allocated with encryptedStringsSize slots immediately after decryptedStrings,
     * so both exist before initStrings is called.
     */
    private static String[] encryptedStrings;
    private static int index26a;
    private static int index24a;
    private static long key45b;
    private static long key63a;
    private static int index18;
    private static long key44b;
    private static int index34b;
    private static long key27b;
    private static long key25b;
    private static long key15;
    private static int index17;
    private static long key39a;
    private static long key4;
    private static long key14a;
    private static int index13b;
    private static int index36b;
    private static long key55b;
    /**
     * The Adventure Component that this wrapper exposes through the ChatComponent interface.
     */
    private Component component;
    private static int index2;
    private static int index31b;
    private static int index64b;
    private static int index37b;
    private static long key5;
    private static int index41a;
    private static int index10a;
    private static long key36;
    private static int index53b;
    /**
     * A single wrapper shared by the whole class and built once in the static block. Its type is a
     * StringComponentWrapper, which must be a subtype of this class for the assignment to compile.
     */
    public static final AdventureComponentWrapper DEFAULT;
    private static int index72b;
    private static int index68;
    private static long key9a;
    private static int index27b;
    private static int index51b;
    private static int index35c;

    static {
        // Integer.reverse mirrors the bit order of an int, so bit 0 becomes bit 31. Reversing 0
        // gives 0.
        index1 = Integer.reverse(0);
        key1a = Long.reverse(-5552863414195259245L);
        key1b = Long.reverse(8935141660703064064L);
        // Integer.MIN_VALUE has only bit 31 set. Reversing it moves that bit to bit 0, which gives
        // 1.
        index2 = Integer.reverse(Integer.MIN_VALUE);
        key2 = Long.reverse(-3535250781133277037L);
        // The pattern x >>> n | x << -n rotates x right by n mod 32. Java uses only the low five
        // bits of an int shift distance, so a distance such as 187 behaves like 27 and -187
        // behaves like 5.
        index3 = 268435456 >>> 187 | 268435456 << -187;
        key3 = Long.reverse(-3535250781133277037L);
        index4a = Integer.reverse(Integer.MIN_VALUE);
        // In two's complement ~n + 1 equals -n, so this is the same right rotation written another
        // way.
        index4b = 6 >>> 161 | 6 << ~161 + 1;
        key4 = Long.reverse(-3535250781133277037L);
        // ANDing with ~0 (all ones) changes nothing. As a worked case, 1048576 is 2 to the 20th,
        // and rotating it right by 20 gives 1.
        index5a = (1048576 >>> 20 | 1048576 << -20) & ~0;
        index5b = (8 >>> 161 | 8 << ~161 + 1) & ~0;
        key5 = Long.reverse(-3535250781133277037L);
        index6 = Integer.reverse(-1610612736);
        key6a = Long.reverse(-5552863414195259245L);
        key6b = Long.reverse(8935141660703064064L);
        index7 = Integer.reverse(1610612736);
        key7 = Long.reverse(-3535250781133277037L);
        index8a = (268435456 >>> 188 | 268435456 << ~188 + 1) & ~0;
        index8b = Integer.reverse(-536870912);
        key8a = Long.reverse(-5552863414195259245L);
        key8b = Long.reverse(8935141660703064064L);
        index9a = (0 >>> 10 | 0 << ~10 + 1) & ~0;
        index9b = 4194304 >>> 19 | 4194304 << ~19 + 1;
        key9a = Long.reverse(-5552863414195259245L);
        key9b = Long.reverse(8935141660703064064L);
        index10a = 0 >>> 98 | 0 << ~98 + 1;
        index10b = 1207959552 >>> 251 | 1207959552 << ~251 + 1;
        key10a = Long.reverse(-5552863414195259245L);
        key10b = Long.reverse(8935141660703064064L);
        index11a = Integer.reverse(1342177280);
        // Reversing -1 keeps all 32 bits set, so the result is -1. Several fields named with b or
        // c get this all-ones value.
        index11b = Integer.reverse(-1);
        key11 = Long.reverse(-3535250781133277037L);
        index12 = Integer.reverse(-805306368);
        key12a = Long.reverse(-5552863414195259245L);
        key12b = Long.reverse(8935141660703064064L);
        index13a = Integer.reverse(805306368);
        index13b = Integer.reverse(-1);
        key13 = Long.reverse(-3535250781133277037L);
        index14 = Integer.reverse(-1342177280);
        key14a = Long.reverse(-5552863414195259245L);
        key14b = Long.reverse(8935141660703064064L);
        index15a = Integer.reverse(1879048192);
        // Rotating -1 by any distance still gives -1, because every bit is already set.
        index15b = (-1 >>> 244 | -1 << ~244 + 1) & ~0;
        key15 = Long.reverse(-3535250781133277037L);
        index16 = 480 >>> 37 | 480 << ~37 + 1;
        key16a = Long.reverse(-5552863414195259245L);
        key16b = Long.reverse(8935141660703064064L);
        index17 = Integer.reverse(134217728);
        key17a = Long.reverse(-5552863414195259245L);
        key17b = Long.reverse(8935141660703064064L);
        index18 = (285212672 >>> 216 | 285212672 << ~216 + 1) & ~0;
        key18 = Long.reverse(-3535250781133277037L);
        index19 = (288 >>> 132 | 288 << -132) & ~0;
        key19 = Long.reverse(-3535250781133277037L);
        index20 = 4864 >>> 104 | 4864 << ~104 + 1;
        key20 = Long.reverse(-3535250781133277037L);
        index21a = (1048576 >>> 148 | 1048576 << -148) & ~0;
        index21b = -1 >>> 182 | -1 << ~182 + 1;
        index21c = (81920 >>> 108 | 81920 << ~108 + 1) & ~0;
        key21a = Long.reverse(-5552863414195259245L);
        key21b = Long.reverse(8935141660703064064L);
        index22a = (0 >>> 232 | 0 << -232) & ~0;
        index22b = (88080384 >>> 118 | 88080384 << ~118 + 1) & ~0;
        key22a = Long.reverse(-5552863414195259245L);
        key22b = Long.reverse(8935141660703064064L);
        index23a = 64 >>> 166 | 64 << -166;
        index23b = Integer.reverse(1744830464);
        key23 = Long.reverse(-3535250781133277037L);
        index24a = Integer.reverse(1073741824);
        index24b = (92 >>> 130 | 92 << -130) & ~0;
        key24a = Long.reverse(-5552863414195259245L);
        key24b = Long.reverse(8935141660703064064L);
        index25a = Integer.reverse(-1073741824);
        index25b = Integer.reverse(402653184);
        key25a = Long.reverse(-5552863414195259245L);
        key25b = Long.reverse(8935141660703064064L);
        index26a = 16 >>> 194 | 16 << -194;
        index26b = (838860800 >>> 89 | 838860800 << -89) & ~0;
        key26 = Long.reverse(-3535250781133277037L);
        index27a = (1073741825 >>> 190 | 1073741825 << -190) & ~0;
        index27b = Integer.reverse(1476395008);
        key27a = Long.reverse(-5552863414195259245L);
        key27b = Long.reverse(8935141660703064064L);
        index28a = Integer.reverse(1610612736);
        index28b = 1769472 >>> 16 | 1769472 << -16;
        key28a = Long.reverse(-5552863414195259245L);
        key28b = Long.reverse(8935141660703064064L);
        index29a = -536870912 >>> 157 | -536870912 << ~157 + 1;
        index29b = Integer.reverse(939524096);
        key29a = Long.reverse(-5552863414195259245L);
        key29b = Long.reverse(8935141660703064064L);
        index30a = Integer.reverse(0);
        index30b = Integer.reverse(-1207959552);
        key30a = Long.reverse(-5552863414195259245L);
        key30b = Long.reverse(8935141660703064064L);
        index31a = Integer.reverse(0);
        index31b = 491520 >>> 78 | 491520 << -78;
        key31a = Long.reverse(-5552863414195259245L);
        key31b = Long.reverse(8935141660703064064L);
        index32 = Integer.reverse(-134217728);
        key32a = Long.reverse(-5552863414195259245L);
        key32b = Long.reverse(8935141660703064064L);
        index33a = -1 >>> 75 | -1 << ~75 + 1;
        index33b = 16 >>> 223 | 16 << ~223 + 1;
        index33c = (-1 >>> 77 | -1 << ~77 + 1) & ~0;
        key33 = Long.reverse(-3535250781133277037L);
        index34a = Integer.reverse(0);
        index34b = Integer.reverse(-2080374784);
        key34 = Long.reverse(-3535250781133277037L);
        index35a = (524288 >>> 51 | 524288 << ~51 + 1) & ~0;
        index35b = 272 >>> 163 | 272 << ~163 + 1;
        index35c = Integer.reverse(-1);
        key35 = Long.reverse(-3535250781133277037L);
        index36a = (134217728 >>> 218 | 134217728 << ~218 + 1) & ~0;
        index36b = Integer.reverse(-1006632960);
        index36c = Integer.reverse(-1);
        key36 = Long.reverse(-3535250781133277037L);
        index37a = Integer.reverse(-1073741824);
        index37b = 288 >>> 3 | 288 << ~3 + 1;
        key37a = Long.reverse(-5552863414195259245L);
        key37b = Long.reverse(8935141660703064064L);
        index38a = (16 >>> 34 | 16 << ~34 + 1) & ~0;
        index38b = Integer.reverse(-1543503872);
        index38c = -1 >>> 90 | -1 << ~90 + 1;
        key38 = Long.reverse(-3535250781133277037L);
        index39a = Integer.reverse(-1610612736);
        index39b = (2432 >>> 70 | 2432 << -70) & ~0;
        key39a = Long.reverse(-5552863414195259245L);
        key39b = Long.reverse(8935141660703064064L);
        index40a = Integer.reverse(1610612736);
        // A rotation by 0 leaves the value as it is, since -0 is 0 and both shifts do nothing, so
        // this field gets 39.
        index40b = 39 >>> 0 | 39 << -0;
        key40a = Long.reverse(-5552863414195259245L);
        key40b = Long.reverse(8935141660703064064L);
        // Here ~0 + 1 is 0, so both shifts are by zero and the field gets 7.
        index41a = 7 >>> 0 | 7 << ~0 + 1;
        index41b = 20480 >>> 137 | 20480 << ~137 + 1;
        key41 = Long.reverse(-3535250781133277037L);
        index42 = (536870917 >>> 221 | 536870917 << -221) & ~0;
        key42a = Long.reverse(-5552863414195259245L);
        key42b = Long.reverse(8935141660703064064L);
        index43 = Integer.reverse(1409286144);
        key43 = Long.reverse(-3535250781133277037L);
        index44 = Integer.reverse(-738197504);
        key44a = Long.reverse(-5552863414195259245L);
        key44b = Long.reverse(8935141660703064064L);
        index45 = 704 >>> 164 | 704 << ~164 + 1;
        key45a = Long.reverse(-5552863414195259245L);
        key45b = Long.reverse(8935141660703064064L);
        index46a = 368640 >>> 205 | 368640 << ~205 + 1;
        // The distances 32 and -32 both reduce to 0 in int shifts, so -1 stays -1.
        index46b = -1 >>> 32 | -1 << -32;
        key46 = Long.reverse(-3535250781133277037L);
        index47 = Integer.reverse(1946157056);
        key47a = Long.reverse(-5552863414195259245L);
        key47b = Long.reverse(8935141660703064064L);
        index48a = Integer.reverse(0);
        index48b = (24641536 >>> 147 | 24641536 << -147) & ~0;
        index48c = Integer.reverse(-1);
        key48 = Long.reverse(-3535250781133277037L);
        index49a = Integer.reverse(0);
        index49b = -1 >>> 29 | -1 << -29;
        index49c = Integer.reverse(201326592);
        key49a = Long.reverse(-5552863414195259245L);
        key49b = Long.reverse(8935141660703064064L);
        index50a = (0 >>> 217 | 0 << ~217 + 1) & ~0;
        index50b = Integer.reverse(-1946157056);
        key50a = Long.reverse(-5552863414195259245L);
        key50b = Long.reverse(8935141660703064064L);
        index51a = Integer.reverse(Integer.MIN_VALUE);
        index51b = (51200 >>> 170 | 51200 << ~170 + 1) & ~0;
        key51a = Long.reverse(-5552863414195259245L);
        key51b = Long.reverse(8935141660703064064L);
        index52a = 268435456 >>> 155 | 268435456 << -155;
        index52b = (213909504 >>> 150 | 213909504 << ~150 + 1) & ~0;
        key52 = Long.reverse(-3535250781133277037L);
        index53a = Integer.reverse(-1073741824);
        index53b = 109051904 >>> 117 | 109051904 << ~117 + 1;
        key53a = Long.reverse(-5552863414195259245L);
        key53b = Long.reverse(8935141660703064064L);
        index54 = Integer.reverse(-1409286144);
        key54a = Long.reverse(-5552863414195259245L);
        key54b = Long.reverse(8935141660703064064L);
        index55 = Integer.reverse(1811939328);
        key55a = Long.reverse(-5552863414195259245L);
        key55b = Long.reverse(8935141660703064064L);
        index56 = (14080 >>> 8 | 14080 << ~8 + 1) & ~0;
        key56a = Long.reverse(-5552863414195259245L);
        key56b = Long.reverse(8935141660703064064L);
        index57 = (939524096 >>> 120 | 939524096 << ~120 + 1) & ~0;
        key57a = Long.reverse(-5552863414195259245L);
        key57b = Long.reverse(8935141660703064064L);
        index58 = (478150656 >>> 55 | 478150656 << -55) & ~0;
        key58a = Long.reverse(-5552863414195259245L);
        key58b = Long.reverse(8935141660703064064L);
        index59 = 116 >>> 225 | 116 << -225;
        key59a = Long.reverse(-5552863414195259245L);
        key59b = Long.reverse(8935141660703064064L);
        index60a = (-671088639 >>> 27 | -671088639 << ~27 + 1) & ~0;
        index60b = -1 >>> 57 | -1 << ~57 + 1;
        key60 = Long.reverse(-3535250781133277037L);
        index61 = (503316480 >>> 151 | 503316480 << -151) & ~0;
        key61a = Long.reverse(-5552863414195259245L);
        key61b = Long.reverse(8935141660703064064L);
        index62a = Integer.reverse(-1140850688);
        index62b = -1 >>> 26 | -1 << -26;
        key62 = Long.reverse(-3535250781133277037L);
        index63 = Integer.reverse(2080374784);
        key63a = Long.reverse(-5552863414195259245L);
        key63b = Long.reverse(8935141660703064064L);
        index64a = Integer.reverse(0);
        index64b = 132120576 >>> 85 | 132120576 << ~85 + 1;
        key64 = Long.reverse(-3535250781133277037L);
        index65a = Integer.reverse(0);
        index65b = 0 >>> 255 | 0 << -255;
        index65c = Integer.reverse(33554432);
        key65a = Long.reverse(-5552863414195259245L);
        key65b = Long.reverse(8935141660703064064L);
        index66 = Integer.reverse(-2113929216);
        key66a = Long.reverse(-5552863414195259245L);
        key66b = Long.reverse(8935141660703064064L);
        index67a = 0 >>> 34 | 0 << ~34 + 1;
        index67b = Integer.reverse(1107296256);
        index67c = Integer.reverse(-1);
        key67 = Long.reverse(-3535250781133277037L);
        index68 = Integer.reverse(-1040187392);
        key68a = Long.reverse(-5552863414195259245L);
        key68b = Long.reverse(8935141660703064064L);
        index69a = Integer.reverse(570425344);
        index69b = -1 >>> 106 | -1 << ~106 + 1;
        key69 = Long.reverse(-3535250781133277037L);
        index70 = Integer.reverse(-1577058304);
        key70a = Long.reverse(-5552863414195259245L);
        key70b = Long.reverse(8935141660703064064L);
        index71a = Integer.reverse(1644167168);
        index71b = Integer.reverse(-1);
        key71 = Long.reverse(-3535250781133277037L);
        index72a = Integer.reverse(-503316480);
        index72b = Integer.reverse(-1);
        key72 = Long.reverse(-3535250781133277037L);
        index73 = Integer.reverse(301989888);
        key73a = Long.reverse(-5552863414195259245L);
        key73b = Long.reverse(8935141660703064064L);
        index74 = Integer.reverse(-1845493760);
        key74 = Long.reverse(-3535250781133277037L);
        // Both table sizes must be assigned before the arrays are allocated a few lines below,
        // otherwise the arrays would get length 0 from the default field value.
        decryptedStringsSize = (311296 >>> 108 | 311296 << -108) & ~0;
        encryptedStringsSize = (1245184 >>> 110 | 1245184 << -110) & ~0;
        // Only this index, its mask and the key below feed the lookup that builds DEFAULT.
        defaultTextIndex = Integer.reverse(1375731712);
        defaultTextIndexMask = Integer.reverse(-1);
        defaultTextKey = Long.reverse(-3535250781133277037L);
        // These three values drive the reflective lookup on the last line of the static block: a
        // name index, its key, and a parameter count of zero.
        itemMetaMethodNameIndex = (307200 >>> 76 | 307200 << -76) & ~0;
        itemMetaMethodNameKey = Long.reverse(-3535250781133277037L);
        // Shifting zero gives zero, so findDeclaredMethod receives an empty Class array as the
        // parameter types.
        itemMetaMethodParameterCount = (0 >>> 108 | 0 << -108) & ~0;
        // string tables are filled before the first lookup below
        decryptedStrings = new String[decryptedStringsSize];
        // A new String array starts with every slot null. The lookups below read these tables only
        // after initStrings has filled them.
        encryptedStrings = new String[encryptedStringsSize];
        // This must follow both allocations and come before the two lookup calls below, because
        // those calls read the tables it fills.
        decryptStrings();
        // decryptPrimary gets the masked index and defaultTextKey, and its String result becomes
        // the text of the shared DEFAULT wrapper. If this call throws, class initialization fails.
        DEFAULT = new StringComponentWrapper(decryptPrimary(defaultTextIndex & defaultTextIndexMask, defaultTextKey));
        // decryptSecondary supplies the method name that ReflectionHelper looks up on ItemMeta,
        // with the empty parameter array built from itemMetaMethodParameterCount. Any exception
        // thrown here during static initialization surfaces as ExceptionInInitializerError, and
        // later uses of the class then fail with NoClassDefFoundError.
        itemMetaMethod = ReflectionHelper.findDeclaredMethod(ItemMeta.class, decryptSecondary(itemMetaMethodNameIndex, itemMetaMethodNameKey), new Class[itemMetaMethodParameterCount]);
    }
    private static int nullBuilderIndex;
    private static int childTypeIndex;
    private static int nullCommandMask;
    private static int editedHoverFlag;
    private static int hoverTextFlag;
    private static long builderTypeKey;
    private static int unsupportedActionIndex;
    private static long seventhActionNameKey;
    private static long spareSeed;
    private static long secondActionNameKeyMask;
    private static long closingKey;
    private static int plainTextFlag;
    private static int zero = 0 >>> 178 | 0 << -178;
    private static int fifthActionId;
    private static long showTextActionKey;
    private static long componentLabelKeyMask;
    private static int nullEntityMask;
    private static int unsupportedArgCount;
    private static int sixthActionId;
    private static int noActionId;
    private static int parentLabelMask;
    private static int secondActionId;
    private static int nullUuidIndex;
    private static int nullFileIndex;
    private static int nullEntityTypeIndex;
    private static int childListLabelMask;
    private static int eighthActionId;
    private static long nullBuilderKeyMask;
    private static long spareKey;
    private static long unsupportedActionKeyMask;
    private static int sixthActionNameIndex;
    private static long textLabelKey;
    private static long nullHoverTextKey;
    private static long fifthActionNameKey;
    private static int wrongTypeIndex;
    private static long nullFileKey;
    private static long nullUuidKeyMask;
    private static long componentLabelKey;
    private static int parentLabelIndex;
    private static long wrongTypeKey;
    private static int textLabelIndex;
    private static int thirdActionNameIndex;
    private static long secondActionNameKey;
    private static long nullEntityTypeKey;
    private static int secondActionNameIndex;
    private static int seventhActionId;
    private static long nullUrlKey;
    private static int firstIndex;
    private static int eighthActionNameIndex;
    private static int seventhActionNameIndex;
    private static long textLabelKeyMask;
    private static long eighthActionNameKey;
    private static long fourthActionNameKey;
    private static int nullCommandIndex;
    private static long nullEntityKey;
    private static long nullFileKeyMask;
    private static long nullBuilderKey;
    private static long childListLabelKey;
    private static int unknownArgCount;
    private static int wrongTypeMask;
    private static long nullUuidKey;
    private static int nullPlainTextIndex;
    private static long spareMask;
    private static long thirdActionNameKeyMask;
    private static long eighthActionNameKeyMask;
    private static int nullEntityIndex;
    private static long sixthActionNameKey;
    private static int thirdActionId;
    private static int spareIndex;
    private static int childListLabelIndex;
    private static int unknownActionIndex;
    private static long seventhActionNameKeyMask;
    private static int showTextActionIndex;
    private static long parentLabelKey;
    private static long childTypeKey;
    private static int fourthActionNameIndex;
    private static long firstActionNameKey;
    private static int closingIndex;
    private static long thirdActionNameKey;
    private static int firstActionNameIndex;
    private static long unsupportedActionKey;
    private static long unknownActionKeyMask;
    private static int nullHoverTextIndex;
    private static long unknownActionKey;
    private static int fourthActionId;
    private static int firstActionId;
    private static int nullUrlIndex;
    private static long fifthActionNameKeyMask;
    private static long fourthActionNameKeyMask;
    private static long nullCommandKey;
    private static long nullPlainTextKey;
    private static int nullEntityTypeMask;
    private static int builderTypeIndex;
    private static int closingMask;
    private static int componentLabelIndex;
    private static int fifthActionNameIndex;

    public static void sendComponents(Player player, Object[] components, boolean newLine) {
        Component component = newLine ? Component.newline() : Component.empty();
        int length = components.length;
        for (int index = firstIndex; index < length; index++) {
            Object obj = components[index];
            if (!(obj instanceof Component)) {
                throw new IllegalArgumentException(decryptSite58(wrongTypeIndex & wrongTypeMask, wrongTypeKey) + obj.getClass().getCanonicalName());
            }
            component = component.append((Component) obj);
        }
        if (newLine) {
            component = component.append(Component.newline());
        }
        player.sendMessage(component);
    }

    @Override
    public ChatComponent append(String text) {
        return appendText(text);
    }

    public AdventureComponentWrapper plainText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptSlot23(nullPlainTextIndex, nullPlainTextKey));
        }
        text = ChatText.format(text);
        Component component = LegacyTextUtil.deserialize2(text, plainTextFlag != 0);
        if (this.component != null) {
            component = component
                    .hoverEvent(this.component.hoverEvent())
                    .clickEvent(this.component.clickEvent());
        }
        setComponent(component);
        this.text = text;
        return this;
    }

    public AdventureComponentWrapper showText2(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptSite66(nullHoverTextIndex, nullHoverTextKey));
        }
        return setHoverEvent(HoverEvent.showText(LegacyTextUtil.deserialize2(text, hoverTextFlag != 0)));
    }

    public AdventureComponentWrapper runCommand2(String command) {
        if (command == null) {
            throw new IllegalArgumentException(decryptSite61(nullCommandIndex & nullCommandMask, nullCommandKey));
        }
        return setClickEvent(ClickEvent.runCommand(CommandSanitizer.sanitize(command)));
    }

    public AdventureComponentWrapper openUrl2(String url) {
        if (url == null) {
            throw new IllegalArgumentException(decryptSite57(nullUrlIndex, nullUrlKey));
        }
        return setClickEvent(ClickEvent.openUrl(CommandSanitizer.sanitize(url)));
    }

    public AdventureComponentWrapper openFile(String filepath) {
        if (filepath == null) {
            throw new IllegalArgumentException(decryptSlot24(nullFileIndex, nullFileKey ^ nullFileKeyMask));
        }
        return setClickEvent(ClickEvent.openFile(CommandSanitizer.sanitize(filepath)));
    }

    public AdventureComponentWrapper showEntity(Entity entity) {
        if (entity == null) {
            throw new IllegalArgumentException(decryptSite59(nullEntityIndex & nullEntityMask, nullEntityKey));
        }
        return setHoverEvent((HoverEventSource<?>) entity);
    }

    public AdventureComponentWrapper editHoverText(Function<String, String> function) {
        HoverEvent<?> hoverEvent = component.hoverEvent();
        if (hoverEvent != null && hoverEvent.action().toString().equals(decryptSite67(showTextActionIndex, showTextActionKey))) {
            String text = function.apply(LegacyTextUtil.serialize((Component) hoverEvent.value()));
            component = component.hoverEvent(HoverEvent.showText(LegacyTextUtil.deserialize2(text, editedHoverFlag != 0)));
        }
        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            String result = null;
            if (ComponentFactory.isLegacyChatEnabled()) {
                ClickEvent.Payload payload = clickEvent.payload();
                if (payload instanceof ClickEvent.Payload.Text) {
                    result = ((ClickEvent.Payload.Text) payload).value();
                } else if (payload instanceof ClickEvent.Payload.Int) {
                    result = Integer.toString(((ClickEvent.Payload.Int) payload).integer());
                }
            } else {
                result = clickEvent.value();
            }
            if (result != null) {
                ClickEvent.Action action = clickEvent.action();
                result = function.apply(result);
                String actionName = action.toString().toUpperCase(Locale.ROOT);
                // maps the action name to the index handled by the second switch
                int actionId = noActionId;
                switch (actionName.hashCode()) {
                    case -360794793:
                        if (actionName.equals(decryptSite68(firstActionNameIndex, firstActionNameKey))) {
                            actionId = firstActionId;
                        }
                        break;
                    case 67102289:
                        if (actionName.equals(decryptSite69(secondActionNameIndex, secondActionNameKey ^ secondActionNameKeyMask))) {
                            actionId = secondActionId;
                        }
                        break;
                    case 279273946:
                        if (actionName.equals(decryptSite70(thirdActionNameIndex, thirdActionNameKey ^ thirdActionNameKeyMask))) {
                            actionId = thirdActionId;
                        }
                        break;
                    case 527915454:
                        if (actionName.equals(decryptSite71(fourthActionNameIndex, fourthActionNameKey ^ fourthActionNameKeyMask))) {
                            actionId = fourthActionId;
                        }
                        break;
                    case 588199114:
                        if (actionName.equals(decryptSite72(fifthActionNameIndex, fifthActionNameKey ^ fifthActionNameKeyMask))) {
                            actionId = fifthActionId;
                        }
                        break;
                    case 1016503612:
                        if (actionName.equals(decryptSite73(sixthActionNameIndex, sixthActionNameKey))) {
                            actionId = sixthActionId;
                        }
                        break;
                    case 1431071056:
                        if (actionName.equals(decryptSite74(seventhActionNameIndex, seventhActionNameKey ^ seventhActionNameKeyMask))) {
                            actionId = seventhActionId;
                        }
                        break;
                    case 1999208305:
                        if (actionName.equals(decryptSite75(eighthActionNameIndex, eighthActionNameKey ^ eighthActionNameKeyMask))) {
                            actionId = eighthActionId;
                        }
                        break;
                    default:
                        break;
                }
                switch (actionId) {
                    case 0:
                        component = component.clickEvent(ClickEvent.openUrl(result));
                        break;
                    case 1:
                        component = component.clickEvent(ClickEvent.openFile(result));
                        break;
                    case 2:
                        component = component.clickEvent(ClickEvent.runCommand(result));
                        break;
                    case 3:
                        component = component.clickEvent(ClickEvent.suggestCommand(result));
                        break;
                    case 4:
                        component = component.clickEvent(ClickEvent.changePage(Integer.parseInt(result)));
                        break;
                    case 5:
                        component = component.clickEvent(ClickEvent.copyToClipboard(result));
                        break;
                    case 6:
                    case 7:
                        CacheLogger.logUnsupported(decryptSlot21(unsupportedActionIndex, unsupportedActionKey ^ unsupportedActionKeyMask) + action, new Object[unsupportedArgCount]);
                        break;
                    default:
                        CacheLogger.logUnknown(decryptSlot22(unknownActionIndex, unknownActionKey ^ unknownActionKeyMask) + action, new Object[unknownArgCount]);
                        break;
                }
            }
        }

        return this;
    }

    public AdventureComponentWrapper appendChildren(List<ChatComponent> list) {
        if (list.isEmpty()) {
            return this;
        }

        for (ChatComponent chatComponent : list) {
            if (!(chatComponent instanceof AdventureComponentWrapper)) {
                throw new IllegalArgumentException(decryptSite60(childTypeIndex, childTypeKey) + chatComponent.getClass().getCanonicalName());
            }
        }
        setComponent(component.children(list.stream().map(child -> (Component) child.component()).collect(Collectors.toList())));
        text = LegacyTextUtil.serialize(component);
        return this;
    }

    /**
     * Applies the entity to the ChatComponent.
     *
     * @param obj the entity to apply.
     * @return the current ChatComponent.
     */
    @Override
    public ChatComponent editShowEntity(Entity obj) {
        return showEntity(obj);
    }

    /**
     * Applies the item to the ChatComponent.
     *
     * @param item the item.
     * @return the current ChatComponent.
     */
    @Override
    public ChatComponent editShowItem(ItemStack item) {
        return fromItemStack(item);
    }

    /**
     * Applies the url to the ChatComponent.
     *
     * @param url the url.
     * @return the current ChatComponent.
     */
    @Override
    public ChatComponent editOpenUrl(String url) {
        return openUrl2(url);
    }

    /**
     * Appends another builder.
     *
     * @param chatComponent the builder.
     * @return the current ChatComponent.
     */
    public AdventureComponentWrapper appendBuilder(ChatComponent chatComponent) {
        if (chatComponent == null) {
            throw new IllegalArgumentException(decryptSite62(nullBuilderIndex, nullBuilderKey ^ nullBuilderKeyMask));
        }
        if (!(chatComponent instanceof AdventureComponentWrapper)) {
            throw new IllegalArgumentException(decryptSite63(builderTypeIndex, builderTypeKey) + chatComponent.getClass().getCanonicalName());
        }
        setComponent(component.append(((AdventureComponentWrapper) chatComponent).component));
        return this;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    @Generated
    public String toString() {
        return decryptSlot25(componentLabelIndex, componentLabelKey ^ componentLabelKeyMask) + component
                + decryptSlot26(childListLabelIndex & childListLabelMask, childListLabelKey) + childList
                + decryptSlot27(textLabelIndex, textLabelKey ^ textLabelKeyMask) + text
                + decryptSlot28(parentLabelIndex & parentLabelMask, parentLabelKey) + (parent != null ? parent.text : null)
                + decryptSlot29(closingIndex & closingMask, closingKey);
    }

    @Override
    public AdventureComponentWrapper clone() {
        return copy();
    }

    private AdventureComponentWrapper(Component component, AdventureComponentWrapper parent) {
        setComponent(component);
        this.text = LegacyTextUtil.serialize(component);
        this.parent = parent;
    }

    public AdventureComponentWrapper showEntityById(String type, UUID uniqueId, @Nullable String name) {
        if (uniqueId == null) {
            throw new IllegalArgumentException(decryptSite64(nullUuidIndex, nullUuidKey ^ nullUuidKeyMask));
        }
        if (type == null) {
            throw new IllegalArgumentException(decryptSite65(nullEntityTypeIndex & nullEntityTypeMask, nullEntityTypeKey));
        }
        return setHoverEvent(HoverEvent.showEntity(HoverEvent.ShowEntity.showEntity(Key.key(type), uniqueId, name != null ? LegacyTextUtil.deserialize3(name) : null)));
    }

    // Looked up by name from the call site bootstrap; decrypts and caches the string at the given index.
    private static String decryptPrimary(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static String decryptSecondary(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long seed = key ^ 0x3eL ^ 0x3f746a4712dd0fd3L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (49 + 19), (byte) (2 + 67), (byte) (6 + 77),
                        47, (byte) (26 + 41), (byte) (33 + 33), (byte) (64 + 3), (byte) (44 + 3), 80, (byte) (20 + 55),
                        (byte) (7 + 60), (byte) (12 + 71), (byte) (10 + 43), (byte) (9 + 71), (byte) (91 + 6),
                        (byte) (42 + 58), (byte) (68 + 32), (byte) (104 + 1), (byte) (38 + 72), (byte) (47 + 56)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (31 + 37), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderE.decode("\u056d\u057a\u0579\u053c\u057c\u0578\u0573\u057c\u0587\u0576\u0543\u0578\u057e\u0578\u058c\u0548\u08e1\u08d4\u08de\u08d3\u08b1\u08d7\u08e9\u08e7\u08e3\u08e2",
                        (byte) 78, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(AdventureComponentWrapper.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MessageFormatter.decode("\u04d0\u04f2\u04f4\u04d4\u04f8\u0517\u050f\u0525\u0511\u04e0\u051e\u0514\u0522\u051c\u04e5\u050a\u052c\u052b\u0523\u0529\u0523\u04f8",
                    (byte) 81, 68), AdventureComponentWrapper.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(DescriptorCodec.decode("\u0184\u0191\u0190\u0153\u0193\u018f\u018a\u0193\u019e\u018d\u015a\u018f\u0195\u018f\u01a3\u015f\u04f8\u04eb\u04f5\u04ea\u04c8\u04ee\u0500\u04fe\u04fa\u04f9\u0175",
                    (byte) 81, 66) + name
                    + ByteStringDecoder.decode("\u015b", (byte) 81, 66)
                    + type.toString(), e);
        }
    }
    private static int mode;
    private static long hashSeed;
    private static long keySeed;
    private static long mixSeed;
    private static String[] strings;
    private static long xorSeed;

    private static void decryptStrings() {
        try {
            keySeed = -3954436017999442099L;
            long l = keySeed ^ 0x3F746A4712DD0FD3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            // Split the derived long into the 8 bytes of the DES key, most significant first
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(l << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int n = 1;
            for (int i = 0; i < n; ++i) {
                switch (i) {
                    case 0: {
                        strings[0] = StringDecoderA.decodeFifth("", (byte)35, 69);
                        strings[1] = StringDecoderA2.decodeFirst("", (byte)35, 65);
                        strings[2] = StringDecoderO.decodeThird("", (byte)35, 67);
                        strings[3] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[4] = ByteStringDecoder.decodeThird("", (byte)35, 67);
                        strings[5] = StringDecoderO.decodeSecond("", (byte)35, 66);
                        strings[6] = StringDecoder13.decodeSecond("", (byte)35, 66);
                        strings[7] = StringDecoderM.decodeFirst("", (byte)35, 65);
                        strings[8] = StringDecoder2.decodeFourth("", (byte)35, 68);
                        strings[9] = StringDecoder15.decodeFifth("", (byte)35, 69);
                        strings[10] = StringDecoderThree.decodeFifth("", (byte)35, 69);
                        strings[11] = MessageFormatter.decodeFourth("", (byte)35, 68);
                        strings[12] = StringDecoderD.decodeFourth("", (byte)35, 68);
                        strings[13] = StringDecoder5.decodeSecond("", (byte)35, 66);
                        strings[14] = StringDecoder9.decodeFifth("", (byte)35, 69);
                        strings[15] = DescriptorDecoder.decodeFifth("", (byte)35, 69);
                        strings[16] = StringDecoderA2.decodeSecond("", (byte)35, 66);
                        strings[17] = MessageFormatter.decodeSecond("", (byte)35, 66);
                        strings[18] = DescriptorCodec.decodeSecond("", (byte)35, 66);
                        strings[19] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[20] = StringDecoderM.decodeSecond("", (byte)35, 66);
                        strings[21] = ByteStringDecoder.decodeFourth("", (byte)35, 68);
                        strings[22] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[23] = ErrorCodec.decodeFifth("", (byte)35, 69);
                        strings[24] = PhraseCodec.decodeFourth("", (byte)35, 68);
                        strings[25] = StringDecoderA.decodeSecond("", (byte)35, 66);
                        strings[26] = StringDecoderM.decodeFifth("", (byte)35, 69);
                        strings[27] = MessageStringDecrypter.decodeSecond("", (byte)35, 66);
                        strings[28] = StringDecoderD.decodeThird("", (byte)35, 67);
                        strings[29] = StringDecoderA.decodeFifth("", (byte)35, 69);
                        strings[30] = ByteStringDecoder.decodeFourth("", (byte)35, 68);
                        strings[31] = MessageStringDecrypter.decodeFirst("", (byte)35, 65);
                        strings[32] = PhraseCodec.decodeFirst("", (byte)35, 65);
                        strings[33] = MessageFormatter.decodeSecond("", (byte)35, 66);
                        strings[34] = MessageStringDecrypter.decodeThird("", (byte)35, 67);
                        strings[35] = DescriptorCodec.decodeFifth("", (byte)35, 69);
                        strings[36] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[37] = StringDecoder18.decodeThird("", (byte)35, 67);
                        strings[38] = StringDecoderB.decodeSecond("", (byte)35, 66);
                        strings[39] = StringDecoderM.decodeThird("", (byte)35, 67);
                        strings[40] = StringDecoder10.decodeSixth("", (byte)35, 70);
                        strings[41] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[42] = DescriptorDecoder.decodeSecond("", (byte)35, 66);
                        strings[43] = StringDecoderA2.decodeSixth("", (byte)35, 70);
                        strings[44] = StringDecoderB.decodeSixth("", (byte)35, 70);
                        strings[45] = StringDecoder1.decodeFifth("", (byte)35, 69);
                        strings[46] = StringDecoder9.decodeFourth("", (byte)35, 68);
                        strings[47] = StringDecoderThree.decodeFourth("", (byte)35, 68);
                        strings[48] = StringDecoder5.decodeSecond("", (byte)35, 66);
                        strings[49] = StringDecoder5.decodeThird("", (byte)35, 67);
                        strings[50] = ErrorCodec.decodeFirst("", (byte)35, 65);
                        strings[51] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[52] = StringDecoderA2.decodeFirst("", (byte)35, 65);
                        strings[53] = StringDecoder16.decodeFirst("", (byte)35, 65);
                        strings[54] = DescriptorDecoder.decodeSixth("", (byte)35, 70);
                        strings[55] = StringDecoder18.decodeFirst("", (byte)35, 65);
                        strings[56] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[57] = ErrorCodec.decodeThird("", (byte)35, 67);
                        strings[58] = StringDecoder9.decodeFifth("", (byte)35, 69);
                        strings[59] = ErrorCodec.decodeFourth("", (byte)35, 68);
                        strings[60] = ByteStringDecoder.decodeSecond("", (byte)35, 66);
                        strings[61] = StringDecoderA2.decodeSixth("", (byte)35, 70);
                        strings[62] = StringDecoder2.decodeFirst("", (byte)35, 65);
                        strings[63] = StringDecoder16.decodeSixth("", (byte)35, 70);
                        strings[64] = StringDecoderC.decodeFourth("", (byte)35, 68);
                        strings[65] = MessageFormatter.decodeFifth("", (byte)35, 69);
                        strings[66] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[67] = MessageCodec.decodeSixth("", (byte)35, 70);
                        strings[68] = StringDecoder18.decodeFifth("", (byte)35, 69);
                        strings[69] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[70] = StringDecoder18.decodeSecond("", (byte)35, 66);
                        strings[71] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        strings[72] = StringDecoder10.decodeThird("", (byte)35, 67);
                        strings[73] = StringDecoderE.decodeSixth("", (byte)35, 70);
                        strings[74] = MessageStringDecrypter.decodeSixth("", (byte)35, 70);
                        strings[75] = DescriptorDecoder.decodeFourth("", (byte)35, 68);
                        break;
                    }
                    case 4: {
                        strings[0] = StringDecoderA.decodeThird("", (byte)35, 67);
                        break;
                    }
                    case 2: {
                        strings[0] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        break;
                    }
                    case 1: {
                        strings[0] = StringDecoder15.decodeFirst("", (byte)35, 65);
                        strings[1] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[2] = PhraseCodec.decodeFirst("", (byte)35, 65);
                        strings[3] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        strings[4] = StringDecoderThree.decodeSecond("", (byte)35, 66);
                        strings[5] = StringDecoder1.decodeFifth("", (byte)35, 69);
                        strings[6] = StringDecoder1.decodeFifth("", (byte)35, 69);
                        strings[7] = StringDecoderB.decodeFirst("", (byte)35, 65);
                        strings[8] = StringDecoderO.decodeFirst("", (byte)35, 65);
                        strings[9] = StringDecoder10.decodeFourth("", (byte)35, 68);
                        strings[10] = StringDecoder15.decodeThird("", (byte)35, 67);
                        strings[11] = StringDecoderF.decodeFourth("", (byte)35, 68);
                        strings[12] = StringDecoderE.decodeSecond("", (byte)35, 66);
                        strings[13] = PhraseCodec.decodeSecond("", (byte)35, 66);
                        strings[14] = StringDecoderD.decodeSixth("", (byte)35, 70);
                        strings[15] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        strings[16] = StringDecoder4.decodeSecond("", (byte)35, 66);
                        strings[17] = ByteStringDecoder.decodeThird("", (byte)35, 67);
                        strings[18] = StringDecoderO.decodeSixth("", (byte)35, 70);
                        strings[19] = DescriptorDecoder.decodeSixth("", (byte)35, 70);
                        strings[20] = StringDecoderM.decodeSecond("", (byte)35, 66);
                        strings[21] = StringDecoderD.decodeSixth("", (byte)35, 70);
                        strings[22] = StringDecoder18.decodeThird("", (byte)35, 67);
                        strings[23] = MessageStringDecrypter.decodeSecond("", (byte)35, 66);
                        strings[24] = StringDecoder16.decodeFourth("", (byte)35, 68);
                        strings[25] = StringDecoder18.decodeFourth("", (byte)35, 68);
                        strings[26] = StringDecoder16.decodeFirst("", (byte)35, 65);
                        strings[27] = StringDecoder13.decodeFourth("", (byte)35, 68);
                        strings[28] = StringDecoder9.decodeFirst("", (byte)35, 65);
                        strings[29] = StringDecoderF.decodeSecond("", (byte)35, 66);
                        strings[30] = StringDecoder16.decodeSecond("", (byte)35, 66);
                        strings[31] = StringDecoderM.decodeFirst("", (byte)35, 65);
                        strings[32] = StringDecoderB.decodeThird("", (byte)35, 67);
                        strings[33] = DescriptorCodec.decodeSecond("", (byte)35, 66);
                        strings[34] = StringDecoderC.decodeFirst("", (byte)35, 65);
                        strings[35] = StringDecoder12.decodeSecond("", (byte)35, 66);
                        strings[36] = MessageFormatter.decodeSecond("", (byte)35, 66);
                        strings[37] = DescriptorDecoder.decodeSecond("", (byte)35, 66);
                        strings[38] = StringDecoderC.decodeSecond("", (byte)35, 66);
                        strings[39] = StringDecoderF.decodeSixth("", (byte)35, 70);
                        strings[40] = StringDecoderE.decodeThird("", (byte)35, 67);
                        strings[41] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[42] = StringDecoderB.decodeFirst("", (byte)35, 65);
                        strings[43] = StringDecoder16.decodeFifth("", (byte)35, 69);
                        strings[44] = MessageFormatter.decodeThird("", (byte)35, 67);
                        strings[45] = StringDecoder9.decodeFirst("", (byte)35, 65);
                        strings[46] = DescriptorDecoder.decodeSecond("", (byte)35, 66);
                        strings[47] = StringDecoderF.decodeSecond("", (byte)35, 66);
                        strings[48] = MessageFormatter.decodeSixth("", (byte)35, 70);
                        strings[49] = StringDecoderE.decodeSecond("", (byte)35, 66);
                        strings[50] = StringDecoder9.decodeFifth("", (byte)35, 69);
                        strings[51] = StringDecoder9.decodeThird("", (byte)35, 67);
                        strings[52] = StringDecoder1.decodeFourth("", (byte)35, 68);
                        strings[53] = StringDecoderF.decodeSecond("", (byte)35, 66);
                        strings[54] = StringDecoderC.decodeFirst("", (byte)35, 65);
                        strings[55] = StringDecoder2.decodeSecond("", (byte)35, 66);
                        strings[56] = StringDecoder13.decodeThird("", (byte)35, 67);
                        strings[57] = StringDecoder13.decodeSixth("", (byte)35, 70);
                        strings[58] = DescriptorCodec.decodeFourth("", (byte)35, 68);
                        strings[59] = StringDecoder9.decodeSecond("", (byte)35, 66);
                        strings[60] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[61] = StringDecoderB.decodeFourth("", (byte)35, 68);
                        strings[62] = MessageStringDecrypter.decodeFourth("", (byte)35, 68);
                        strings[63] = StringDecoder9.decodeThird("", (byte)35, 67);
                        strings[64] = DescriptorCodec.decodeFifth("", (byte)35, 69);
                        strings[65] = StringDecoderA2.decodeThird("", (byte)35, 67);
                        strings[66] = MessageCodec.decodeFirst("", (byte)35, 65);
                        strings[67] = LabelCodec.decodeThird("", (byte)35, 67);
                        strings[68] = StringDecoder12.decodeThird("", (byte)35, 67);
                        strings[69] = DescriptorCodec.decodeSecond("", (byte)35, 66);
                        strings[70] = StringDecoder10.decodeFourth("", (byte)35, 68);
                        strings[71] = MessageFormatter.decodeFifth("", (byte)35, 69);
                        strings[72] = StringDecoderC.decodeSixth("", (byte)35, 70);
                        strings[73] = StringDecoder12.decodeFourth("", (byte)35, 68);
                        strings[74] = StringDecoderThree.decodeThird("", (byte)35, 67);
                        strings[75] = MessageFormatter.decodeThird("", (byte)35, 67);
                    }
                }
            }
        }
        catch (Throwable throwable) {
            throw AdventureComponentWrapper.rethrow(throwable);
        }
    }

    // Each helper links its call site on first use and keeps the site, or the linkage error, in its slot.
    private static String decryptSlot21(int seed, long keyState) {
        // The helper numbered 21 reads index 22. Each helper's index is its own number plus one,
        // so decryptSlot21 uses 22 and decryptSlot54 uses 55. Changing one number without the
        // other points the helper at a different slot.
        CallSiteCache cell = CallSiteCache.cells.get(22);
        // Linking happens only on this branch, when nothing has been recorded for index 22. Once
        // the lookup returns a cell, even one built from a failed link, the whole block is
        // skipped.
        if (cell == null) {
            try {
                // The site is built before keep runs, so a LinkageError thrown while building it
                // means keep never sees a site on this path and control moves to the catch below.
                cell = CallSiteCache.keep(22, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9b",
                        siteType()), null);
            } catch (LinkageError err) {
                // A failed link produces a cell with a null site and the error, and the method
                // carries on to the invocation block. Its catch covers every Throwable, so
                // whatever the failed cell leads to on use is still routed through pass.
                cell = CallSiteCache.keep(22, null, err);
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
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot22 reads index 23 and repeats the shape above line for line. It passes the same
     * name argument as decryptSlot41, but the two use indexes 23 and 42, so each links and keeps
     * its own site.
     */
    private static String decryptSlot22(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(23);
        if (cell == null) {
            try {
                // MethodHandles.lookup() is evaluated inside this class, so the bootstrap receives
                // a lookup with this class's access rights. Moving the body into another class
                // would hand the bootstrap a different lookup.
                cell = CallSiteCache.keep(23, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9e",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(23, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot23 works on index 24. The same name argument also appears in decryptSlot24, 25,
     * 30 and 31, so within this run the index, not the name, is what separates one kept site from
     * another.
     */
    private static String decryptSlot23(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(24);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(24, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(24, null, err);
            }
        }
        try {
            // The target is read from the site on every call rather than held in a local field. If
            // the site lets its target change, the next call uses whatever target is current.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot24 uses index 25. Together with its neighbours it shows that consecutive helpers
     * take consecutive indexes, 22 through 55, with no gaps or repeats in this run.
     */
    private static String decryptSlot24(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(25);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(25, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        siteType()), null);
            } catch (LinkageError err) {
                // Only LinkageError is caught while linking. Any other exception from
                // bootstrapHandle, callSiteType or site leaves the method before keep runs, so
                // nothing is recorded for index 25 on that path.
                cell = CallSiteCache.keep(25, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot25, on index 26, is the third helper with the shared name argument. Callers
     * choose among these helpers by which one they call, not by any argument.
     */
    private static String decryptSlot25(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(26);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(26, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(26, null, err);
            }
        }
        try {
            // A linking failure and an exception thrown by the target at run time reach the same
            // catch. The exception's type alone can tell a caller which of the two happened only
            // if pass preserves that difference.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot26 reads index 27 and shares its name argument with decryptSlot34 at index 35.
     */
    private static String decryptSlot26(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(27);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(27, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e83",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(27, null, err);
            }
        }
        try {
            // No null or range check is made before the call, so any rule on the int and long
            // values is left to the linked target.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot27 reads index 28. Its name argument recurs in decryptSlot33 at index 34.
     */
    private static String decryptSlot27(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(28);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(28, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e86",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(28, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot28 uses index 29. The same name argument appears in decryptSlot32 at index 33.
     */
    private static String decryptSlot28(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(29);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(29, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e89",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(29, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot29 uses index 30. decryptSlot38 passes the same name at index 39.
     */
    private static String decryptSlot29(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(30);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(30, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e8c",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(30, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot30 takes index 31 and is the fourth helper with the widely shared name argument.
     * The fifth, decryptSlot31, follows at index 32.
     */
    private static String decryptSlot30(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(31);
        if (cell == null) {
            try {
                // siteType() is called again inside each helper rather than computed once, so
                // every site built here uses whatever type it returns at the moment of linking.
                cell = CallSiteCache.keep(31, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(31, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot31 reads index 32 and ends the group that shares one name argument. Its slot is
     * separate from those of decryptSlot23, 24, 25 and 30.
     */
    private static String decryptSlot31(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(32);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(32, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e80",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(32, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot32 reads index 33. Its name matches decryptSlot28's, but the two keep separate
     * cells.
     */
    private static String decryptSlot32(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(33);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(33, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e89",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(33, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot33 reads index 34 and pairs in name with decryptSlot27.
     */
    private static String decryptSlot33(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(34);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(34, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e86",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(34, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot34 reads index 35 and pairs in name with decryptSlot26.
     */
    private static String decryptSlot34(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(35);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(35, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e83",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(35, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot35 reads index 36. From here on, most name arguments are new to the run; only
     * decryptSlot38, 40 and 41 reuse earlier ones.
     */
    private static String decryptSlot35(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(36);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(36, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e8f",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(36, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot36 reads index 37. Only calls that find nothing at index 37 do the linking work;
     * once a cell is found, a call costs just the lookup and the invocation.
     */
    private static String decryptSlot36(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(37);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(37, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e95",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(37, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot37 reads index 38, and its name argument appears in no other helper here.
     */
    private static String decryptSlot37(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(38);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(38, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e92",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(38, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot38 reads index 39 and shares its name with decryptSlot29, which uses 30.
     */
    private static String decryptSlot38(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(39);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(39, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e8c",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(39, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot39 reads index 40, with a name argument used by no other helper.
     */
    private static String decryptSlot39(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(40);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(40, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e98",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(40, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot40 reads index 41 and passes the same name as decryptSlot21, which uses 22.
     */
    private static String decryptSlot40(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(41);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(41, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9b",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(41, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot41 reads index 42 and repeats decryptSlot22's name, which uses 23.
     */
    private static String decryptSlot41(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(42);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(42, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3e9e",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(42, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot42 reads index 43. From here to decryptSlot54, each helper passes a name not used
     * by any other helper in this run.
     */
    private static String decryptSlot42(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(43);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(43, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ea1",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(43, null, err);
            }
        }
        try {
            // The int and long are handed over in the same order the caller gave them; swapping
            // the parameters would still compile here but fail the exact type match at run time.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot43 reads index 44.
     */
    private static String decryptSlot43(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(44);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(44, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ea4",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(44, null, err);
            }
        }
        // Any LinkageError kept for index 44 is not rethrown at this point; the caller sees a
        // failure only through whatever this invocation block throws.
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot44 reads index 45.
     */
    private static String decryptSlot44(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(45);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(45, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ea7",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(45, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot45 reads index 46.
     */
    private static String decryptSlot45(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(46);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(46, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eaa",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(46, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot46 reads index 47.
     */
    private static String decryptSlot46(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(47);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(47, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ead",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(47, null, err);
            }
        }
        try {
            // The returned String comes straight from the target with no check, so a target that
            // yields null gives the caller null.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot47 reads index 48.
     */
    private static String decryptSlot47(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(48);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(48, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb0",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(48, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot48 reads index 49. Its name argument's code is higher than its two successors',
     * so the names here do not rise in step with the indexes.
     */
    private static String decryptSlot48(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(49);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(49, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ebc",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(49, null, err);
            }
        }
        // The cast to CallSite assumes whatever cell.get() gives back is a CallSite or null;
        // anything else throws ClassCastException, which the catch routes through pass.
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot49 reads index 50.
     */
    private static String decryptSlot49(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(50);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(50, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb9",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(50, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot50 reads index 51.
     */
    private static String decryptSlot50(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(51);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(51, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb6",
                        siteType()), null);
            } catch (LinkageError err) {
                // As in every helper, the error is kept under the same index the lookup above
                // used, here 51, so lookup and record stay paired.
                cell = CallSiteCache.keep(51, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot51 reads index 52.
     */
    private static String decryptSlot51(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(52);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(52, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3eb3",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(52, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot52 reads index 53.
     */
    private static String decryptSlot52(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(53);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(53, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ebf",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(53, null, err);
            }
        }
        try {
            // The Throwable variable catches checked and unchecked failures alike, which
            // invokeExact requires because it is declared to throw Throwable.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot53 reads index 54.
     */
    private static String decryptSlot53(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(54);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(54, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ec2",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(54, null, err);
            }
        }
        try {
            // The return value is produced only on this path; the catch never falls through, so no
            // default String exists.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            throw CallSiteCache.pass(carrier);
        }
    }

    /**
     * decryptSlot54 reads index 55, the highest index in this run. A helper added after it would
     * take 56 to keep each index one past its helper's number.
     */
    private static String decryptSlot54(int seed, long keyState) {
        CallSiteCache cell = CallSiteCache.cells.get(55);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(55, CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "\u3ec5",
                        siteType()), null);
            } catch (LinkageError err) {
                cell = CallSiteCache.keep(55, null, err);
            }
        }
        // Links the site, like every earlier helper, using the same bootstrapHandle, lookup and
        // callSiteType calls, so this site differs from the others only in its index and name.
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed, keyState);
        } catch (Throwable carrier) {
            // The last failure route in the run matches the others, so all helpers report errors
            // in the same way.
            throw CallSiteCache.pass(carrier);
        }
    }

	/**
	 * Uses cell 56. The cell number is the only link between this helper and its stored site, so
	 * two helpers must never share a cell.
	 */
	private static String decryptSite55(int id, long key) {
		// A null cell means no link attempt has finished yet. A non-null cell may hold an error
		// rather than a site.
		CallSiteCache cached = CallSiteCache.cells.get(56);
		if (cached == null) {
			try {
				// The varargs passed to site become [lookup, name, type], so site checks the built
				// target against siteType() as arguments[2]. If two threads get here
				// together, keep leaves only the first stored entry and both use it.
				cached = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", siteType()), null);
			} catch (LinkageError error) {
				// site wraps ClassCastException and WrongMethodTypeException in
				// BootstrapMethodError, which is a LinkageError, so those failures are also stored
				// and replayed from this cell.
				cached = CallSiteCache.keep(56, null, error);
			}
		}

		try {
			// get rethrows a stored LinkageError. invokeExact needs the target type to be exactly
			// (int,long)String; a mismatch throws WrongMethodTypeException, which reaches pass
			// like any other failure of the target.
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			// pass never returns. The throw keyword only tells the compiler that this branch ends.
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Same steps as decryptSite0, bound to cell 74.
	 */
	private static String decryptSite73(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(74);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(74, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(74, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite71(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(72);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(72, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(72, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite75(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(76);
		if (cached == null) {
			try {
				// Cell 76 is given the same name string as cells 72, 70, 71 and others. Each cell
				// still links and stores its own call site, so identical names still lead to
				// separate bootstrap calls.
				cached = CallSiteCache.keep(76, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(76, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite69(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(70);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(70, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(70, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite57(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(58);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(58, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite70(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(71);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(71, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(71, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite68(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(69);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(69, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(69, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite74(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(75);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(75, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(75, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 65 has a name string of its own. Only the name and the cell differ between these
	 * helpers.
	 */
	private static String decryptSite64(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(65);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(65, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(65, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite63(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(64);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(64, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite58(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(59);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(59, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite62(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(63);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(63, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite67(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(68);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(68, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(68, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite72(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(73);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(73, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(73, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite60(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(61);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(61, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite65(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(66);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(66, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(66, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite66(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(67);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(67, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(67, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite59(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(60);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(60, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite61(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(62);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(62, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String decryptSite56(int id, long key) {
		CallSiteCache cached = CallSiteCache.cells.get(57);
		if (cached == null) {
			try {
				cached = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
			} catch (LinkageError error) {
				cached = CallSiteCache.keep(57, null, error);
			}
		}

		try {
			return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	// Holds each lazily linked call site, or the error from linking it, by cell index.
	private static final class CallSiteCache {
		/**
		 * Sized 77, so indices 0 to 76 are valid. The helpers use only 56 through 76, and an index
		 * of 77 or more throws IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(77);

		/**
		 * The linked CallSite, or null when linking failed.
		 */
		final Object value;

		/**
		 * Non-null only when linking failed, and in that case value is null.
		 */
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet stores only into an empty cell, so the first entry wins and every caller
		 * gets that entry back from cells.get. For example, if one thread stored a site and
		 * another caught an error, both return the site.
		 */
		static CallSiteCache keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}

		/**
		 * Throws the stored error again on every call, so a failed link stays failed for as long
		 * as the class is loaded.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Runs the bootstrap handle with the lookup, name and type, then checks what it built
		 * before returning it.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// Compares the target's MethodType with arguments[2] using equals, so a target of
				// the wrong type is rejected here rather than at the later invokeExact.
				if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters whose first is MethodHandles.Lookup,
		 * and throws BootstrapMethodError otherwise.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// The identity handle for the class in arguments[2], called through invoke,
				// converts the bootstrap result to that class. A value of an unrelated reference
				// type fails with ClassCastException, which is then wrapped.
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError. A cause that is already a
		 * LinkageError is returned as it is.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
			}
			LinkageError error;
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			} else if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			} else if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			} else {
				// Any other ReflectiveOperationException, such as ClassNotFoundException, becomes
				// IncompatibleClassChangeError.
				error = new IncompatibleClassChangeError(thrown.getMessage());
			}
			// For NoSuchMethodException("m") with no cause, the result is NoSuchMethodError("m")
			// whose cause is that exception. When the exception has a cause, that cause is
			// attached instead.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * T is inferred as RuntimeException at each call, so any Throwable, checked or not, is
		 * rethrown without being wrapped or declared. The unchecked cast is erased and does
		 * nothing at run time.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T)thrown;
		}
	}
    private static int textIndex36;
    private static int textIndex43;
    private static int textIndex41;
    private static int textIndex34;
    private static int textIndex62;
    private static int textIndex46;
    private static int textIndex69;
    private static int textIndex60;
    private static int textIndex48;
    private static int textIndex64;
    private static int textIndex67;
    private static int textIndex33;
    private static int textIndex38;
    private static int textIndex35;
    private static int textIndex52;


    // Keys, masks and seeds passed to the literal decoders, plus switch indices and array sizes
    private static int key32;
    private static int sharedIntKey;
    private static long seed44;
    private static long seed31;
    private static int keyMask37;
    private static int argCount46;
    private static int keyMask47;
    private static long sharedLongSeed;
    private static long seedMask62;
    private static int noHoverIndex;
    private static long spareLongSeed;
    private static int key63;
    private static long seed55;
    private static long seedMask36;
    private static int key55;
    /**
     * Both shifts act on 0, so this is always 0 whatever the shift distances are.
     */
    private static int zeroValue = 0 >>> 178 | 0 << -178;
    private static long seedMask39;
    private static int firstChildIndex;
    private static int key31;
    private static long seedMask30;
    private static int key66;
    private static int key42;
    private static long auxLongSeed;
    private static long seed40;
    private static long reserveLongSeed;
    private static long seed46;
    private static int key39;
    private static int keyMask61;
    private static long seedMask50;
    private static long seed63;
    private static long seedMask60;
    private static int key44;
    private static int key47;
    private static long seed53;
    private static int noClickIndex;
    private static long seed49;
    private static int key57;
    private static long seed41;
    private static int key58;
    private static int hoverIndex51;
    private static long seed59;
    private static int argCount65;
    private static int hoverIndex50;
    private static long seedMask69;
    private static int clickIndex38;
    private static long seed34;
    private static int argCount47;
    private static long seed56;
    private static long seedMask46;
    private static long seed66;
    private static long seed51;
    private static long seed47;
    private static int hoverIndex48;
    private static int keyMask38;
    private static long seed57;
    private static int key54;
    private static int keyMask34;
    private static long seed60;
    private static int key68;
    private static long seed50;
    private static long seed35;
    private static int keyMask45;
    private static long seed42;
    private static int key40;
    private static int key61;
    private static int key56;
    private static int invokeArgCount;
    private static long seed69;
    private static long seed65;
    private static int clickIndex35;
    private static int key50;
    private static long seedMask58;
    private static long seed33;
    private static int clickIndex34;
    private static long seed67;
    private static int clickIndex32;
    private static long seedMask53;
    private static int key30;
    private static long seed39;
    private static long seed62;
    private static long seedMask51;
    private static long seedMask64;
    private static long seedMask31;
    private static long seed43;
    private static long seed48;
    private static long seedMask59;
    private static long seedMask66;
    private static long seedMask55;
    private static long seed54;
    private static int clickIndex33;
    private static int argCount64;
    private static long seedMask67;
    private static long seed52;
    private static long seed32;
    private static long seedMask68;
    private static long seed61;
    private static long seed37;
    private static long seedMask35;
    private static int key37;
    private static int key59;
    private static int keyMask63;
    private static int key45;
    private static int spareIntKey;
    private static long seed58;
    private static int hoverIndex49;
    private static long seedMask52;
    private static int key51;
    private static long seed45;
    private static long seedMask41;
    private static long seedMask49;
    private static long seedMask56;
    private static int key53;
    private static int clickIndex36;
    private static int clickIndex37;
    private static long seedMask44;
    private static long seed64;
    private static long seedMask43;
    private static long seed36;
    private static long seed30;
    private static long seedMask54;
    private static int key65;
    private static int clickIndex39;
    private static int argCount68;
    private static long seed38;
    private static long seed68;
    private static int key49;
    private static int keyMask32;

    /**
     * Rejects null with IllegalArgumentException before any event is built, then runs the text
     * through ChatFormatter2.replaceHashPrefix and installs a suggest-command click event through
     * setClickEvent, returning its result for chaining.
     */
    public AdventureComponentWrapper suggestCommand2(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptSlot30(key30, seed30 ^ seedMask30));
        }
        return setClickEvent(ClickEvent.suggestCommand(ChatFormatter2.replaceHashPrefix(text)));
    }

    /**
     * Writes one level of the component tree into json and recurses for children, so the JSON
     * nests the same way the components do. plainText overrides the component's own text only
     * where the caller supplies it; the recursive calls pass null.
     */
    private void serializeComponent(Component component, @Nullable String plainText, JSONObject json) {
        json.put(decryptSlot31(key31, seed31 ^ seedMask31), plainText != null ? plainText : ComponentParser.toPlainText(component));

        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            ClickEvent.Action action = clickEvent.action();
            String value;

            // In legacy chat mode the value comes from the typed payload: a text payload gives its
            // string, an int payload its decimal form (3 becomes "3"), and any other payload
            // leaves value null. Otherwise clickEvent.value() is used directly.
            if (MessageSender.isLegacyChatEnabled()) {
                ClickEvent.Payload payload = clickEvent.payload();
                if (payload instanceof ClickEvent.Payload.Text) {
                    value = ((ClickEvent.Payload.Text) payload).value();
                } else if (payload instanceof ClickEvent.Payload.Int) {
                    value = Integer.toString(((ClickEvent.Payload.Int) payload).integer());
                } else {
                    value = null;
                }
            } else {
                value = clickEvent.value();
            }

            // map the action name to an index, then write the matching field
            String actionName = action.toString().toUpperCase(Locale.ROOT);
            // clickIndex keeps noClickIndex unless a case matches both the hash and the equals
            // check. The case labels are String.hashCode values of the uppercased name, and equals
            // confirms each hit because different strings can share a hash.
            int clickIndex = noClickIndex;
            // Uppercasing with Locale.ROOT keeps the name independent of the default locale, so
            // the fixed hash labels keep matching on every system.
            switch (actionName.hashCode()) {
                case -360794793:
                    if (actionName.equals(decryptSlot32(key32 & keyMask32, seed32))) {
                        clickIndex = clickIndex32;
                    }
                    break;
                case 67102289:
                    if (actionName.equals(decryptSlot33(textIndex33, seed33))) {
                        clickIndex = clickIndex33;
                    }
                    break;
                case 279273946:
                    if (actionName.equals(decryptSlot34(textIndex34 & keyMask34, seed34))) {
                        clickIndex = clickIndex34;
                    }
                    break;
                case 527915454:
                    if (actionName.equals(decryptSlot35(textIndex35, seed35 ^ seedMask35))) {
                        clickIndex = clickIndex35;
                    }
                    break;
                case 588199114:
                    if (actionName.equals(decryptSlot36(textIndex36, seed36 ^ seedMask36))) {
                        clickIndex = clickIndex36;
                    }
                    break;
                case 1016503612:
                    if (actionName.equals(decryptSlot37(key37 & keyMask37, seed37))) {
                        clickIndex = clickIndex37;
                    }
                    break;
                case 1431071056:
                    if (actionName.equals(decryptSlot38(textIndex38 & keyMask38, seed38))) {
                        clickIndex = clickIndex38;
                    }
                    break;
                case 1999208305:
                    if (actionName.equals(decryptSlot39(key39, seed39 ^ seedMask39))) {
                        clickIndex = clickIndex39;
                    }
                    break;
                default:
                    break;
            }
            // Indices 0 to 5 each write value under their own key; index 4 parses value as an int
            // and skips the put when value is null, and Integer.parseInt throws
            // NumberFormatException for non-numeric text. Indices 6, 7 and any other index only
            // log the action, so nothing is written for them.
            switch (clickIndex) {
                case 0:
                    json.put(decryptSlot40(key40, seed40), value);
                    break;
                case 1:
                    json.put(decryptSlot41(textIndex41, seed41 ^ seedMask41), value);
                    break;
                case 2:
                    json.put(decryptSlot42(key42, seed42), value);
                    break;
                case 3:
                    json.put(decryptSlot43(textIndex43, seed43 ^ seedMask43), value);
                    break;
                case 4:
                    if (value != null) {
                        json.put(decryptSlot44(key44, seed44 ^ seedMask44), Integer.parseInt(value));
                    }
                    break;
                case 5:
                    json.put(decryptSlot45(key45 & keyMask45, seed45), value);
                    break;
                case 6:
                case 7:
                    Logger2.log(decryptSlot46(textIndex46, seed46 ^ seedMask46) + action, new Object[argCount46]);
                    break;
                default:
                    Logger2.log(decryptSlot47(key47 & keyMask47, seed47) + action, new Object[argCount47]);
                    break;
            }
        }

        HoverEvent<?> hoverEvent = component.hoverEvent();
        if (hoverEvent != null) {
            HoverEvent.Action<?> action = hoverEvent.action();
            // Same hash-then-equals mapping as for click actions, with hoverIndex keeping
            // noHoverIndex unless one of the four labels matches.
            String hoverActionName = action.toString().toUpperCase(Locale.ROOT);
            int hoverIndex = noHoverIndex;
            switch (hoverActionName.hashCode()) {
                case -312229683:
                    if (hoverActionName.equals(decryptSlot48(textIndex48, seed48))) {
                        hoverIndex = hoverIndex48;
                    }
                    break;
                case 622009189:
                    if (hoverActionName.equals(decryptSlot49(key49, seed49 ^ seedMask49))) {
                        hoverIndex = hoverIndex49;
                    }
                    break;
                case 912502549:
                    if (hoverActionName.equals(decryptSlot50(key50, seed50 ^ seedMask50))) {
                        hoverIndex = hoverIndex50;
                    }
                    break;
                case 912816431:
                    if (hoverActionName.equals(decryptSlot51(key51, seed51 ^ seedMask51))) {
                        hoverIndex = hoverIndex51;
                    }
                    break;
                default:
                    break;
            }
            // Index 0 casts the value to Component and stores its plain text; 1 and 2 build nested
            // objects for items and entities; 3 logs through Logger2.log and any other index
            // through Logger2.logError.
            switch (hoverIndex) {
                case 0:
                    json.put(decryptSlot52(textIndex52, seed52 ^ seedMask52), ComponentParser.toPlainText((Component) hoverEvent.value()));
                    break;
                case 1: {
                    HoverEvent.ShowItem item = (HoverEvent.ShowItem) hoverEvent.value();

                    JSONObject inner1 = new JSONObject();
                    inner1.put(decryptSlot53(key53, seed53 ^ seedMask53), item.item().asString());
                    inner1.put(decryptSlot54(key54, seed54 ^ seedMask54), item.count());
                    // Raw NBT takes priority: the components array is written only when nbt is
                    // null and MessageSender.isComponentApiPresent() is true, so an item carries
                    // at most one of the two forms.
                    BinaryTagHolder nbt = item.nbt();
                    if (nbt != null) {
                        inner1.put(decryptSite55(key55, seed55 ^ seedMask55), nbt.string());
                    } else if (MessageSender.isComponentApiPresent()) {
                        JSONArray components = new JSONArray();
                        item.dataComponents().forEach((type, value) -> {
                            // Values that are not TagSerializable are skipped, so the array can be
                            // shorter than the item's component map, or empty.
                            if (!(value instanceof DataComponentValue.TagSerializable)) {
                                return;
                            }
                            JSONObject dataComponent = new JSONObject();
                            dataComponent.put(decryptSite56(key56, seed56 ^ seedMask56), type.asString());
                            dataComponent.put(decryptSite57(key57, seed57), ((DataComponentValue.TagSerializable) value).asBinaryTag().string());
                            components.put(dataComponent);
                        });
                        inner1.put(decryptSite58(key58, seed58 ^ seedMask58), components);
                    }
                    json.put(decryptSite59(key59, seed59 ^ seedMask59), inner1);
                    break;
                }
                case 2: {
                    HoverEvent.ShowEntity entity = (HoverEvent.ShowEntity) hoverEvent.value();

                    JSONObject inner2 = new JSONObject();
                    inner2.put(decryptSite60(textIndex60, seed60 ^ seedMask60), entity.type().asString());
                    inner2.put(decryptSite61(key61 & keyMask61, seed61), entity.id());

                    Component name = entity.name();
                    // The entity name is optional, and its key is left out of the nested object
                    // when the name is null.
                    if (name != null) {
                        inner2.put(decryptSite62(textIndex62, seed62 ^ seedMask62), ComponentParser.toPlainText(name));
                    }
                    json.put(decryptSite63(key63 & keyMask63, seed63), inner2);
                    break;
                }
                case 3:
                    Logger2.log(decryptSite64(textIndex64, seed64 ^ seedMask64) + action, new Object[argCount64]);
                    break;
                default:
                    Logger2.logError(decryptSite65(key65, seed65) + action, new Object[argCount65]);
                    break;
            }
        }

        List<Component> children = component.children();
        // The extra array is attached only when there is at least one child, so leaf components
        // produce no empty array.
        if (!children.isEmpty()) {
            JSONArray extra = new JSONArray();
            for (int i = firstChildIndex; i < children.size(); i++) {
                JSONObject obj = new JSONObject();
                // Each child gets a fresh JSONObject filled by a recursive call with null text,
                // and that object is stored at index i of extra.
                serializeComponent(children.get(i), null, obj);
                extra.put(i, obj);
            }
            json.put(decryptSite66(key66, seed66 ^ seedMask66), extra);
        }
    }

    @Override
    public ChatComponent editChildren(List children) {
        return appendChildren(children);
    }

    /**
     * Attaches the item as a show-item hover. When the item has meta, the length of the meta
     * string is measured, and isWithinLimit decides whether the full item may be sent. A
     * reflective failure is logged and the length of the meta's own string is measured instead.
     */
    public AdventureComponentWrapper fromItemStack(ItemStack item) {
        if (item == null) {
            throw new IllegalArgumentException(decryptSite67(textIndex67, seed67 ^ seedMask67));
        }
        if (item.hasItemMeta()) {
            int metaLength;
            try {
                ItemMeta meta = item.getItemMeta();
                String metaString;
                if (itemMetaMethod != null) {
                    // The argument array holds invokeArgCount nulls, so the method is called with
                    // that many null arguments.
                    metaString = itemMetaMethod.invoke(meta, new Object[invokeArgCount]).toString();
                } else {
                    metaString = meta.toString();
                }
                metaLength = metaString.length();
            } catch (ReflectiveOperationException e) {
                Logger2.logError(decryptSite68(key68, seed68 ^ seedMask68), e, new Object[argCount68]);
                metaLength = item.getItemMeta().toString().length();
            }
            if (!isWithinLimit(item.getType().getKey().toString(), metaLength)) {
                // The clone keeps the caller's stack untouched while its meta is cleared, so an
                // oversized item is still shown, but without its meta.
                ItemStack clonedItem = item.clone();
                clonedItem.setItemMeta(null);
                return setHoverEvent((HoverEventSource) clonedItem);
            }
        }
        return setHoverEvent((HoverEventSource) item);
    }

    public Component getComponent() {
        return component;
    }

    @Override
    public ChatComponent editShowText(String text) {
        // Forwards to showText2 so interface callers get the same behaviour as the concrete
        // method.
        return showText2(text);
    }

    /**
     * Builds a show-item hover from a key string, a count, optional SNBT and data components.
     * dataComponents must not be null, because isEmpty is called on it.
     */
    public AdventureComponentWrapper showItem(String type, int count, @Nullable String nbt, Map<String, String> dataComponents) {
        if (type == null) {
            throw new IllegalArgumentException(decryptSite69(textIndex69, seed69 ^ seedMask69));
        }
        BinaryTagHolder binaryTagHolder = null;
        if (nbt != null) {
            // SNBT that isWithinLimit rejects for this type is dropped, and the item is sent
            // without NBT rather than failing.
            binaryTagHolder = isWithinLimit(type, nbt.length()) ? BinaryTagHolder.binaryTagHolder(nbt) : null;
        }

        Key key = Key.key(type);
        HoverEvent.ShowItem showItem;
        // A non-empty component map wins when MessageSender.isComponentApiPresent() is true, and
        // nbt is then ignored entirely. Otherwise the possibly null binaryTagHolder is used.
        if (!dataComponents.isEmpty() && MessageSender.isComponentApiPresent()) {
            // LinkedHashMap keeps the caller's iteration order when each string pair becomes a Key
            // and a BinaryTagHolder.
            Map<Key, BinaryTagHolder> map = new LinkedHashMap<>();
            dataComponents.forEach((k, v) -> map.put(Key.key(k), BinaryTagHolder.binaryTagHolder(v)));
            showItem = HoverEvent.ShowItem.showItem(key, count, map);
        } else {
            showItem = HoverEvent.ShowItem.showItem(key, count, binaryTagHolder);
        }

        return setHoverEvent((HoverEventSource) HoverEvent.showItem(showItem));
    }

    @Override
    public Object component() {
        // Returns the same component as getComponent, typed as Object for the interface.
        return getComponent();
    }

    @Override
    public void serialize(JSONObject output) {
        // The stored text is used as the top-level text, so a null text makes serializeComponent
        // rebuild it from the component.
        serializeComponent(component, text, output);
    }

    @Override
    public ChatComponent editText(String text) {
        // Forwards to plainText, which also runs from the constructor.
        return plainText(text);
    }

    @Override
    public ChatComponent editCopyToClipboard(String text) {
        // Forwards to copyToClipboard, keeping the interface and the concrete builder in step.
        return copyToClipboard(text);
    }

    public AdventureComponentWrapper(String text) {
        // plainText runs before parent is assigned, so anything it calls must not depend on parent
        // at that moment.
        plainText(text);
        parent = null;
    }
    // Keys passed to the string lookups: an index and one or two long parts per message.
    private static long clickEventKeyB;
    private static long siteKeyA;
    private static long appendTextKey;
    /**
     * Zero shifted by any count is still zero, so this evaluates to 0 | 0 = 0; a zero-length array
     * passed to toArray makes the list allocate one of the right size.
     */
    private static int emptyArrayLength = 0 >>> 178 | 0 << -178;
    private static long sendComponentKeyB;
    private static long clickEventKeyA;
    private static long siteKeyB;
    private static long sendComponentKeyA;
    private static long chainColorSuffixKeyA;
    private static long clipboardKeyB;
    private static int sendComponentKeyIndex;
    private static int chainColorSuffixKeyIndex;
    private static int chainColorNullKeyIndex;
    private static int appendTextKeyIndex;
    private static long chainColorSuffixKeyB;
    /**
     * Used as a boolean: any non-zero value makes appendText pass true to deserialize2.
     */
    private static int appendFlag;
    private static long clipboardKeyA;
    private static int clipboardKeyIndex;
    private static int siteKeyIndex;
    private static int clickEventKeyIndex;
    private static long chainColorNullKey;

    /**
     * Object.clone makes a shallow copy, so the copy starts out sharing the same component, text
     * and childList objects. setComponent assigns a new list instead of editing the old one, so a
     * later mutation on either builder gives only that builder a new list. The class implements
     * Cloneable, so the catch only satisfies the checked exception.
     */
    public AdventureComponentWrapper copy() {
        try {
            return (AdventureComponentWrapper)super.clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException) {
            throw new RuntimeException(cloneNotSupportedException);
        }
    }

    @Override
    public ChatComponent editSuggestCommand(String string) {
        // Delegates to suggestCommand2; like the other edit* methods, it returns whatever the
        // delegate returns.
        return this.suggestCommand2(string);
    }

    /**
     * Builds a page-change click event for page n and routes it through setClickEvent, so the
     * child list is rebuilt as well.
     */
    public AdventureComponentWrapper changePage(int n) {
        return this.setClickEvent(ClickEvent.changePage(n));
    }

    @Override
    public com.prisarel.chat.api.util.Component cloneComponent() {
        return this.copy();
    }

    @Override
    public ChatComponent applyReplacement(Function function) {
        // Hands the replacement function to editHoverText unchanged.
        return this.editHoverText(function);
    }

    @Override
    public ChatComponent editRunCommand(String string) {
        return this.runCommand2(string);
    }

    @Override
    public List<ChatComponent> children() {
        // The array is a snapshot of childList taken at call time, so later setComponent calls,
        // which assign a new list, are not reflected in the returned view.
        return ListView.of(this.childList.toArray(new ChatComponent[emptyArrayLength]));
    }

    /**
     * Parses the legacy-formatted string with deserialize2 and appends the result as a new child
     * of the current component. The result is stored through setComponent, so childList gains a
     * builder for the appended part.
     */
    public AdventureComponentWrapper appendText(String string) {
        // Null text is rejected before any parsing, with a message from decryptSite70.
        if (string == null)
            throw new IllegalArgumentException(AdventureComponentWrapper.decryptSite70(appendTextKeyIndex, appendTextKey));
        this.setComponent(this.component.append(LegacyTextUtil.deserialize2(string, appendFlag != 0)));
        return this;
    }

    @Override
    public ChatComponent append(ChatComponent chatComponentBuilder2) {
        // Delegates to appendBuilder.
        return this.appendBuilder(chatComponentBuilder2);
    }

    /**
     * Only Adventure components are sent; any other value is rejected with a message that ends
     * with its canonical class name.
     */
    public static void sendComponent(Player player, Object object) {
        // A null object fails the instanceof test, so object.getClass() then throws
        // NullPointerException instead of IllegalArgumentException.
        if (!(object instanceof Component)) {
            throw new IllegalArgumentException(AdventureComponentWrapper.decryptSite71(sendComponentKeyIndex, sendComponentKeyA ^ sendComponentKeyB) + object.getClass().getCanonicalName());
        }
        player.sendMessage((Component)object);
    }

    /**
     * Keeps the rule that childList mirrors component.children(). Each child is wrapped in a new
     * AdventureComponentWrapper with this builder as the second argument, and the previous child builders are
     * dropped.
     */
    private void setComponent(Component component) {
        this.component = component;
        this.childList = this.component.children().stream().map(component2 -> new AdventureComponentWrapper(component2, this)).collect(Collectors.toList());
    }

    @Override
    public ChatComponent applyChainColor(String string) {
        if (string == null)
            throw new IllegalArgumentException(AdventureComponentWrapper.decryptSite72(chainColorNullKeyIndex, chainColorNullKey));
        // An empty string leaves this builder and all its children untouched.
        if (string.isEmpty())
            return this;
        // The string plus a suffix from decryptSite73 is parsed once, and only the color and font
        // of the result are read below.
        Component component = LegacyTextUtil.deserialize3(string + AdventureComponentWrapper.decryptSite73(chainColorSuffixKeyIndex, chainColorSuffixKeyA ^ chainColorSuffixKeyB));
        // Assigning the field directly instead of calling setComponent keeps the existing child
        // builders, which the forEach below then recolors.
        if (this.component.color() == null)
            this.component = this.component.color(component.color());
        if (this.component.font() == null)
            this.component = this.component.font(component.font());
        // Each child gets the same raw string, so the null check, the empty check and the
        // fill-only-if-null rule apply at every depth.
        this.childList.forEach(messageBuilder -> messageBuilder.applyChainColor(string));
        this.text = ColorCodeUtil.stripColors(string + this.text);
        return this;
    }

    @Override
    public ChatComponent editShowEntity(String string, UUID uUID, @Nullable String string2) {
        // Delegates to showEntityById with the same type string, id and optional name.
        return this.showEntityById(string, uUID, string2);
    }

    /**
     * Replaces any existing click event. Null is rejected with a message from decryptSite74, and
     * the new component goes through setComponent, so childList is rebuilt.
     */
    public AdventureComponentWrapper setClickEvent(ClickEvent clickEvent) {
        if (clickEvent == null)
            throw new IllegalArgumentException(AdventureComponentWrapper.decryptSite74(clickEventKeyIndex, clickEventKeyA ^ clickEventKeyB));
        this.setComponent(this.component.clickEvent(clickEvent));
        return this;
    }

    /**
     * There is no null check here; the source goes straight to Component.hoverEvent, and childList
     * is rebuilt afterwards.
     */
    public <T> AdventureComponentWrapper setHoverEvent(HoverEventSource<T> hoverEventSource) {
        this.setComponent(this.component.hoverEvent(hoverEventSource));
        return this;
    }

    @Override
    public ChatComponent editShowItem(String string, int n, @Nullable String string2, Map map) {
        // Passes the id string, count, optional string and map to showItem unchanged.
        return this.showItem(string, n, string2, map);
    }

    @Override
    public ChatComponent editOpenFile(String string) {
        // Delegates to openFile.
        return this.openFile(string);
    }

    @Override
    public ChatComponent editChangePage(int n) {
        // Delegates to changePage, which sets a change-page click event.
        return this.changePage(n);
    }

    /**
     * Null is rejected first, with a message from decryptSite75. The text then passes through
     * CommandSanitizer.replaceHashPrefix, and that returned value, not the raw argument, becomes
     * the click event's clipboard content.
     */
    public AdventureComponentWrapper copyToClipboard(String string) {
        if (string == null)
            throw new IllegalArgumentException(AdventureComponentWrapper.decryptSite75(clipboardKeyIndex, clipboardKeyA ^ clipboardKeyB));
        return this.setClickEvent(ClickEvent.copyToClipboard(CommandSanitizer.replaceHashPrefix(string)));
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does no runtime check and the original throwable propagates
        // with its own type; the RuntimeException return type lets a caller write throw
        // rethrow(x).
        throw (T) thrown;
    }

    // Each site links its call site once, caches it (or the linkage error) in its cell, then invokes it.
    private static String decryptSite0(int p0, long p1) {
        // Cell 0 belongs to this site; a null cell means nothing has been cached yet.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // Links with the bootstrap handle, this class's lookup, a one-character name and
                // the (int, long)String type. A LinkageError is cached too, so later calls do not
                // retry linking.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which is why the result is cast
            // to String right at the call; any other cast or argument type would make the call
            // throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Every throwable from the target is handed to CallSiteCache.pass, and whatever pass returns
            // is thrown.
            throw CallSiteCache.pass(thrown);
        }
    }

    // Looks up the static bootstrap method "c" once and caches its handle.
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is reserved for the bootstrap handle, which is why the sites after decryptSite0
        // start at cell 2.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // Finds the static method c in this class with the bootstrap type and caches the
                // handle, so the reflective lookup runs at most once per successful cache.
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(AdventureComponentWrapper.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are wrapped by CallSiteCache.failure before caching, while a
                // LinkageError is cached as is.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, String and MethodType are the three leading arguments the JVM passes to a call-site
     * bootstrap method, and Object serves as the general return type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Matches the int index and long key that every lookup receives, for example
        // appendTextKeyIndex and appendTextKey in appendText.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int p0, long p1) {
        // From here on decryptSiteK uses cell K+1: site 1 uses cell 2, and site 20 uses cell 21.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                // This name differs from decryptSite0's; decryptSite8, decryptSite10 and
                // decryptSite15 pass the same name as this site.
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite2(int p0, long p1) {
        // Cell 3. This site shares decryptSite0's name string but keeps its own cached call site
        // and error.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite3(int p0, long p1) {
        // Cell 4, following the same link-once, cache, invoke steps as decryptSite0.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite4(int p0, long p1) {
        // Cell 5; a cached LinkageError here affects only this site, not the others.
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite5(int p0, long p1) {
        // Cell 6, linked under the same name as decryptSite0.
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite6(int p0, long p1) {
        // Cell 7; changing this index to one already in use would make two sites share a cached
        // call site.
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite7(int p0, long p1) {
        // Cell 8, again with decryptSite0's name.
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite8(int p0, long p1) {
        // Cell 9, the first site after decryptSite1 to reuse its name.
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite9(int p0, long p1) {
        // Cell 10, same name as decryptSite0.
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite10(int p0, long p1) {
        // Cell 11, sharing decryptSite1's name.
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite11(int p0, long p1) {
        // Cell 12; like every site, a failed link is never retried once cached.
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite12(int p0, long p1) {
        // Cell 13, the last of the sites that reuse decryptSite0's name.
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite13(int p0, long p1) {
        // Cell 14, linked under a name no other site here uses.
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite14(int p0, long p1) {
        // Cell 15, with its own distinct name.
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite15(int p0, long p1) {
        // Cell 16, the last site sharing decryptSite1's name.
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite16(int p0, long p1) {
        // Cell 17, distinct name.
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite17(int p0, long p1) {
        // Cell 18, distinct name.
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite18(int p0, long p1) {
        // Cell 19, distinct name.
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite19(int p0, long p1) {
        // Cell 20, distinct name.
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite20(int p0, long p1) {
        // Cell 21 is the highest index used by these sites, one past this site's number like every
        // site after decryptSite0.
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
}
