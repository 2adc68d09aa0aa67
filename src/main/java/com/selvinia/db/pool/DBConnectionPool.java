package com.selvinia.db.pool;

import com.selvinia.db.DBConnectionFactory;
import com.selvinia.db.DPLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * The class DBConnectionPool maintains a pool of DBConnection instances.
 */
class DBConnectionPool{

	/**
	 * Holds only free connections. Leased ones are counted in numberOfLeasedCon, so the pool size
	 * is the sum of both.
	 */
	private List conDBList = null;
	private int numberOfLeasedCon = 0;
	private DBConnectionFactory dbFactory = null;
	private int interval = 1000;
	
	
	/**
	* creates an empty synchronized list and assigns it to List.
	*/
	DBConnectionPool(){
		this.conDBList = Collections.synchronizedList(new ArrayList());
	}
	

	/**
	* initially creates connections in List at startup according  to given definitions.
	* @param initPool initial size of pool instances.
	* @param dbFactory The DBConnectionFactory instance for making  database connections
	*/
	void initPool( int initPool , DBConnectionFactory dbFactory ) throws SQLException , Exception {
		this.dbFactory = dbFactory;
		DBConnection dbCon = null;
		// The first factory failure aborts the loop. Connections created before it stay in the
		// pool.
		for (int i = 0; i < initPool; i++) {
			try {
				dbCon = dbFactory.createDBConnection();
			}
			catch (SQLException e) {
				throw e;
			}
			
			this.conDBList.add(dbCon);
		
		}
		
		DPLogger.POOL_LOG.finest("[INITIALLY] ---> REASEDCOUNT=" + numberOfLeasedCon + "   FREECOUNT=" + getFreeConnectionCount());
	}

	
	/**
	* sets the time to wait the next request for connection objects.
	* @param interval time to wait the next request for connection objects.
	*/
	void setWaitInterval( int interval ) {
		this.interval = interval;
	} 


	/** 
	* creates a new connection and adds it to the pool.
	*/
	void newConnection() throws DBConnectionFailedException {
		try {
				// Adds a free connection without notifying waiters. They find it after their next
				// interval.
				this.conDBList.add(this.dbFactory.createDBConnection());
				DPLogger.POOL_LOG.finest("[CREATED] ---> REASEDCOUNT=" + this.numberOfLeasedCon + "   FREECOUNT=" + this.getFreeConnectionCount());
		}
		catch(SQLException e) {
			DPLogger.EXCEPTION.log(Level.WARNING  , "new connection could not be created. " , e);
			throw new DBConnectionFailedException("Could not create a new connection" , e);
		}
		catch(Exception e) {
			DPLogger.EXCEPTION.log(Level.WARNING  , "new connection could not be created. " , e);
			throw new DBConnectionFailedException("Could not create a new connection" , e);
		}
	}


	/** 
	* returns a free connection object from List, waiting up to the given time.
	* @param timeOut maximum time to wait in milliseconds.
	* @return free connection object.
	*/
	synchronized DBConnection getConnection(int timeOut) throws DBConnectionNotPooledException , DBConnectionFailedException {
		long startTime = System.currentTimeMillis();
		long countDown = timeOut;
		DBConnection dbCon = null;
		// The timeout is checked only after a wait, so the call can run up to one interval past
		// it. With timeOut 2500 and interval 1000 it gives up after the third wait, near 3000 ms.
		while( (dbCon = this.getPooledConnection()) == null ) {
			try {
				// wait releases this pool's lock so returnConnection can run. A normal return does
				// not notify, so waiters recheck only when the interval elapses.
				this.wait(this.interval);
			}
			catch(InterruptedException e) {
				DPLogger.EXCEPTION.log(Level.WARNING , "While waiting for create connection. " , e);
				Thread.currentThread().interrupt();
				throw new DBConnectionNotPooledException("[INTERRUPTED] ---> REASEDCOUNT=" + this.numberOfLeasedCon  + " FREECOUNT=" + this.getFreeConnectionCount());
			}
			countDown = timeOut - (System.currentTimeMillis() - startTime);
			if(countDown <= 0) throw new DBConnectionNotPooledException("[TIMEOUT] ---> REASEDCOUNT=" + this.numberOfLeasedCon  + " FREECOUNT=" + this.getFreeConnectionCount());
 			DPLogger.POOL_LOG.fine("Waiting for free connection. COUNT=" + countDown);
		}
		if(countDown != timeOut) {
			DPLogger.POOL_LOG.fine("connection was assigned after waiting " + (timeOut - countDown) );
			DPLogger.POOL_LOG.fine("Assigned a free connection: REASEDCOUNT=" + this.getLeasedConnectionCount() + "  FREECOUNT=" + this.getFreeConnectionCount() );
		}

		try {
			// A connection handed back in manual-commit mode has its pending work rolled back
			// before reuse. If that fails the connection is dropped and the leased count is not
			// raised.
			if(!dbCon.getAutoCommit()) {
				DPLogger.DB_LOG.warning("Find connection which AutoCommitMode is false. So set auto after calling rollback.");
				dbCon.rollback();
				dbCon.setAutoCommitModeOn();
			}
		}
		catch(SQLException e) {
			try {
				dbCon.destroy();
			}
			catch(SQLException e2) {DPLogger.EXCEPTION.log(Level.WARNING  , "While calls destroy method, " , e2);}
			dbCon = null;
			throw new DBConnectionFailedException("Failed to rollback and setAutoCommit. ERROR=" + e.getMessage() , e);
		}
		this.numberOfLeasedCon++;
		DPLogger.POOL_LOG.finest("[REASED] ---> REASEDCOUNT=" + this.numberOfLeasedCon  + "   FREECOUNT=" + this.getFreeConnectionCount());
		return dbCon;
	}


	/** 
	* returns an in-use connection to the pool of available connections.
	* if the connection is already in the pool, nothing is done; if it is unusable, a new connection replaces it.
	* @param dbCon connection object to return.
	*/
	synchronized void returnConnection(DBConnection dbCon) {
		Statement stmt = null;
		try {
			if (dbCon != null) {
				// Prevents adding the same connection twice and lowering the leased count twice.
				if(this.conDBList.contains(dbCon)) return;	// already pooled
				try {
					// A connection the caller already closed has no inner connection, so this
					// throws and the catch below puts a fresh connection in its place.
					stmt = dbCon.createStatement();	// check if pooled connection is available
					if (stmt == null) {
						dbCon.destroy();
						dbCon = null;
						throw new SQLException("Unable to create statement object.");
					}
					stmt.close();
					stmt = null;
					this.conDBList.add(dbCon);
					this.numberOfLeasedCon--;
				}
				catch (SQLException e) {
					DPLogger.DB_LOG.warning("a pooled connection was unavailable, so a new connectin is created for replacing. ERROR=" + e.getMessage() );
					DPLogger.EXCEPTION.log(Level.WARNING  , "a pooled connection was unavailable, so a new connectin is created for replacing" , e);
					// The leased count drops because the returned connection is no longer
					// leased. If creating its replacement fails, nothing is added.
					this.numberOfLeasedCon--;
					try{
						// creates new connection instance and tries again.
						dbCon = this.dbFactory.createDBConnection();
						this.conDBList.add(dbCon);
						this.notifyAll();
					}
					catch(SQLException e2) { 
						DPLogger.EXCEPTION.log(Level.WARNING  , "a pooled connection was unavailable, and reconnecting also failed" , e2);
					}
					catch(Exception e3) { 
						DPLogger.EXCEPTION.log(Level.WARNING  , "a pooled connection was unavailable, and reconnecting also failed" , e3);
					}
	
				}
			}
			else DPLogger.DB_LOG.warning("The specified connection is null.");
		}
		finally {
			DPLogger.POOL_LOG.finest("[RETURNED] ---> REASEDCOUNT=" + this.numberOfLeasedCon  + "   FREECOUNT=" + this.getFreeConnectionCount());
		}
	}


	/** 
	* closes all connections in pool.
	*/
	void release() throws SQLException {
		DBConnection dbCon = null;
		
		Iterator ite = null;
		synchronized(this.conDBList){
			for(ite = this.conDBList.iterator();ite.hasNext();) {
				dbCon = (DBConnection)ite.next();
				try {
					// The first destroy failure stops the loop and rethrows, leaving later
					// connections in the list. Leased connections are not touched.
					ite.remove();
					dbCon.destroy();	// closed and destroyed.
					dbCon = null;
				}
				catch(SQLException sqe){
					DPLogger.DB_LOG.warning("could not release all connections. ERROR=" + sqe.getMessage() );
					throw sqe;
				}
				finally {
					dbCon = null;
				}
			}
			DPLogger.DB_LOG.info("Released all connections. DBPool count now is " + this.conDBList.size());
		}
	}


	/** 
	* selects a free connection in pool of List.
	* always takes the first connection in the list.
	* @return free connection object in DBConnectionPool, or null if none is free
	*/
	private DBConnection getPooledConnection() {
		DBConnection dbCon = null;

		synchronized(this.conDBList){
			// Get and remove happen under the list lock so two callers cannot take the same
			// connection. The head of the list is taken first.
			if(this.conDBList.size() > 0) {
				dbCon = (DBConnection)this.conDBList.get(0);
				this.conDBList.remove(dbCon);
			}
		}
		return dbCon;
	}


	/** 
	* obtains the number of free connections in pool of List.
	*/
	int getFreeConnectionCount() {
		return this.conDBList.size();
	}


	/** 
	* obtains the number of in-use connections in pool of List.
	*/
	int getLeasedConnectionCount() {
		return this.numberOfLeasedCon;
	}


	/** 
	* adds an existing connection object into pool of List.
	* @param dbCon connection
	*/
	void addConnection(DBConnection dbCon) {
		if(dbCon == null)  {
			throw new NullPointerException();
		}
		this.conDBList.add(dbCon);
	}


	/** 
	* removes a connection object from pool of List and destroys it.
	* @param dbCon connection object which should be removed.
	*/
	synchronized void removeConnection(DBConnection dbCon) {
		synchronized(this.conDBList){
			// A connection not in the free list is taken to be leased, so the leased count is
			// lowered for it.
			if(this.conDBList.contains(dbCon)) this.conDBList.remove(dbCon);
			else this.numberOfLeasedCon--;

			try {
				dbCon.destroy();
			}
			catch(SQLException e) {DPLogger.EXCEPTION.log(Level.WARNING  , "While calls destroy method, " , e);}
			finally {
				dbCon = null;
			}
		}
		DPLogger.DB_LOG.finest("[REMOVED] ---> REASEDCOUNT=" + this.numberOfLeasedCon  + "   FREECOUNT=" + this.getFreeConnectionCount());
	}


}
