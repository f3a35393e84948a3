/*
 * Thread base with a no-op terminate. The static isOpen flag can only be set to true.
 */
package com.talsafen.sfly.proxy;

public class BaseProxy extends Thread{
	public static boolean isOpen=false;
	public void terminate(){};
	public static boolean getDnsRunState(){
		return isOpen;
	}
	public static void setDnsRunState(){
		isOpen=true;
	}
}
