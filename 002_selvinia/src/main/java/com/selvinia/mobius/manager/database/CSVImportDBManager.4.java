package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Iterator;

public class CSVImportDBManager implements DBManagerConstants {

    protected DBConnection dbConnection = null;
    private CSVDataList csvDataList = null;

	public void registerTerminal(CSVDataList termList)
			throws DBAccessException {
		Logger.MANAGER.info("Execute Importing Terminal SIZE=" + termList.size()+" KEY="+termList.getTag());
		String sql = null;
		int result = 0;
		Iterator iter = termList.iterator();
		while (iter.hasNext()) {
			StringBuffer sb;
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Terminal terminal = (Terminal)csvData.getValue();
			char flag = csvData.getFlag();
			switch(flag){
			case 'I':
				break;
			case 'M':
				if("TerminalName".equalsIgnoreCase(termList.getTag())){
					sql = getSQLToCheckReferenceMACFromName(terminal.getTerminalName(), terminal.getMACAddress());
					try{
						OrderedMap[] referMAC = dbConnection.select(sql);
						if(referMAC.length > 0){
								String log = "Terminal [" + terminal.getTerminalName() + "] is referenced from PermittedTerminal.";
								Logger.MANAGER.warning(log);
								csvData.setError(4);
								throw new DBAccessException(csvData, log);
						}
					}catch(SQLException e){
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
					sb = new StringBuffer();
					sb.append("SELECT ").append(" * ").append(" FROM ").append("Terminal");
					sb.append(" WHERE ").append("Terminal_MACAddress").append("='").append(terminal.getMACAddress()).append("'");
					sb.append(" AND ").append("Terminal_Name").append(" <> ").append("'").append(terminal.getTerminalName()).append("'");
					sql = sb.toString();
					try{
						OrderedMap[] map = dbConnection.select(sql);
						if(map.length > 0){
							Logger.MANAGER.warning("Terminal ["+terminal.getMACAddress()+"] already exist in db.");
							csvData.setError(2);
							throw new DBAccessException(csvData,"Terminal ["+terminal.getMACAddress()+"] already exist in db.");
						}
					}catch(SQLException e){
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
				}
				try{
					if("TerminalName".equalsIgnoreCase(termList.getTag())){
						StringBuffer sqlBf = new StringBuffer();
						sqlBf.append("SELECT ").append("Terminal_MACAddress").append(" FROM ").append("Terminal")
						.append(" WHERE ").append("Terminal_Name").append(" LIKE ").append("'").append(terminal.getTerminalName()).append("'");
						OrderedMap[] macMap = dbConnection.select(sqlBf.toString());
						if(macMap.length > 1){
							String log = "Terminal [" + terminal.getTerminalName() + "] is referenced from PermittedTerminal.";
							Logger.MANAGER.warning(log);
							csvData.setError(4);
							throw new DBAccessException(csvData, log);
						}else if(macMap.length == 1){
							String macAddress = macMap[0].get("Terminal_MACAddress");
							sql = getTerminalIPTBLDeletionSQL(macAddress);
							Logger.MANAGER.fine("Sql = "+ sql);
							Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
							dbConnection.execute(sql);
						}
					}
					sql = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
					Logger.MANAGER.fine("Sql = "+ sql);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
					dbConnection.execute(sql);
					sql = getTerminalModifySql(terminal,termList.getTag());
					result = dbConnection.execute(sql);
					if(terminal.getIpAddress() !=null && terminal.getIpAddress().trim().length()>0){
				    	String[] ipArray = terminal.getIpAddress().split(",");
				    	if(ipArray.length > 1){
					    	for(int i=1;i<ipArray.length;i++){
					    		if( ipArray[i]==null || ipArray[i].trim().length() < 1) continue;
					    		sql = getTerminalIPRegisterSQL(terminal.getMACAddress(),terminal.getAddressType(),ipArray[i]);
					    		Logger.MANAGER.fine("Sql = " + sql);
								Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
								dbConnection.execute(sql);
					    	}
				    	}
				    }
				} catch(SQLException e) {
					Logger.MANAGER.warning("Failed to update Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
					Logger.MANAGER.warning("Failed to update Terminal. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData,"Failed to update Terminal. RETURN="+ result);
				}
				break;
			case 'D':
				if("TerminalName".equalsIgnoreCase(termList.getTag())){
					sql = getSQLToCheckReferenceMACFromName(terminal.getTerminalName(), "");
					try{
						OrderedMap[] referMAC = dbConnection.select(sql);
						if(referMAC.length > 0){
								String log = "Terminal [" + terminal.getTerminalName() + "] is referenced from PermittedTerminal.";
								Logger.MANAGER.warning(log);
								csvData.setError(4);
								throw new DBAccessException(csvData, log);
						}
					} catch(SQLException e) {
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
					sb = new StringBuffer();
					sb.append("delete from ").append("Terminal").append(" where ");
					sb.append("Terminal_Name").append(" ='").append(terminal.getTerminalName()).append("'");
				} else {
					sql = getSQLToCheckReferenceMAC(terminal.getMACAddress());
					try{
						OrderedMap[] referMAC = dbConnection.select(sql);
						if(referMAC.length > 0){
								String log = "Terminal [" + terminal.getMACAddress() + "] is referenced from PermittedTerminal.";
								Logger.MANAGER.warning(log);
								csvData.setError(2);
								throw new DBAccessException(csvData, log);
						}
					}catch(SQLException e){
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
					sb = new StringBuffer();
					sb.append("delete from ").append("Terminal").append(" where ");
					sb.append("Terminal_MACAddress").append(" ='").append(terminal.getMACAddress()).append("'");
				}
				sql = sb.toString();

				try{
					String deletionSQL = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
			    	Logger.MANAGER.fine("Sql = "+ deletionSQL);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
					dbConnection.execute(deletionSQL);
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to delete Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
					Logger.MANAGER.warning("Failed to delete Terminal. RETURN="+result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData,"Failed to update Terminal. RETURN="+ result);
				}
				break;
			default:
				sb = new StringBuffer();
				sb.append("SELECT ").append(" * ").append(" FROM ").append("Terminal");
				sb.append(" WHERE ").append("Terminal_MACAddress").append("='").append(terminal.getMACAddress()).append("'");
				sql = sb.toString();
				try{
					OrderedMap[] map = dbConnection.select(sql);
					if(map.length > 0){
						Logger.MANAGER.warning("Terminal ["+terminal.getMACAddress()+"] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData,"Terminal ["+terminal.getMACAddress()+"] already exist in db.");
					}
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				try{
					sql = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
			    	Logger.MANAGER.fine("Sql = "+ sql);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
					dbConnection.execute(sql);
					sql = getRegisterTerminalSql(terminal);
			    	Logger.MANAGER.fine("Sql = "+sql);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
				    result = dbConnection.execute(sql);
				    if(result < 1){
				    	Logger.MANAGER.warning("Failed to insert Terminal. RETURN=" + result + " SQL=" + sql);
				    	csvData.setError(3);
						throw new DBAccessException(csvData,"Failed to insert Terminal. RETURN=" + result);
				    }
				    if(terminal.getIpAddress() !=null && terminal.getIpAddress().trim().length()>0){
				    	String[] ipArray = terminal.getIpAddress().split(",");
				    	if(ipArray.length > 1){
					    	for(int i=1;i<ipArray.length;i++){
					    		if( ipArray[i]==null || ipArray[i].trim().length() < 1) continue;
					    		sql = getTerminalIPRegisterSQL(terminal.getMACAddress(),terminal.getAddressType(),ipArray[i]);
					    		Logger.MANAGER.fine("Sql = "+sql);
								Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
								dbConnection.execute(sql);
					    	}
				    	}
				    }
				} catch(SQLException e) {
				  	Logger.MANAGER.warning("Failed to insert Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
			}
		}
		csvDataList = termList;
		writeTerminalRegDel();
	}

	public void registerSwitch(CSVDataList swlist)
			throws DBAccessException {
		Logger.MANAGER.info("Execute Importing Switch SIZE=" + swlist.size()+" KEY="+swlist.getTag());
		StringBuffer sb;
		String sql = null;
		int result = 0;
		Iterator iter = swlist.iterator();
		while (iter.hasNext()) {
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Switch sw = (Switch)csvData.getValue();
			char flag = csvData.getFlag();
			switch(flag){
			case 'I':
				break;
			case 'M':
				sql = getSwitchModifySql(sw,swlist.getTag());
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
					Logger.MANAGER.warning("Failed to update Switch. RETURN="+result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData,"Failed to update Switch. RETURN="+ result);
				}
				break;
			case 'D':
				sb = new StringBuffer();
				sb.append("UPDATE ").append("Switch");
				sb.append(" SET ").append("Switch_Deletedate").append("='").append(DateUtils.getSystemDate()).append("'");
				sb.append("WHERE ");
				if(swlist.getTag().equalsIgnoreCase("SwitchName")){
					sb.append("Switchname").append(" = '").append(sw.getSwitchName()).append("'");
				}else if(swlist.getTag().equalsIgnoreCase("SwitchAddress")){
					sb.append("IPAddress").append(" = '").append(sw.getIPAddress()).append("'");
				}else{
					sb.append("Switch_ID").append(" = '").append(sw.getSwitch_id()).append("'");
				}
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to delete Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
					Logger.MANAGER.warning("Failed to delete Switch. RETURN="+result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData,"Failed to update Switch. RETURN="+ result);
				}
				break;
			default:
				sb = new StringBuffer();
				sb.append("SELECT ").append(" * ").append(" FROM ").append("Switch");
				sb.append(" WHERE ").append("Switchname").append("='").append(sw.getSwitchName()).append("'");
				sb.append(" AND ").append("IPAddress").append("='").append(sw.getIPAddress()).append("'");
				sb.append(" AND ").append("Switch_Deletedate").append(" IS NULL ");
				sql = sb.toString();
				try{
					OrderedMap[] map = dbConnection.select(sql);
					if(map.length > 0){
						Logger.MANAGER.warning("Switch ["+sw.getSwitchName()+"/"+sw.getIPAddress()+"] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData,"Switch ["+sw.getSwitchName()+"/"+sw.getIPAddress()+"] already exist in db.");
					}
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to select Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				sql = getRegisterSwitchSql(sw);
				try{
				    result = dbConnection.execute(sql);
				} catch(SQLException e) {
				  Logger.MANAGER.warning("Failed to insert Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
			    Logger.MANAGER.warning("Failed to insert Switch. RETURN=" + result + " SQL=" + sql);
			    csvData.setError(3);
					throw new DBAccessException(csvData,"Failed to insert Switch. RETURN=" + result);
				}
			}
		}
	}
}/* end of CSVImportDBManager */
