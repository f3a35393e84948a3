/*
 * Holds one grid cell's function name and its status text.
 */
package com.talsafen.sfly.data.bean;

public class MainGridBean {
    public String functionName;
    public String status;
}
