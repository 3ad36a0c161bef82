package com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.objects;

import com.evvalia.core.utils.bukkit.resources.nms.entity.holograms.enums.EnumFlag;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Generated;
import lombok.NonNull;

public abstract class FlagHolder {

    private static String[] messages = new String[3];

    static {
        int index = 0;
        char[] encoded = "\uffa2\u26d9\u26bc\u26be\u26cb\u26bd\u2682\u2693\u2629\u2682\u2697\u26cb\u2628\u26c1\u26ef\u2696\u2682\u2684\u2685\u2684\u26d7\u2684\u26bf\u26be\u26be\u2682\u2698\u26bf\u2626\u2682\u2693\u2629\u2682\u2684\u26bf\u26be\u26be\uffa2\u26d6\u26bc\u26be\u26cb\u26bd\u2629\u2682\u2693\u2629\u2682\u2697\u26cb\u2628\u26c1\u26ef\u2696\u2682\u2684\u2685\u2684\u26d7\u2684\u26bf\u26be\u26be\u2682\u2698\u26bf\u2626\u2682\u2693\u2629\u2682\u2684\u26bf\u26be\u26be\uffa2\u26d6\u26bc\u26be\u26cb\u26bd\u2629\u2682\u2693\u2629\u2682\u2697\u26cb\u2628\u26c1\u26ef\u2696\u2682\u2684\u2685\u2684\u26d7\u2684\u26bf\u26be\u26be\u2682\u2698\u26bf\u2626\u2682\u2693\u2629\u2682\u2684\u26bf\u26be\u26be"
                .toCharArray();
        for (int position = 0; position < 113; position++) {
            encoded[position] = (char) (((((encoded[position] + 9476 ^ 0x7ba7) - 38439 - 61799 ^ 0x976a) - 46669 - 26319 + 54864 ^ 0xbe14)
                    - 14197 ^ 0x5bbb) - 37982 + 16383);
        }
        char[] decoded = new String(encoded).toCharArray();
        int total = 113;
        int previousLength;
        int previousStart;
        // each entry is a two-char length header followed by its characters
        for (int offset = 0; offset < total; offset = (previousStart | previousLength) + (previousStart & previousLength)) {
            char high = decoded[offset++];
            char low = decoded[offset++];
            int length = (high << 16 & ~low) + low;
            char[] text = new char[length];
            for (int charIndex = 0; charIndex < length; charIndex++) {
                int current = charIndex;
                int start = offset;
                text[charIndex] = decoded[(start ^ current) + 2 * (start & current)];
            }
            messages[index++] = new String(text);
            previousLength = length;
            previousStart = offset;
        }
    }

    protected final Set<EnumFlag> flags
            = Collections.synchronizedSet(new HashSet<>());

    public void addFlags(@NonNull EnumFlag... flags) {
        if (flags == null) {
            throw new NullPointerException(messages[2]);
        }
        this.flags.addAll(Arrays.asList(flags));
    }

    public boolean hasFlag(@NonNull EnumFlag flag) {
        if (flag == null) {
            throw new NullPointerException(messages[0]);
        }
        return flags.contains(flag);
    }

    public void removeFlags(@NonNull EnumFlag... flags) {
        if (flags == null) {
            throw new NullPointerException(messages[1]);
        }
        for (EnumFlag flag : flags) {
            this.flags.remove(flag);
        }
    }

    @Generated
    public Set<EnumFlag> getFlags() {
        return this.flags;
    }
}
