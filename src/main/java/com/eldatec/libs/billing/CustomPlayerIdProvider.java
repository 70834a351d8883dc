package com.eldatec.libs.billing;

/**
 * Supplies the id that billing records purchases under, in place of its own.
 */
public abstract class CustomPlayerIdProvider {
    public abstract String onCustomPlayerIdRequested();
}
