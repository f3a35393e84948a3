/*
 * Base type for config parsers, each returning an untyped result from parse().
 */
package com.talsafen.sfly.data.config;

public abstract class ConfigParser {
    public abstract Object parse();
}
