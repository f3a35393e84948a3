/*
 * Keeps the tunnel packet handler and the SOCKS client threads alive while a VPN session runs.
 * run() refuses to start once the stop latch has reached zero, then monitor() wakes every 1000 ms
 * and calls checkThreads, which restarts a missing or dead handler or client and calls terminate()
 * when probing the tunnel descriptor throws. terminate() counts the one-shot latch down, which
 * ends the loop, and run then stops both workers and closes the descriptor. The two worker
 * references are static, so every watchdog instance sees and replaces the same pair. The
 * descriptor is set only through startTunPacketHandler, so it must be given before run begins or
 * the first probe ends the session.
 */
package com.talsafen.sfly.vpn;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.talsafen.sfly.proxy.SocksClient;
import com.talsafen.sfly.utils.ExceptionLogger;
import com.talsafen.sfly.utils.Logger2;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VpnWatchdogThread extends Thread {
	/**
	 * The ordinals of these values are passed as the extra argument to ErrorStorage counters, so
	 * reordering them changes what earlier recorded counts mean.
	 */
	private enum ThreadKind {
		EMPTY,
		TUN_PACKET_HANDLER_THREAD,
		UDP_HOOK_HANDLER_THREAD,
		TCP_PROXY_SERVER_THREAD,
		ERROR_COLLECTOR_THREAD,
		VPN_WATCHDOG_THREAD,
		HTTP_CACHE_PROXY_SERVER_THREAD
	}
	
	
	
	
	
	private class WatchdogException extends IOException {
		private static final long serialVersionUID = 1L;

		public WatchdogException(String message)
		{	}
	}
	
		
	private Context context;
	
	/**
	 * Static: replaced on every restart and set to null by stopTunPacketHandler, but left set by
	 * testKillTun.
	 */
	private static TunPacketHandler tunPacketHandler;
	
	private static SocksClient socksClient;
	
	/**
	 * Volatile because other threads read it through isUP while run changes it on this thread.
	 */
	private volatile boolean running;
	private ParcelFileDescriptor tunFd;
	/**
	 * Starts at one; after terminate() it stays at zero, so an instance whose latch is spent
	 * aborts at once in run.
	 */
	private CountDownLatch stopLatch;
	private int errorCount;
	private Date startTime;
	
	private LocalVpnService vpnService;
	
	public VpnWatchdogThread(LocalVpnService vpnService) 
	{
		// The worker threads this watchdog creates get the application context, not the service.
		context = vpnService.getApplicationContext();
		running = false;
		stopLatch = new CountDownLatch(1);
		this.vpnService = vpnService;
	}
	
	
	//low frequency monitoring - every 1000 ms.
	private void monitor()
	{
		// The loop ends on interrupt, on an unexpected await failure, on the latch reaching zero,
		// or on a WatchdogException; any other failure in checkThreads is counted and the next
		// round tries again.
		boolean terminate = false;
		boolean latchZero = false;
		
		//monitor the TunPacketHandler and SocksClient threads
		while (!terminate) 
		{
			try 
			{
				// await returns true as soon as the latch hits zero and false after the 1000 ms
				// timeout, so terminate() ends the wait at once instead of after a full second.
				latchZero = stopLatch.await(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) 
			{
				Logger2.logV("Signaled to stop");
				terminate = true;
				// With terminate set, continue goes straight to the loop test and leaves it.
				continue;
			}catch (Exception e)
			{
				Logger2.logV("Unexpected Exception caught, will terminate");
				ExceptionLogger.logException(e);
				terminate = true;
				ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_CRITICAL_EXCEPTION);
				continue;
			}
			
			
			if (latchZero) 
			{
				//The latch counter reached zero - This means the service needs to shut down
				Logger2.logV("the count reached zero, will stop.");
				terminate = true;
				continue;				
			}
			
			try {
				checkThreads();
			} catch (WatchdogException e) 
			{
				terminate = true;
				ExceptionLogger.logException(e);
				ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_MAX_ERRORS_EXCEEDED);
			} catch (Exception e)
			{
				Logger2.logV("Unexpected Exception caught while checking threads!");
				ExceptionLogger.logException(e);
				ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_THREAD_CHECK_FAILED,
						ThreadKind.VPN_WATCHDOG_THREAD.ordinal());
			}
			
		}
	}
	
	/**
	 * The handler and client are restarted before the descriptor is probed, so a pass that finds a
	 * broken descriptor may still have started fresh workers, which run's shutdown then stops.
	 */
	private void checkThreads() throws WatchdogException
	{
		
		//Check if the TunPacketHandler is UP		
		if ((tunPacketHandler == null) || (tunPacketHandler.isAlive() == false)) 
		{
			Logger2.logV("TunPacketHandler has died!");
			if (null == tunPacketHandler) {
				Logger2.logV("TunPacketHandler has died! - tunPacketHandler is null");
			} else {
				Logger2.logV("TunPacketHandler has died! - tunPacketHandler is not alive.");
				// A dead handler is still passed through the stop routine so its static reference
				// is cleared before a new one is stored.
				stopTunPacketHandler();
			}
			// A new handler is started on the current tunFd.
			startTunPacketHandler(tunFd);
		}//end check TunPacketHandler
		
		//Check if the SocksClient is UP		
		if ((socksClient == null) || (socksClient.isAlive() == false)) 
		{
			Logger2.logV("SocksClient has died! Restarting it...");
			if (null == socksClient) {
				Logger2.logV("SocksClient has died! - socksClient is null");
			} else {
				Logger2.logV("SocksClient has died! - socksClient is not alive.");
				stopSocksClient();
			}
			startSocksClient();
		}//end check SocksClient
		
		//check if the vpn fd is broken
		try {
			// getFd is used only as a probe; it throws once the descriptor is closed, and a null
			// tunFd throws here too, so both cases end the session.
			tunFd.getFd();
		} catch (Exception e) {
			Logger2.logV("VPN FD is error. now stop vpn and send messge to ui.");
			// This only counts the latch down; monitor sees zero on its next await, and run
			// performs the actual shutdown.
			terminate();
			
			if (vpnService != null)
				vpnService.setVpnConnected(false, true);
			
			Logger2.logV("WatchDog service [disconnectBlocking] call setVpnConnected(false)");
		}
		
	}
	
	
	/**
	 * tunFd is set to null only after a successful close, so after an IOException finalize will
	 * try again.
	 */
	private void closeTunFd()
	{
		try 
		{
			if (tunFd != null) 
			{
				tunFd.close();
				tunFd = null;
			}
		
		} catch (IOException e) 
		{
			Logger2.logV("Exception caught when tried to close Tunnel FD");
			ExceptionLogger.logException(e);
			ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_CLOSE_FAILED);
		}
	}
	
	
	/**
	 * The static reference is overwritten without stopping an older client, so callers first check
	 * that it is null or dead. A failure is logged and counted, never rethrown.
	 */
	public void startSocksClient() {
		try 
		{
			Logger2.logV("Starting SocksClient thread..");
			socksClient = new SocksClient(context);
			socksClient.start();
			Logger2.logV("SocksClient restart is Done...");
		} catch (Exception e) 
		{
			Logger2.logV("Failed Starting SocksClient thread! Aborting!");
			ExceptionLogger.logException(e);
			ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_START_FAILED);
		}
	}
	
	/**
	 * Asks the client to end, waits up to 1000 ms, interrupts it if still alive, and clears the
	 * reference in every case, so the next check will start a new one.
	 */
	public void stopSocksClient() {
		if (socksClient != null) 
		{
			Logger2.logV("Terminating socksClient.., call socksClient.terminate()");
			socksClient.terminate();
			
			Logger2.logV("Joining socksClient..");
			try
			{
				// An interrupt during the join is swallowed and the method carries on to the
				// liveness check.
				socksClient.join(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			
			if (socksClient != null)
			{
				if (socksClient.isAlive())
				{
					Logger2.logV("Timeout Occured while waited for socksClient to terminate!");
					
					ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_THREAD_JOIN_FAILED, 
							                      ThreadKind.TUN_PACKET_HANDLER_THREAD.ordinal());
					socksClient.interrupt();	
				}
			}//end if (socksClient != null)
			
			socksClient = null;		
		} else 
		{
			Logger2.logV("Terminating socksClient.., socksClient is null");
		}
	}
	
	
	/**
	 * The handler is stopped before the client; with both join timeouts the call can block for
	 * about 1.2 seconds.
	 */
	public void shutDownThreads() 
	{
		stopTunPacketHandler();
		stopSocksClient();
	}//end shutDownThreads()
	
	public void startTunPacketHandler(ParcelFileDescriptor tunFd) 
	{
		// The descriptor is kept even when creating the thread fails, so later probes and restarts
		// still use it.
		this.tunFd = tunFd;
		try 
		{
			Logger2.logV("Starting TunPacketHandler thread..");
			tunPacketHandler = new TunPacketHandler(this.tunFd, context);
			tunPacketHandler.start();
			Logger2.logV("TunPacketHandler thread is up!");
		} catch (Exception e) 
		{
			Logger2.logV("Failed Starting TunPacketHandler thread! Aborting!");
			ExceptionLogger.logException(e);
			ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_START_FAILED);
		}
	}
	
	/**
	 * Stops the handler like stopTunPacketHandler but keeps the static reference, so checkThreads
	 * finds it dead on its next pass and goes through the restart path.
	 */
	public void testKillTun()
	{			
		if (tunPacketHandler != null) 
		{
			Logger2.logV("Terminating TunPacketHandler..");
			tunPacketHandler.terminate();
			
			Logger2.logV("Joining TunPacketHandler..");
			try
			{
				tunPacketHandler.join(200);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (tunPacketHandler.isAlive())
			{
				Logger2.logV("Timeout Occured while waited for tunPacketHandler to terminate!");
				
				ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_THREAD_JOIN_FAILED, 
						                      ThreadKind.TUN_PACKET_HANDLER_THREAD.ordinal());
				tunPacketHandler.interrupt();	
			} 
		}
	}

	public void stopTunPacketHandler()
	{			
		if (tunPacketHandler != null) 
		{
			Logger2.logV("Terminating TunPacketHandler..");
			tunPacketHandler.terminate();
			
			Logger2.logV("Joining TunPacketHandler..");
			try
			{
				// Waits at most 200 ms, shorter than the client's 1000 ms.
				tunPacketHandler.join(200);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (tunPacketHandler != null)
			{
				if (tunPacketHandler.isAlive())
				{
					Logger2.logV("Timeout Occured while waited for tunPacketHandler to terminate!");
					
					ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_THREAD_JOIN_FAILED, 
							                      ThreadKind.TUN_PACKET_HANDLER_THREAD.ordinal());
					tunPacketHandler.interrupt();	
				} 
			}//end if (tunPacketHandler != null)
			
			tunPacketHandler = null;		
		}
	}
	
	/**
	 * Only the SOCKS client is started here, and only when none exists; the handler is started
	 * separately with the descriptor. Because startSocksClient catches its own failures, this
	 * returns true even when the client did not start.
	 */
	public boolean startThreads() 
	{
		boolean result = false;
		try 
		{
			Logger2.logV("Starting Threads..");

			if (socksClient == null) { startSocksClient(); }
		
			Logger2.logV("Threads are up!");
			result = true;
		} catch (Exception e) 
		{
			result = false;
			Logger2.logV("Failed Starting Threads! Aborting!");
			ExceptionLogger.logException(e);
			ErrorStorage.incrementCounter(ErrorStorage.ErrorType.WATCHDOG_START_FAILED);
		}
		
		return result;
	}	
	
	
	
	
	
	/**
	 * Closes the descriptor only if run never reached its own close.
	 */
	@Override
	public void finalize()
	{
		if (tunFd != null) 
		{
			Logger2.logV("Tunnel FD wasn't closed on finalize.. Will close it now");
			closeTunFd();
		}
	}

	public boolean isUP() 
	{
		return running;
	}
		
	
	@Override
	public void run() 
	{
		try 
		{
			running = true;
		
			// A zero count means terminate() was already called, before start or by an earlier
			// run, and nothing is started or shut down.
			if (stopLatch.getCount() <= 0) 
			{
				Logger2.logV("VpnWatchdogThread already ran! Aborting..");
				running = false;
				return;
			}
			
			errorCount = 0;
			startTime = new Date();
			
			Logger2.logV("VpnWatchdogThread Starting..");
			
			monitor();
			
			//we signalled to stop or an exception was caught 
			Logger2.logV("Shutting down all threads..");
			shutDownThreads();
			
			Logger2.logV("Closing VPN");
			closeTunFd();
						
			Logger2.logV("Going down..");
			running = false;
		} finally 
		{
			// Ensures isUP reports false even if monitor, shutdown or close throws.
			running = false;
		}
	}
	
	
	/**
	 * Calling this more than once has no further effect, since counting down a latch already at
	 * zero does nothing.
	 */
	public void terminate()
	{
		stopLatch.countDown();
	}

}
