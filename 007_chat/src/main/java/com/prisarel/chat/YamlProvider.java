/*
 * Gives each thread its own SnakeYAML instance, built on that thread's first get. Each instance
 * dumps in block style and represents objects through ChatYamlRepresenter, which receives this
 * provider.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

class YamlProvider extends ThreadLocal<Yaml> {
  final PluginConfig owner;

  YamlProvider(PluginConfig config) {
    owner = config;
  }

  @Override
  protected Yaml initialValue() {
    return createYaml();
  }

  protected Yaml createYaml() {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    ChatYamlRepresenter representer = new ChatYamlRepresenter(this, options);
    // A fresh Constructor and LoaderOptions per instance means no loader state is shared between
    // threads.
    return new Yaml(new Constructor(new LoaderOptions()), representer, options);
  }
}
