package com.talsafen.sfly.vpn;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * An entry of the native TCP socket cache, looked up by key.
 */
public class TcpSocketCache
{
	private int key;
	
	private boolean used;
	
	private InetAddress remoteAddress;
	private int remotePort;

	private static native long getCacheEntry(int entryId);

	/**
	 * Reads the native cache entry for the given key. The packed entry holds the
	 * remote IP in its upper 32 bits and the remote port in its lower 16 bits;
	 * a value of 0 means the entry is unset.
	 */
	public TcpSocketCache(int key)
	{
		this.key = key;
		long packedEntry = getCacheEntry(key);
		if (0 == packedEntry) {
			used = false;
			remoteAddress = null;
			remotePort = 0;
		}
		else {
			used = true;
			// The upper 32 bits hold the IP.
			remoteAddress = toInetAddress((int) (packedEntry >> 0x0020));
			remotePort = 0x0000ffff & (int)packedEntry;
		}
	}
	
	/**
	 * Helper utility for converting a dword formatted IP address into a InetAddress
	 * instance.
	 * 
	 * @param ip Dword (integer32) ip representation
	 * @return InetAddress instance representing the same IP address, or null if a exception
	 * was thrown during conversion.
	 */
	private static InetAddress toInetAddress(int ip)
	{
		InetAddress addr = null;
		
		try {
			addr = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ip).array());
		} catch (UnknownHostException e) {
			addr = null;
		}
		    
		return addr;
	}
	
	/**
	 * Get the remote IP address of this cache entry.
	 * @return InetAddress which represents the remote IP address
	 * @throws Exception Thrown if the cache entry is unset.
	 */
	public InetAddress getRemoteIP() throws Exception
	{
		if (!used) {
			throw new Exception("Tried to query an unset CacheEntry!");
		}
		
		return remoteAddress;
	}
	
	/**
	 * Get the remote port of this cache entry.
	 * @return Integer representing the remote port number
	 * @throws Exception Thrown if the cache entry is unset.
	 */
	public int getRemotePort() throws Exception
	{
		if (!used) {
			throw new Exception("Tried to query an unset CacheEntry!");
		}
		
		return remotePort;
	}

	public boolean isUsed()
	{
		return used;
	}
}
