// Stand-in for the Paper API (not the real Paper): what a plugin's plugin.yml says.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}
