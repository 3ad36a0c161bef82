/*
 * Extends the SnakeYAML Representer so ConfigSection values are written by
 * SerializedTypeRepresenter, keeping a link to the owning YamlThreadLocal.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Representer;

class YamlRepresenter extends Representer {
  final YamlThreadLocal owner;

  YamlRepresenter(YamlThreadLocal owner, DumperOptions options) {
    super(options);
    this.owner = owner;
    this.representers.put(ConfigSection.class, new SerializedTypeRepresenter(this));
  }
}
