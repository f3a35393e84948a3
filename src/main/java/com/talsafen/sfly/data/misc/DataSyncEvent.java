/*
 * Empty marker object whose type alone carries meaning wherever an instance is passed.
 */
package com.talsafen.sfly.data.misc;

public class DataSyncEvent {
    public DataSyncEvent() {
    }
}
