package com.prisarel.chat;

/**
 * An utility class to represent a group or a element.
 */
public class Rank {
	
    /**
     * The level of this group or element.
     */
    final int level;

    /**
     * The index of this group or element.
     */
    int index = defaultIndex;
    /**
     * Reversing the bits of -1 still gives all bits set, so every new Rank starts with index -1.
     * Static fields are initialized before any instance exists, so this value is ready when index
     * is assigned.
     */
    private static int defaultIndex = Integer.reverse(-1);

    /**
     * The name of this group or element.
     */
    final String name;

    /**
     * Creates a new instance using the {@code name} and {@code level}.
     *
     * @param name  the name
     * @param level the importance
     */
    public Rank(String name, int level) {

        this.name = name;
        this.level = level;
    }

    /**
     * Gets the importance level.
     *
     * @return the level
     */
    public int getLevel() {

        return this.level;
    }

    /**
     * Gets the index of this group or element.
     *
     * @return the index
     */
    public int getIndex() {

        return this.index;
    }

    /**
     * Gets the name instance that was associated on this object.
     *
     * @return the name
     */
    public String getName() {

        return this.name;
    }
}
