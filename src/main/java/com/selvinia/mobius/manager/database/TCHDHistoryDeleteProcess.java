/*
 * Deletes TCHD history data on a background thread and sends the outcome to the client named by a
 * VMID. A single shared instance is used: start stores the VMID and search constraints, sets
 * running, and starts a new thread on this object. run waits one second, deletes through
 * TchdDBManager using constraints.getTime(), and builds a response from a message key. It then
 * fires the response through ActionDispatcher and clears running. setManagerAddress should be
 * called before start so the address appears in the response.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.server.ActionDispatcher;
import com.selvinia.mobius.tchd.TCHDSearchConstraints;
import com.selvinia.mobius.utils.logger.Logger;

import java.rmi.dgc.VMID;
import java.sql.SQLException;

public class TCHDHistoryDeleteProcess implements Runnable 
{
	private static final TCHDHistoryDeleteProcess INSTANCE = new TCHDHistoryDeleteProcess();
	
	/**
	 * Volatile because the caller's thread reads it through isRunning while the worker thread
	 * writes it.
	 */
	private volatile boolean running;
	
	private VMID vmid;
	private TCHDSearchConstraints constraints;
	private String managerAddress;
	
	private TCHDHistoryDeleteProcess()
	{
		
	}
	
	/**
	 * Singleton
	 */
	public static TCHDHistoryDeleteProcess getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Check if a process is running(thread of this class is running).
	 */
	public boolean isRunning()
	{
		return running;
	}
	
	/**
	 * start.
	 *
	 * @param vmid
	 * @param constraints
	 */
	public void start(VMID vmid, TCHDSearchConstraints constraints)
	{
		// Each call overwrites the VMID and constraints, and start itself does not check
		// isRunning.
		this.vmid = vmid;
		this.constraints = constraints;
		
		// Set before the thread starts, so isRunning is already true when start returns.
		running = true;
		new Thread(this).start();
	}
	
	/**
	 * Execute deletion
	 *
	 */
	@Override
	public void run()
	{
		// isRunning reports true from start until the response has been fired.
		running = true;
		
		
		try 
		{
			// An interrupt during this one-second pause is ignored and the deletion goes ahead.
			Thread.sleep(1000);
		}
		catch (InterruptedException ie) {}
		
		GenericResponse response = null;
		
		try 
		{
            TchdDBManager tchdDBManager = DataManager.getTchdDBManager();

            int result = tchdDBManager.deleteTCHDHistoryData(constraints.getTime());
            
            // A result below 1 means nothing was deleted, and the response then carries only the
            // manager address.
            if(result < 1){// 入力されたデータがない場合
                response = new ResponseObject("koban.history.E920191", managerAddress);
            }else{ 
                String args[] = new String[2];
                args[0] = managerAddress;
                // The second argument is the number of deleted records as text, for example "12".
                args[1] = result+"";
                response = new ResponseObject("koban.history.S0220190", args);
            }
			
			Logger.MANAGER.fine("TCHD DATA Deleted: " +result);
		}
		catch (DBConnectionNotPooledException dbnpe)
		{
			response = new ResponseObject("koban.database.E0900016", null);
			
			Logger.MANAGER.fine("Data base pool timed out");
		}
		catch (DBConnectionFailedException dbcfe) 
		{
			response = new ResponseObject("koban.database.E0900015", null);
			Logger.MANAGER.warning("Failed to delete tchd since DB connection down.");
		}
		catch (SQLException sqle) 
		{
			response = new ResponseObject("koban.history.E0920190", null);
			
			Logger.MANAGER.fine("Error deleting data");
		}
		
		// The response is sent whether the deletion succeeded or hit one of the three caught
		// exceptions.
		ActionDispatcher.fireAction(vmid, response);
		
		running = false;
	}

	public void setManagerAddress(String address) {
		managerAddress = address;
	}
	

}
