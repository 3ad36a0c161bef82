/*
 * Gives each thread its own SnakeYAML Yaml instance, built on first get with block flow style and
 * a YamlRepresenter. Instances are never shared between threads.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

class YamlThreadLocal extends ThreadLocal {
  final YamlConfig provider;

  /**
   * Built once per thread; BLOCK style writes nested maps and lists as indented lines, not inline
   * brackets.
   */
  protected Yaml createYaml() {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    YamlRepresenter representer = new YamlRepresenter(this, options);
    return new Yaml(new Constructor(new LoaderOptions()), representer, options);
  }

  YamlThreadLocal(YamlConfig provider) {
    this.provider = provider;
  }

  @Override
  protected Object initialValue() {
    return createYaml();
  }
}
