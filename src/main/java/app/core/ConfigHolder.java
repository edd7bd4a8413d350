/*
 * Holds one StoreRegistry, set at construction and exposed through the final config field.
 */
package app.core;

public final class ConfigHolder {

    public final StoreRegistry config;

    public ConfigHolder(StoreRegistry config) {
        this.config = config;
    }
}
