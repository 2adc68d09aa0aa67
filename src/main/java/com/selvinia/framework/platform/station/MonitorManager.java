package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.framework.communication.PortLoader;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.communication.client.CommunicatorBundle;
import com.selvinia.framework.communication.client.CommunicatorBundleFactory;
import com.selvinia.framework.communication.client.RequestDispatcher;
import com.selvinia.framework.communication.server.ActionDispatcher;
import com.selvinia.framework.platform.core.MonitoredPeer;
import com.selvinia.framework.platform.core.MonitoredStatus;
import com.selvinia.framework.utils.TaskBufGroup;
import com.selvinia.framework.utils.TaskController;
import com.selvinia.framework.utils.TaskGroup;
import com.selvinia.framework.utils.TaskGroupCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Controls a set of MonitoredPeers.
 */
public class MonitorManager {
	
	/** Default value: once in 30sec. */
	public static int DEFAULT_INTERVAL = 30;
	/** Default value: 5 threads execute. */
	public static int DEFAULT_LIMIT = 5;
	
	/**
	 * Interval and limit are read only in start(), so changes need a restart.
	 */
	private int interval = DEFAULT_INTERVAL;
	private int limit = DEFAULT_LIMIT;
	/**
	 * Peers are keyed "address-port" and mapped to their Target. The map is synchronized because
	 * the task callbacks read it too.
	 */
	private Map peers;
	private TaskController controller;
	private String name, thisAddress;
	private int thisPort;
	
	/**
	 * Creates an instance.
	 * NOTE: The intervals and limit are set to default value.
	 */
	public MonitorManager() {
		this(null);
	}
	
	/**
	 * Creates an instance.
	 * NOTE: The intervals and limit are set to default value.
	 * @param name  this name is embedded in MonitoredStatus object.
	 */
	public MonitorManager(String name) {
		// The name defaults to the host name. The address, RMI port and name identify this station
		// in the status sent from notifyEndPoint.
		HostsLoader loader = HostsLoader.getInstance();
		if (name == null) {
			this.name = loader.getHostName();
		} else {
			this.name = name;
		}
		this.thisAddress = loader.getIPAddress();
		this.thisPort = PortLoader.getInstance().getRMIPort();

		peers = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * Sets the monitoring intervals.
	 * NOTE: The intervals become effective when the controller is restarted.
	 * @param sec  seconds between each task execution.
	 */
	public void setInterval(int sec) {
		this.interval = sec;
	}
	
	/**
	 * Sets the maximum number of execution threads.
	 * NOTE: The limit becomes effective when the controller is restarted.
	 * @param count  maximum number of execution threads.
	 */
	public void setLimit(int count) {
		this.limit = count;
	}
	
	/**
	 * Add a peer for monitoring.
	 * NOTE: The peer is scheduled when the controller is (re)started.
	 * @param peer  The monitored object.
	 * @return boolean  true - Successfully added peer, false - failed.
	 */
	public boolean addPeer(MonitoredPeer peer) {
		if (peer == null) {
			return false;
		}
		// The key is, for example, "hostA-1099". A second peer with the same address and port is
		// refused even if its bind name differs.
		String key = peer.getAddress() + "-" + peer.getPort(); //$NON-NLS-1$
		if (peers.containsKey(key)) {
			return false;
		}
		Target t = new Target(peer);
		peers.put(t.getKey(), t);
		return true;
	}
	
	/**
	 * Remove a peer from the list of monitored bases.
	 * @param peer  The monitored object which you want to remove.
	 * @return boolean  true - Successfully removed peer, false - failed.
	 */
	public boolean removePeer(MonitoredPeer peer) {
		if (peer == null) {
			return false;
		}
		String key = peer.getAddress() + "-" + peer.getPort(); //$NON-NLS-1$
		if (peers.remove(key) == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Remove all monitoring peers set at once.
	 */
	public void clearAllPeers() {
		peers.clear();
	}
	
	/**
	 * Set all monitoring peers given as an array.
	 * @param peers  Monitoring peers to set.
	 * @return boolean  true - Successfully initialized peer registration, false - failed.
	 */
	public boolean resetAllPeers(MonitoredPeer[] peers) {
		// On null the current peers are kept. Null or duplicate entries in the array are skipped
		// silently, and true is still returned.
		if (peers == null) {
			return false;
		}
		this.peers.clear();
		for (int i = 0; i < peers.length; i++) {
			this.addPeer(peers[i]);
		}
		return true;
	}
	
	/**
	 * This will be called at the start point of monitoring of peers for possible pre-processing.
	 * @param targets  array of monitor-able peers.
	 */
	protected void notifyStartPoint(MonitoredPeer[] targets) {
	}
	
	/**
	 * This will be called at the end point of monitoring of peers for post-processing.
	 * @param results  statuses of the monitored peers.
	 */
	protected void notifyEndPoint(MonitoredStatus[] results) {
		// The per-peer statuses are wrapped in one status for this station and fired as
		// "platform.S0000910".
		MonitoredStatus result = new MonitoredStatus(this.thisAddress, this.thisPort, this.name, results);
		ActionDispatcher.fireAction("platform.S0000910", result);
	}
	
	/**
	 * Start monitoring.
	 */
	public void start() {
		// start() acts as a restart. The old controller's tasks are cancelled before a new one is
		// built from the current peers.
		if (controller != null) {
			this.stop();
		}
		synchronized (this) {
			TaskGroupCreator creator = new TaskGroupCreator() {
				protected TaskGroup createTaskGroup(int interval) {
					return new TaskBufGroup(interval) {
						protected void notifyStartPoint(String[] keys) {
							List list = new ArrayList();
							for (int i = 0; i < keys.length; i++) {
								Target t = (Target)peers.get(keys[i]);
								if (t != null) {
									list.add(t.getPeer());
								}
							}
							MonitoredPeer[] p = (MonitoredPeer[])list.toArray(new MonitoredPeer[list.size()]);
							MonitorManager.this.notifyStartPoint(p);
						}
						protected void notifyEndPoint(String[] keys) {
							List list = new ArrayList();
							for (int i = 0; i < keys.length; i++) {
								Target t = (Target)peers.get(keys[i]);
								if (t == null) {
									continue;
								}
								// A fresh MonitoredStatus holds a snapshot of each Target's last
								// status. Later runs do not change statuses already reported.
								MonitoredStatus st = new MonitoredStatus(t.getAddress(), t.getPort(), t.getBindName());
								st.setStatus(t.getStatus());
								list.add(st);
							}
							MonitoredStatus[] s = (MonitoredStatus[])list.toArray(new MonitoredStatus[list.size()]);
							MonitorManager.this.notifyEndPoint(s);
						}
					};
				}
			};
			// The limit caps the execution threads. Peers added after this point are not scheduled
			// until start() is called again.
			controller = new TaskController(creator, limit);
			Iterator itr = peers.values().iterator();
			while (itr.hasNext()) {
				Target t = (Target)itr.next();
				// Each Target is scheduled under its own key. The interval is in seconds, per
				// setInterval.
				controller.schedule(t.getKey(), t, interval);
			}
		}
	}
	
	/**
	 * Stop monitoring.
	 */
	public void stop() {
		synchronized (this) {
			if (controller != null) {
				controller.cancelAll();
				controller = null;
			}
		}
	}
	
	// Each peer.
	private class Target extends TimerTask {
		/**
		 * Last observed status of this peer. It starts as UNKNOWN until the first run.
		 */
		private int status;
		private MonitoredPeer peer;
		private CommunicatorBundle bundle;
		
		private Target(MonitoredPeer peer) {
			this.peer = peer;
			this.status = MonitoredStatus.UNKNOWN;
		}
		
		private String getKey() {
			return this.peer.getAddress() + "-" + this.peer.getPort(); //$NON-NLS-1$
		}
		
		private int getStatus() {
			return this.status;
		}
		
		private MonitoredPeer getPeer() {
			return this.peer;
		}
		
		public String getAddress() {
			return this.peer.getAddress();
		}
		
		public String getBindName() {
			return this.peer.getBindName();
		}
		
		public int getComPort() {
			return this.peer.getComPort();
		}
		
		public int getPort() {
			return this.peer.getPort();
		}
		
		public boolean isSSL() {
			return this.peer.isSSL();
		}
		
		private boolean connect() {
		    if (this.bundle == null) {
		    	// The bundle is made on the first connect and reused on every later run.
		    	this.bundle = CommunicatorBundleFactory.createCommunicatorBundle(
		    						this.peer.getAddress(), 
				        			this.peer.getPort(), 
				        			this.peer.getBindName());
				RequestDispatcher dispatcher = this.bundle.getRequestDispatcher();
				dispatcher.setRMIComPort(this.peer.getComPort());
		    }
		    RequestDispatcher dispatcher = this.bundle.getRequestDispatcher();
		    if (!dispatcher.isConnected()) {
				// false is passed only when the peer was last seen DEAD.
				GenericResponse response = dispatcher.connect(this.status != MonitoredStatus.DEAD);
				String responseCode = response.getResponseCode();
				if ("com.selvinia.framework.S0000000".equals(responseCode)) {
					return true;
				} else {
					return false;
				}
		    }
		    return true;
		}
		
		//------------------------------------------------
		// run() :called by TaskController
		//------------------------------------------------
		public void run() {
			// The peer is DEAD when the connection fails or the reply code is not recognised.
			// N0000000 maps to UNKNOWN.
			if (this.connect()) {
			    RequestDispatcher dispatcher = this.bundle.getRequestDispatcher();
				GenericRequest request = new RequestObject("platform.Q0000900", null);
				GenericResponse response = dispatcher.processRequest(request);
				String responseCode = response.getResponseCode();
				if ("platform.S0000900".equals(responseCode)) {
					this.status = MonitoredStatus.ALIVE;
				} else if ("platform.S0000901".equals(responseCode)) {
					this.status = MonitoredStatus.NOT_READY;
				} else if ("platform.S0000902".equals(responseCode)) {
					this.status = MonitoredStatus.DEAD;
				} else if ("com.selvinia.framework.N0000000".equals(responseCode)) {
					this.status = MonitoredStatus.UNKNOWN;
				} else {
					this.status = MonitoredStatus.DEAD;
				}
			} else {
				this.status = MonitoredStatus.DEAD;
			}
		}
		
	}
	
}
