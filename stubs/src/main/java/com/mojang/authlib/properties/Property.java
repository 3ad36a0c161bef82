// Stand-in for Mojang's authlib (com.mojang.authlib): only the members this project calls.
package com.mojang.authlib.properties;

/** One named property of a profile (name, value). */
public class Property {
    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
