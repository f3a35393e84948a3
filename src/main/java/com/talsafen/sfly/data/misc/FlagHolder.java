/*
 * Mutable single boolean, true by default, that holders can share and flip.
 */
package com.talsafen.sfly.data.misc;

public class FlagHolder {

    public boolean enabled = true;
}
