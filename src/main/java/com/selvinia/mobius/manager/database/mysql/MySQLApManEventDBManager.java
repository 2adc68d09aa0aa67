/*
 * Builds paged SELECT text over apmaneventtable from a GenericSearchCondition. It keeps rows with
 * event_id above start and managerid equal to the HostsLoader ID, then narrows them by optional
 * time, address, network, alert type and status keys. Results are ordered by event_id and cut at
 * limit rows. Text values pass through escape, list keys through toIdList and include flags
 * through toFlag. The manager is a lazily created singleton.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.genericmsg.shared.MessageConstants;
import com.selvinia.mobius.manager.database.ApManEventDBManager;

public class MySQLApManEventDBManager extends ApManEventDBManager implements MessageConstants {
	private static MySQLApManEventDBManager apmanEventDBManager;
	
	private MySQLApManEventDBManager() {
	}
	
	public static MySQLApManEventDBManager getApManEventDBManager() {
		if (apmanEventDBManager == null) {
			apmanEventDBManager = new MySQLApManEventDBManager();
		}
		return apmanEventDBManager;
	}

	/**
	 * Doubles backslashes and then single quotes for use inside quoted literals, so it's becomes
	 * it''s.
	 */
	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Trims and parses each comma-separated item, so "1,4" gives "1, 4". A non-number throws
	 * NumberFormatException.
	 */
	private static String toIdList(String ids) {
		StringBuffer sb = new StringBuffer();
		String[] items = ids.split(",");
		for (int i = 0; i < items.length; i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(Long.parseLong(items[i].trim()));
		}
		return sb.toString();
	}

	/**
	 * Renders an include flag as SQL text. Null gives the keyword null, and a number comes back as
	 * parsed, so " 1 " gives 1. Other text becomes 1 for "true" in any letter case and 0
	 * otherwise, so "yes" gives 0.
	 */
	private static String toFlag(String value) {
		if (value == null) {
			return "null";
		}
		String v = value.trim();
		try {
			return String.valueOf(Long.parseLong(v));
		} catch (NumberFormatException e) {
			return Boolean.parseBoolean(v) ? "1" : "0";
		}
	}
    @Override
    protected String getSearchQuery(GenericSearchCondition condition, int start,
            int limit) {
        StringBuffer sb = new StringBuffer();
        sb.append("Select * from apmaneventtable");
        sb.append(" Where ");
        // The rows are ordered by event_id below, so passing the largest event_id of one page as
        // start fetches the next page.
        sb.append("event_id" + " > " + start);
        sb.append(" AND ");
        sb.append("managerid" +" = "
                + HostsLoader.getInstance().getID());
        
        String starttime = condition.getStartTime();
        if(starttime !=null){
            sb.append(" And ");
            sb.append("timestamp"+ " >= '" + escape(starttime)+"'");  
        }
        String endtime = condition.getEndTime();
        if(endtime != null){
            sb.append(" And ");
            sb.append("timestamp"+" <= '" + escape(endtime)+"'");
        }
        
        String monitorAddress = condition.get("MONITOR_ADDRESS");
        if(monitorAddress !=null){
            sb.append(" And ");
            sb.append("monitoraddress"+ " like '"+escape(monitorAddress)+"'");  
        }
        
        String monitorNetwork = condition.get("MONITOR_NETWORK_ADDRESS");
        if(monitorNetwork !=null ){
            sb.append(" And ");
            // Compares the containment of monitoraddress in the given network with the toFlag
            // result; with MONITOR_ISINCLUDE set to "true" the test becomes = 1.
            sb.append("((inet("+"monitoraddress"+") <<= inet('" + escape(monitorNetwork) + "')) = ");
            sb.append(toFlag(condition.get("MONITOR_ISINCLUDE")) + ")");
        }
        String targetAddress =condition.get("TARGET_ADDRESS");
        if(targetAddress!= null){
            sb.append(" And ");
            sb.append("targetipaddress"+ " like '"+escape(targetAddress)+"'");  
        }
        
        String targetNetwork =condition.get("TARGET_NETWORK_ADDRESS");
        if(targetNetwork !=null ){
            sb.append(" And ");
            sb.append("((inet("+"targetipaddress"+") <<= inet'" + escape(targetNetwork) + "') = ");
            sb.append(toFlag(condition.get("TARGET_ISINCLUDE")) + ")");
        }
        
        String selectedTypes = condition.get("ALERT_TYPES");
        // Without ALERT_TYPES, every alert type except 6 is returned. With it, only the listed
        // types are returned, and 6 is included if listed.
        if (selectedTypes != null && selectedTypes.length() != 0) {
            sb.append(" And ");
            sb.append("alerttype" + " In (" + toIdList(selectedTypes) + ")");
        } else {
            sb.append(" And alerttype <> 6");
        }
        String status = condition.get("STATUS");
        // A missing, empty or "ALL" status adds no filter. "OCCURED" selects statustype 1, and any
        // other value selects statustype 0.
        if (status != null && status.length() !=0 && !status.equals("ALL")) {
            sb.append(" And ");
            if(status.equals("OCCURED"))
            sb.append("statustype" + " = 1");
            else
            sb.append("statustype" + " = 0");   
        }
        sb.append(" Order by " + "event_id");
        sb.append(" Limit " + limit);
        return sb.toString();
    }
}
