/*
 * Holds one process-wide host string in a static field; the instance setter overwrites it for all
 * callers.
 */
package app.config;

public class HostConfig {

    public static String host = "vtn_live_host";

    public HostConfig() {
    }

    public static String getHost() {
        return host;
    }

    public void setHost(String host) {
        HostConfig.host = host;
    }
}
