/*
 * Pushes server-side responses to registered remote listeners, keyed by each listener's VMID,
 * without making callers wait on remote calls. Callers enqueue a response for one VMID, or for
 * every registered VMID, through fireAction. A FireActionQ thread per VMID drains that queue in
 * batches and calls the listener, counting consecutive failures so the listener is dropped on its
 * third failure in a row. The listener map, the per-VMID queues and the per-VMID thread map are
 * static and shared by every instance, and queue and thread bookkeeping is guarded by the class
 * lock. A shutdown hook, which can be switched on and off, broadcasts a server-down response
 * before the JVM exits.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RemoteListener;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.share.ServerDownException;

import java.rmi.RemoteException;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ActionDispatcher
{
	/**
	 * Compared as count+1 >= MAX_FAIL_COUNT, so with 3 the listener goes on the third failure in a
	 * row; a success resets the count to zero.
	 */
	private static final int MAX_FAIL_COUNT = 3;	// after this many consecutive failures, the listener is removed.
	/**
	 * Maps VMID to ListenerCounter; the synchronized wrapper covers single calls, but iterating it
	 * needs a lock on the map itself, as the broadcast fireAction takes.
	 */
	private static Map listeners = Collections.synchronizedMap(new HashMap());
	private Thread shutdownHook;
	/**
	 * Tracks whether shutdownHook is registered, because Runtime rejects adding the same hook
	 * twice or removing one that is not registered.
	 */
	private boolean isHookSet;
	private static Map fireActionQData; // its key is VMID, and value is List of GenericResponse
	private static Map fireActionThreads; // its key is VMID, and value is FireActionQ
	
	ActionDispatcher()
	{
		// These static maps are replaced on each construction, so creating another dispatcher
		// discards queues and thread entries held until then.
		fireActionQData = new HashMap();
		fireActionThreads = new HashMap();
		shutdownHook = new Thread()
		{
			public void run() { sendServerDown(); }
		};
		// isHookSet is still false here, so this call registers the hook.
		setShutdownHookEnabled(true);
		isHookSet = true;
	}
	
	public void setShutdownHookEnabled(boolean enable)
	{
		if ( enable && ! isHookSet )
		{
			Runtime.getRuntime().addShutdownHook(shutdownHook);
			isHookSet = true;
		}
		else if ( ! enable && isHookSet )
		{
			Runtime.getRuntime().removeShutdownHook(shutdownHook);
			isHookSet = false;
		}
	}
	
	/**
	 * Queues a server-down response for every registered listener, then waits ten seconds so their
	 * threads can deliver it before the queue and thread maps are emptied; an interrupt just ends
	 * the wait early.
	 */
	public void sendServerDown()
	{
		FCLogger.debug.info("Since Server was downed, down code as response is notified.");
		fireAction(new ResponseObject("com.selvinia.framework.E0000000", new ServerDownException("Server was down, number of listener is " + listeners.size())));
		// gives a chance to complete sending ServerDown response message.
		try { Thread.sleep(10000); } catch (java.lang.InterruptedException ie)
		{
		}
		// Once its queue entry is gone, a still-running FireActionQ finds no queue on its next
		// pass and exits.
		fireActionThreads.clear();
		fireActionQData.clear();
	}
	
	/**
	 * Registers under the listener's own VMID, fetched by a remote call; if that call fails the
	 * listener is not registered and nothing is thrown. A listener whose VMID is already known is
	 * ignored, keeping the first one.
	 */
	void addListener(RemoteListener listener)
	{
		VMID vmid;
		try {
			vmid = listener.getVMID();
		}
		catch ( RemoteException re )
		{
			FCLogger.debug.warning("Could not get VMID: " + re.getLocalizedMessage());
			FCLogger.exception.log(Level.WARNING, "Could not get VMID: ", re);
			return;
		}
		if ( ! listeners.containsKey(vmid) )
		{
			listeners.put(vmid, new ListenerCounter(listener));
			FCLogger.debug.info("New listener is added. size:" + listeners.size());
		}
		else
		{
			FCLogger.debug.warning("The specified listener is already exist. VMID=" + vmid);
		}
	}
	
	/**
	 * Also drops any responses still queued for that VMID; its delivery thread then exits on its
	 * next pass.
	 */
	void removeListener(RemoteListener listener)
	{
		VMID vmid;
		try {
			vmid = listener.getVMID();
		}
		catch ( RemoteException re )
		{
			FCLogger.debug.warning("Could not get VMID: " + re.getLocalizedMessage());
			FCLogger.exception.log(Level.WARNING, "Could not get VMID: ", re);
			return;
		}
		removeFromListener(vmid);
		FCLogger.debug.info("listener is removed. size:" + listeners.size());
	}
	
	// check if a listener with the specified vmid is already exists.
	public static boolean hasListener(VMID vmid)
	{
		return listeners.containsKey(vmid);
	}
	
	// fire action by using thread
	public static synchronized void fireAction(VMID vmid, GenericResponse response)
	{
		// The class lock is held here and also in FireActionQ while it checks for an empty queue
		// and deregisters itself, so a response added after that check finds no thread entry and
		// starts a new thread. A queue is created even for a VMID with no listener; the started
		// thread then finds no listener and discards it.
		List q = (List)fireActionQData.get(vmid);
		if ( q == null )
		{
			q = Collections.synchronizedList(new ArrayList());
			fireActionQData.put(vmid, q);
		}
		q.add(response);
		FireActionQ fireActionQThread = (FireActionQ)fireActionThreads.get(vmid);
		// A finished thread stays in the map until replaced, so isAlive is checked as well as
		// null.
		if ( fireActionQThread == null || ! fireActionQThread.isAlive() )
		{
			fireActionQThread = new FireActionQ(vmid);
			fireActionThreads.put(vmid, fireActionQThread);
			fireActionQThread.start();
		}
	}
	
	/**
	 * Synchronized on the class like fireAction, so a removal cannot interleave with an enqueue
	 * for the same VMID.
	 */
	private static synchronized void removeFromListener(VMID vmid)
	{
		listeners.remove(vmid);
		fireActionQData.remove(vmid);
	}
	
	/**
	 * Delivery thread for one VMID; fireAction starts one whenever that VMID has no live thread,
	 * and it runs until its queue is empty or gone.
	 */
	private static class FireActionQ extends Thread
	{
		private VMID vmid;
		
		FireActionQ(VMID vmid)
		{
			this.vmid = vmid;
		}
		
		public void run()
		{
			// Returns without touching fireActionThreads; the thread then ends, and the next
			// fireAction starts a new one because isAlive is false.
			if ( fireActionQData == null || fireActionQData.size() < 1 )
			{
				return;
			}
			FCLogger.debug.fine("Sends response to VMID=" + vmid);
			// The listener is looked up once; if it is removed later, the loop ends when its queue
			// is found missing.
			ListenerCounter listenerCounter = (ListenerCounter)listeners.get(vmid);
			if( listenerCounter != null )
			{
				GenericResponse[] rs = null;
				List q = null;
				do {
					rs = null;
					q = null;
					// This is the same lock fireAction holds, so the empty check and the removal
					// of this thread's entry cannot interleave with an enqueue.
					synchronized ( ActionDispatcher.class )
					{
						q = (List)fireActionQData.get(vmid);
						if ( q == null || q.size() < 1 )
						{
							fireActionThreads.remove(vmid);
							return;
						}
					}
					// The synchronized list uses itself as its lock, so no add can land between
					// toArray and clear; the remote calls then run outside every lock.
					synchronized ( q )
					{
						rs = (GenericResponse[])q.toArray(new GenericResponse[q.size()]);
						q.clear();
					}
					notifyFromQ(vmid, listenerCounter, rs);
				} while(true);
			}
			// Reached only when no listener is registered for the VMID; removing it discards the
			// queued responses along with the queue.
			FCLogger.debug.warning("Failed fireAction, Listener as VMID=" + vmid + " doesn't exist.");
			removeFromListener(vmid);
		}
		
		/**
		 * Delivers the batch in order. Example: three consecutive failing responses move count
		 * from 0 to 1 to 2, and the third sees 2+1 >= 3 and removes the listener and its queue;
		 * the rest of the batch is still attempted.
		 */
		private void notifyFromQ(VMID vmid, ListenerCounter listenerCounter, GenericResponse[] rs)
		{
			sending:
			for ( int i=0; i < rs.length; i++ )
			{
				GenericResponse response = rs[i];
				try {
					listenerCounter.listener.fireAction(response);
					listenerCounter.count = 0;
				}
				catch ( java.rmi.RemoteException re )
				{
					// A ClassNotFoundException anywhere in the cause chain skips this response
					// without touching the failure count.
					for ( Throwable c = re.getCause(); c != null; c = c.getCause() )
					{
						if ( c instanceof java.lang.ClassNotFoundException )
						{
							FCLogger.debug.warning("Failed fireAction, ignore this exception for failure count: " + re.getLocalizedMessage());
							FCLogger.exception.log(Level.WARNING, "Failed fireAction.", re);
							continue sending;
						}
					}
					if ( listenerCounter.count+1 >= MAX_FAIL_COUNT )
					{
						removeFromListener(vmid);
						FCLogger.debug.warning("listener: " + listenerCounter.listener + " is removed since fireAction() failed " + MAX_FAIL_COUNT + " times ");
					}
					else
					{
						listenerCounter.count++;
					}
					FCLogger.debug.warning("Failed fireAction: " + re.getLocalizedMessage());
					FCLogger.exception.log(Level.WARNING, "Failed fireAction.", re);
				}
			}
		}
	}
	
	// fire action to listener with the specified vmid.
	public static void fireAction(VMID vmid, String responseCode, Object responseValue)
	{
		fireAction(vmid, new ResponseObject(responseCode, responseValue));
	}
	
	// fire action to all listeners.
	public static void fireAction(GenericResponse response)
	{	
		// Keys are copied under the map lock so the enqueue loop below runs without holding it;
		// listeners added meanwhile miss this response.
		VMID[] vmids;
		synchronized(listeners)
		{
			FCLogger.debug.fine("Fires action to listener. listener count is " + listeners.size());
			
			if (listeners.size() == 0)
			{
				return;
			}
			vmids = (VMID[])listeners.keySet().toArray(new VMID[listeners.size()]);
		}
		for( int i=0; i < vmids.length; i++ )
		{
			fireAction(vmids[i], response);
		}
	}
	
	public static void fireAction(String responseCode, Object responseValue)
	{
		fireAction(new ResponseObject(responseCode, responseValue));
	}
	
	/**
	 * count holds the listener's consecutive delivery failures.
	 */
	private static class ListenerCounter
	{
		RemoteListener listener;
		int count;
		
		private ListenerCounter(RemoteListener listener)
		{
			this.listener = listener;
			this.count = 0;
		}
	}
}
