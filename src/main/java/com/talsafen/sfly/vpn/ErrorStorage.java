/*
 * Counts error events by type and a one-byte code in a flat table of 64 × 256 slots, next to a
 * table that native code fills. incrementCounter packs the type ordinal and code into one index.
 * collectCounters pulls the native table, turns each nonzero slot of both tables into an
 * ErrorCount, and clears only the local table.
 */
package com.talsafen.sfly.vpn;

import java.util.ArrayList;
import java.util.List;

public class ErrorStorage
{
	public enum ErrorType
	{
		EMPTY_ID,
		TUN_PASS_UDP_TO_CONTROL,
		TUN_UNKNOWN_PACKET,
		TUN_SOCKET_FAILED,
		TUN_CONNECT_FAILED,
		TUN_UNKNOWN_TCP_PACKET,
		TUN_WRITE_FAILED,
		TUN_WRITE_UNCOMPLETE,
		TUN_SELECT_FAILED,
		TUN_READ_FAILED,
		UDP_SOCKET_FAILED,
		UDP_BIND_FAILED,
		UDP_CACHE_ENTRY_ALLOC_FAILED,
		UDP_PROTECT_FAILED,
		UDP_REMOTE_RECV_FAILED,
		UDP_REMOTE_BUILD_UDP_FAILED,
		UDP_CTRL_RECV_FAILED,
		UDP_CTRL_RECV_UNKNOWN,
		UDP_INVALID_SOCK_DETECTED,
		UDP_INVALID_LENGTH_PACKET,
		UDP_SENDTO_FAILED,
		UDP_WRITE_TO_TUN_FAILED,
		UDP_WRITE_TO_TUN_UNCOMPLETE,
		UDP_SELECT_FAILED,
		TCP_SERVER_CRITICAL_EXCEPTION,
		TCP_SERVER_BIND_FAILED,
		TCP_SERVER_ACCEPT_UNEXPECTED_CLOSE,
		TCP_SERVER_ACCEPT_FAILED,
		TCP_SERVER_SESSION_START_FAILED,
		TCP_SERVER_SOCKET_CLOSE_FAILED,
		TCP_SERVER_REOPEN,
		TCP_SERVER_TOO_MANY_EXCEPTIONS,
		TCP_SESSION_SOCKET_CLOSE_FAILED,
		TCP_SESSION_TERMINATE_FAILED,
		TCP_SESSION_PROTECT_FAILED,
		TCP_SESSION_REMOTE_CONNECT_FAILED,
		TCP_SESSION_REMOTE_CONNECT_EXCEPTION,
		TCP_SESSION_IDLE_TIMEOUT,
		TCP_SESSION_PUMP_EXCEPTION,
		TCP_SESSION_TOO_MANY_EMPTY_WRITES,
		WATCHDOG_THREAD_CHECK_FAILED,
		WATCHDOG_THREAD_JOIN_FAILED,
		WATCHDOG_MAX_ERRORS_EXCEEDED,
		WATCHDOG_CRITICAL_EXCEPTION,
		WATCHDOG_START_FAILED,
		WATCHDOG_CLOSE_FAILED,
		APP_IDENTIFIER_UNKNOWN_PORT,
		HTTP_HANDLER_OUTPUT_OVERFLOW,
		HTTP_HANDLER_ALREADY_PROXIED,
		INVALID_PACKET,
		MAX_ERROR_TYPE,
	}
	
	/**
	 * One nonzero slot as reported by collectCounters: the error type, its code (0–255) and the
	 * count.
	 */
	public static class ErrorCount
	{
		public ErrorType type;
		public int code;
		public int count;
		
		public ErrorCount(ErrorType type, int code, int count) {
			this.type = type;
			this.code = code;
			this.count = count;
		}
	}
	
	private static final ErrorType [] errorTypes = ErrorType.values();
	
	private static native void updateNativeCounters(int[] nativeCounters);
	
	/**
	 * Index = (ordinal << 8) | code, so each type owns 256 consecutive slots, and 64 types fit in
	 * the 16384 entries.
	 */
	private static int[] localCounters = new int[64 * 256];
	private static int[] nativeCounters = new int[64 * 256];

	private static ArrayList<ErrorCount> collected;

	private static void appendCounters(List<ErrorCount> result, int[] counters) 
	{
		for (int i = 0; i < counters.length; i++) {
			if (counters[i] == 0)
				continue;
			
			// Reverses the packing: index 773 gives type ordinal 773 >> 8 = 3 (TUN_SOCKET_FAILED)
			// and code 773 & 0xFF = 5.
			result.add(new ErrorCount(errorTypes[(i >> 8)], (i & 0xFF), counters[i]));
		}
	}
	
	private static void resetLocalCounters()
	{
		for (int i = 0; i < localCounters.length; i++) {
			localCounters[i] = 0;
		}
	}
	
	public static void addSample(ErrorType type, byte[] sample) {
	}
	
	public static List<ErrorCount> collectCounters()
	{
		collected = new ArrayList<>();
		
		updateNativeCounters(nativeCounters);
		appendCounters(collected, nativeCounters);
		// Native counts are listed before local ones, so one type and code can appear twice in the
		// result. Only the local table is reset afterwards.
		appendCounters(collected, localCounters);
		resetLocalCounters();
		
		return collected;
	}
	
	public static int incrementCounter(ErrorType type) {
		return incrementCounter(type, 0);
	}

	public static int incrementCounter(ErrorType type, int code) {
		int typeInt = (type.ordinal() & 0x3F);
		int record = ((typeInt << 8) | (code & 0xFF));

		// Post-increment returns the count before this event, so the first occurrence returns 0.
		// Codes outside 0–255 are masked to their low byte.
		return localCounters[record]++;
	}
}
