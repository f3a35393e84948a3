/*
 * Three constants, SINGLE, MULTIPLE and NONE, naming modes for the date picker.
 */
package com.talsafen.sfly.ui.viewsupport.datepicker.cons;

public enum DPMode {
    SINGLE,
    MULTIPLE,
    NONE
}
