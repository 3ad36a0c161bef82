package com.prisarel.chat;

import java.util.List;

/**
 * A section of a configuration file of the older plug-in form, read through its platform's
 * configuration object.
 */
public interface DataSection extends ObjectWrapper {

    List<?> getListOr(String key, List<?> def);

    List<String> getStringList(String key);

    List<String> getStringListOr(String key, List<String> def);
}
