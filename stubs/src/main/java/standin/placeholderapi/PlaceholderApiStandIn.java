// Stand-in for the PlaceholderAPI plugin (not the real PlaceholderAPI): registers the plugin name only.
package standin.placeholderapi;

import standin.server.StandInServer;

/**
 * Registers a plugin named PlaceholderAPI. The replacing is done by
 * me.clip.placeholderapi.PlaceholderAPI.
 */
public final class PlaceholderApiStandIn {

    private PlaceholderApiStandIn() {
    }

    public static void install(StandInServer server) {
        server.addPlugin("PlaceholderAPI");
    }
}
