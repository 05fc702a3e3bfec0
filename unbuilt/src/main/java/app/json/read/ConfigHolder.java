/*
 * Node subclass that keeps one ConfigValue, fixed at construction and returned unchanged.
 */
package app.json.read;

public final class ConfigHolder extends Node {
    private final ConfigValue config;
    public ConfigHolder(ConfigValue config) {
        this.config = config;
    }
    public ConfigValue getConfig() {
        return config;
    }
}
