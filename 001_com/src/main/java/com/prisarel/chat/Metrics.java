package com.prisarel.chat;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The usage figures a plug-in of this older form collects, one value per chart name. Nothing is
 * sent anywhere: the figures are kept for whoever reads them.
 */
public class Metrics {

    private final String pluginName;
    private final Map<String, String> charts = new ConcurrentHashMap<>();

    public Metrics(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    /** Sets the value of a chart; a null value removes the chart. */
    public void addChart(String name, Object value) {
        if (value == null) {
            charts.remove(name);
        } else {
            charts.put(name, String.valueOf(value));
        }
    }

    public Map<String, String> getCharts() {
        return Collections.unmodifiableMap(charts);
    }
}
