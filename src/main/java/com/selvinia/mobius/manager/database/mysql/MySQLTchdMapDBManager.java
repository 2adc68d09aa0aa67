/*
 * Hands out one TchdMapDBManager instance, created lazily by getTchdMapDBManager and reused after
 * that; it changes nothing in the superclass.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.TchdMapDBManager;

public class MySQLTchdMapDBManager extends TchdMapDBManager {

	private static MySQLTchdMapDBManager tchdMapDBManager=null;
	
	private MySQLTchdMapDBManager() {
		super();
	}
	
	public static TchdMapDBManager getTchdMapDBManager(){
		if(tchdMapDBManager == null){
			tchdMapDBManager =new MySQLTchdMapDBManager();
		}
		return tchdMapDBManager;
	}

	
}
