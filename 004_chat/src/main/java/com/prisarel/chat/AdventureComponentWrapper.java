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
        initStrings();
        // decryptPrimary gets the masked index and defaultTextKey, and its String result becomes
        // the text of the shared DEFAULT wrapper. If this call throws, class initialization fails.
        DEFAULT = new StringComponentWrapper(decryptPrimary(defaultTextIndex & defaultTextIndexMask, defaultTextKey));
        // decryptSecondary supplies the method name that ReflectionHelper looks up on ItemMeta,
        // with the empty parameter array built from itemMetaMethodParameterCount. Any exception
        // thrown here during static initialization surfaces as ExceptionInInitializerError, and
        // later uses of the class then fail with NoClassDefFoundError.
        itemMetaMethod = ReflectionHelper.findDeclaredMethod(ItemMeta.class, decryptSecondary(itemMetaMethodNameIndex, itemMetaMethodNameKey), new Class[itemMetaMethodParameterCount]);
    }
}
