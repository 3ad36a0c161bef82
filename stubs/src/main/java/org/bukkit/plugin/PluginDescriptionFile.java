// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of a plug-in's plugin.yml. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private String description;
    private String website;
    private String apiVersion;
    private List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name.replace(' ', '_');
        this.version = version;
        this.main = main;
    }

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(asMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(stream)));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        this(asMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader)));
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile(Map<?, ?> map) throws InvalidDescriptionException {
        this.name = required(map, "name").replace(' ', '_');
        this.version = required(map, "version");
        this.main = required(map, "main");
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        }
        this.description = text(map.get("description"));
        this.website = text(map.get("website"));
        this.apiVersion = text(map.get("api-version"));
        this.authors = list(map.get("authors"));
        if (map.get("author") != null) {
            this.authors.add(0, map.get("author").toString());
        }
        this.depend = list(map.get("depend"));
        this.softDepend = list(map.get("softdepend"));
        Object cmds = map.get("commands");
        if (cmds instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) cmds).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet()) {
                        props.put(p.getKey().toString(), p.getValue());
                    }
                }
                commands.put(e.getKey().toString(), props);
            }
        }
    }

    private static Map<?, ?> asMap(Object loaded) throws InvalidDescriptionException {
        if (!(loaded instanceof Map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        return (Map<?, ?>) loaded;
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return value.toString();
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static List<String> list(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                out.add(o.toString());
            }
        } else if (value != null) {
            out.add(value.toString());
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
