/*
 * Gives each thread its own SnakeYAML Yaml instance, built lazily on that thread's first get
 * through initialValue. Each instance uses block flow style and a DatabaseRepresenter that is
 * handed this ThreadLocal. That ThreadLocal in turn holds the provider passed to the constructor.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

class YamlThreadLocal extends ThreadLocal {

    final YamlConfigProvider configProvider;

    YamlThreadLocal(YamlConfigProvider configprovider) {
        super();
        configProvider = configprovider;
    }

    @Override
    protected Object initialValue() {
        return createYaml();
    }

    protected Yaml createYaml() {
        DumperOptions dumperoptions = new DumperOptions();
        dumperoptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        DatabaseRepresenter representer = new DatabaseRepresenter(this, dumperoptions);
        // The Constructor gets default LoaderOptions, while the representer and the Yaml share the
        // same dumper options.
        return new Yaml(new Constructor(new LoaderOptions()), representer, dumperoptions);
    }
}
