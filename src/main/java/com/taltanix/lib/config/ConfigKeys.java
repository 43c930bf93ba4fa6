/*
 * Keys for Configurator's shared map; KEY_REDAY holds the ready flag.
 */
package com.taltanix.lib.config;

public enum ConfigKeys {
    KEY_REDAY,
    KEY_START_PAGE_CONFIG,
}
