/*
 * Process-wide singleton that keeps configuration values in one static map keyed by ConfigKeys
 * entries. Values are added through chained setters, and configure() triggers ConfigHandler's SDK
 * setup.
 */
package com.taltanix.lib.config;

import java.util.HashMap;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Configurator {

    private static final HashMap<Object, Object> configsMap = new HashMap<>();


    private Configurator() {

    }

    public static Configurator getInstance() {
        return ConfiguratorHolder.configuator;
    }

    public final void configure() {

        ConfigHandler.getInstance().configScuess();

    }

    public final HashMap<Object, Object> getConfigsMap() {
        return configsMap;

    }

    // Returns this so setters can be chained.
    public final Configurator withStartPageConfig(Object config) {
        configsMap.put(ConfigKeys.KEY_START_PAGE_CONFIG, config);
        return this;
    }

    @SuppressWarnings("unchecked")
    public final <T> T getConfiguration(Object key) {
        checkConfigureReady();
        // An absent key and a stored null both return null.
        if (configsMap.get(key) == null) {
            return null;
        }
        return (T) configsMap.get(key);
    }

    // Precondition: a Boolean must already be stored under KEY_REDAY before any getConfiguration
    // call. A missing entry makes the unboxing cast throw NullPointerException, and false throws
    // the RuntimeException below.
    private final void checkConfigureReady() {
        boolean isReady = (boolean) configsMap.get(ConfigKeys.KEY_REDAY);
        if (!isReady) {
            throw new RuntimeException("configure is not ready..");
        }
    }

    private static final class ConfiguratorHolder {
        private static final Configurator configuator = new Configurator();
    }
}
