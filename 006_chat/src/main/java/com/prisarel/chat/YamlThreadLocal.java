/*
 * Gives each thread its own SnakeYAML instance, built on that thread's first get with block-style
 * dumping and a ChatRepresenter tied to this holder.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

class YamlThreadLocal extends ThreadLocal<Yaml> {
  final YamlConfigLoader owner;

  YamlThreadLocal(YamlConfigLoader owner) {
    this.owner = owner;
  }

  @Override
  protected Yaml initialValue() {
    return createYaml();
  }

  /**
   * Each call builds a new Yaml, since Yaml instances are not thread-safe.
   */
  protected Yaml createYaml() {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    ChatRepresenter representer = new ChatRepresenter(this, options);
    return new Yaml(new Constructor(new LoaderOptions()), representer, options);
  }
}
