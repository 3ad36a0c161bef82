// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The language the plug-ins answer in, by id (the name of its messages file). */
public class Language {
    private static final Map<String, Language> BY_ID = new ConcurrentHashMap<>();

    /** The language in use. */
    public static Language language;

    private final String id;

    private Language(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The language of this id; an empty or missing id keeps the language in use. */
    public static Language getLanguage(String id) {
        if (id == null || id.trim().isEmpty()) {
            return language;
        }
        return BY_ID.computeIfAbsent(id.trim().toLowerCase(Locale.ROOT), Language::new);
    }
}
