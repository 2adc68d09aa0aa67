package com.selvinia.mobius.manager.database;

import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.userterminal.Terminal;

public class CSVImportDBManager implements DBManagerConstants {
	
   private String getTerminalModifySql(Terminal terminal,String TERMINAL_KEY)
	   {
	       StringBuffer sb = new StringBuffer();
	      
	       //update
	       sb.append("UPDATE ");
	       //table name
	       sb.append("Terminal");
	       sb.append(" SET ");
	       
	       //terminalName
	       sb.append("Terminal_Name");
	       sb.append("=");
	       if((terminal.getTerminalName() != null) &&
	    		   (terminal.getTerminalName().trim().length() > 0)) {
	    	   sb.append("'");
	    	   sb.append(DataManager.escapeSpecials(terminal.getTerminalName()));
	    	   sb.append("'");
	       }
	       else {
	    	   sb.append("NULL");
	       }
	       
	       sb.append(", ");
	       //MAC Address
	       sb.append("Terminal_MACAddress");
	       sb.append("=");
	       if((terminal.getMACAddress() != null) &&
	    		   (terminal.getMACAddress().trim().length() > 0)) {
	    	   sb.append("'");
	    	   sb.append(DataManager.escapeSpecials(terminal.getMACAddress()));
	    	   sb.append("'");
	       }
	       else {
	    	   sb.append("NULL");
	       }
	       
	       sb.append(", ");
	       //terminal description.
	       sb.append("Terminal_Description");
	       sb.append("=");
	       if((terminal.getTerminalDescription()!=null)&&(terminal.getTerminalDescription().trim().length()>0))
	       {
	    	   sb.append("'");
	    	   sb.append(DataManager.escapeSpecials(terminal.getTerminalDescription()));
	    	   sb.append("'");
	       }
	       else
	       {
	    	   sb.append("NULL");
	       }
	      
	       //terminal address allocation
	       if(terminal.getTerminalAllocation()!= null) {
	    	   sb.append(", ");
		       sb.append("Address_Allocation");
		       sb.append("= '");
		       sb.append(DataManager.escapeSpecials(terminal.getTerminalAllocation()));
		       sb.append("'");
	       }
	      
	       sb.append(", ");
	       sb.append("addresstype");
	       sb.append("=");
	       sb.append(terminal.getAddressType());
	       
	       sb.append(", ");
	       sb.append("terminal_ipaddress");
	       sb.append("=");
	       if((terminal.getIpAddress() != null)&&(terminal.getIpAddress().trim().length()>=1)) 
	       {
	    	   /* if there are comma separated IP addresses then consider
	    	    * only the first address. */
		   	   String ipArray[] = terminal.getIpAddress().split(",");
			   if (ipArray.length>0) {
		    	   sb.append("'");
		    	   sb.append(DataManager.escapeSpecials(ipArray [0]));
		    	   sb.append("'");
		       	}
		       else
		       {
		    	   sb.append("NULL");
		       }
	    	   sb.append(", ");
	    	   
	       }
       	   else 
       	   {
       		   sb.append("NULL");
       		   sb.append(", ");
       	   }
	 
	       sb.append("Terminal_UserID");
	       sb.append("=");
	       if(terminal.getUserID() > 0) {
	    	   sb.append(terminal.getUserID());	    	   
	       }
	       else {
	    	   sb.append(0);
	       }
	       
	       //organizatin ID
	       sb.append(", organization_id= " + terminal.getOrganizationID());	    
	       
	       //location ID
	       sb.append(", glocation_id= " + terminal.getGLocationID());
	       
	       sb.append(", nlocation_id= " + terminal.getNLocationID());
	       
	       //terminal modify date
	       sb.append(", ");
	       sb.append("Terminal_ModifyDate");
	       sb.append("= '");
	       sb.append(DateUtils.getSystemDate());
	       sb.append("' ");
	      
	       sb.append(" WHERE ");
	      
	       //if already in the system with the terminal name.
	       if(TERMINAL_KEY.equalsIgnoreCase("TerminalName"))
	       {
	       	sb.append("Terminal_Name");
	       	sb.append(" ='");
	       	sb.append(DataManager.escapeSpecials(terminal.getTerminalName()));
	       	sb.append("'");
	       }
	       //mac address
	       else
	       {
		  	sb.append("Terminal_MACAddress");
		  	sb.append(" ='");
		  	sb.append(DataManager.escapeSpecials(terminal.getMACAddress()));
		  	sb.append("'");
	        }
	       return sb.toString();	   
	   		   
	   }//end of method.
  
  
   private String getRegisterTerminalSql(Terminal terminal)
   {
       boolean insertAnd = false;
       StringBuffer sb = new StringBuffer();
       sb.append("INSERT INTO ");
       sb.append("Terminal");
       sb.append(" ( ");
       
       //user id
       if(terminal.getUserID() != 0)
       {
    	   sb.append("Terminal_UserID");
    	   insertAnd = true;
       }
       //mac address
       if((terminal.getMACAddress() != null) &&
    		   (terminal.getMACAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Terminal_MACAddress");
    	   insertAnd = true;
       }
       
       //terminal name.
       if((terminal.getTerminalName() != null) &&
    		   (terminal.getTerminalName().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Terminal_Name");
    	   insertAnd = true;
       }
       
       //description.
       if((terminal.getTerminalDescription() != null) &&
    		   (terminal.getTerminalDescription().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Terminal_Description");
    	   insertAnd = true;
       }
       
       //terminal address allocation
       if((terminal.getTerminalAllocation() != null) &&
    		   (terminal.getTerminalAllocation().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Address_Allocation");
    	   insertAnd = true;
       }
       
       if (insertAnd == true) {//if comma needs to be added.
		   sb.append(" , ");
	   } 
       sb.append("Terminal_AddDate");
       insertAnd = true;
       
       //address type
       if(terminal.getAddressType() >=0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("addresstype");
    	   insertAnd = true;
       }
       
       //terminal ip address
       if((terminal.getIpAddress() != null) &&
    		   (terminal.getIpAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("terminal_ipaddress");
    	   insertAnd = true;
       }
       
       //location id.
       if(terminal.getGLocationID() > 0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
	   sb.append("glocation_id");//glocation id
	   insertAnd = true;
       }
       
       
       
       //organization id.
       if(terminal.getOrganizationID() >0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("organization_id");
    	   insertAnd = true;
       }
       
       //nlocation id.
       
       if(terminal.getNLocationID() >0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("nlocation_id");
    	   insertAnd = true;
       }
      
       //terminal key
       if ((terminal.getTerminalKey() != null) &&
    		   (terminal.getTerminalKey().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("terminal_key");
    	   insertAnd = true;
       }
       	   
       	sb.append(") VALUES (");
       	insertAnd = false;//reset for values.
      
       //user id
       if(terminal.getUserID() != 0)
       {
    	   sb.append(" '" + terminal.getUserID() + "'");
    	   insertAnd = true;
       }
       //MAC Address
       if((terminal.getMACAddress() != null) &&
    		   (terminal.getMACAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getMACAddress()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalName() != null) &&
    		   (terminal.getTerminalName().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalName()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalDescription() != null) &&
    		   (terminal.getTerminalDescription().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalDescription()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalAllocation() != null) &&
    		   (terminal.getTerminalAllocation().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalAllocation()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getEntryDate() != null) && 
    		   (terminal.getEntryDate().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getEntryDate()) + "' ");	
    	   insertAnd = true;
       }
       else {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append(" '" + DateUtils.getSystemDate() + "' ");
    	   insertAnd = true;
       }
       
       if(terminal.getAddressType() >=0) {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + terminal.getAddressType() + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getIpAddress() != null) &&
    		   (terminal.getIpAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   }
    	   /* if there are comma separated IP addresses then consider
	    	    * only the first address. */
	   	   String ipArray[] = terminal.getIpAddress().split(",");
		   sb.append(" '" + DataManager.escapeSpecials(ipArray[0]) + "' ");
    	   insertAnd = true;
       }
       
       if(terminal.getGLocationID() > 0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   }
    	   sb.append("  '" + terminal.getGLocationID() + "' ");
    	   insertAnd = true;
       }
       if(terminal.getOrganizationID() >0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + terminal.getOrganizationID() + "' ");
    	   insertAnd = true;
       }
       
       if(terminal.getNLocationID() > 0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   }
    	   sb.append("  '" + terminal.getNLocationID() + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalKey() != null) &&
    		   (terminal.getTerminalKey().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalKey()) + "' ");
    	   insertAnd = true;
       }      
       sb.append(")");
       return sb.toString();
       
     }//end of method.
   
   
    private String getSwitchModifySql(Switch sw,String SWITCH_KEY)
	  {
		    StringBuffer sb = new StringBuffer();
		    //update
		    sb.append("UPDATE ");
		    sb.append("Switch");
		
		    sb.append(" SET ");
		    sb.append("Addresstype");
		    sb.append("=");
		    sb.append(sw.getAddressType());
		       
		    sb.append(", ");
		    sb.append("Switchname");
		    sb.append("=");
		    if((sw.getSwitchName() != null) &&
		    		(sw.getSwitchName().trim().length()> 0))      	
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchName()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("IPAddress");
		    sb.append("=");
		    if((sw.getIPAddress()!=null)&&(sw.getIPAddress().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getIPAddress()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Description");
		    sb.append("=");
		    if((sw.getDescription()!=null)&&(sw.getDescription().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getDescription()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Productname");
		    sb.append("=");
		    if((sw.getProductName()!=null)&&(sw.getProductName().trim().length() >0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getProductName()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Serialnumber");
		    sb.append("=");
		    if((sw.getSerialNo()!=null)&&(sw.getSerialNo().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSerialNo()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Partnumber");
		    sb.append("=");
		    if((sw.getPartNumber()!=null)&&(sw.getPartNumber().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getPartNumber()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("OSversion");
		    sb.append("=");
		    if((sw.getOsVersion()!=null)&&(sw.getOsVersion().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getOsVersion()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Syscontact");
		    sb.append("=");
		    if((sw.getSysContact()!=null)&&(sw.getSysContact().trim().length() >0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSysContact()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Switchstatus");
		    sb.append("=");
		    if((sw.getSwitchStatus()!=null)&&(sw.getSwitchStatus().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchStatus()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Switch_Modifydate");
		    sb.append("='");
		    sb.append(DateUtils.getSystemDate());
		    sb.append("'");
		    
		    //add organization id
		    sb.append(", ");
		    sb.append("Organization_ID=" + sw.getOrganizationID());
		    
		    //add location ID
		    sb.append(", ");
		    sb.append("Glocation_ID=" + sw.getGLocationID()); 
		       
		    sb.append(" WHERE ");
		       	
		    if(SWITCH_KEY.equalsIgnoreCase("SwitchName"))
		    {
		    	sb.append("Switchname");
		    	sb.append(" = '");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchName()));
		    	sb.append("'");
		    }
		    else if (SWITCH_KEY.equalsIgnoreCase("SwitchAddress"))
		    {
		    	sb.append("IPAddress");
		    	sb.append(" = '");
		    	sb.append(DataManager.escapeSpecials(sw.getIPAddress()));
		    	sb.append("'");
		    }
		    else{
		    	sb.append("Switch_ID");
		        sb.append("=");
		        sb.append(sw.getSwitch_id());
		    }
		       
		    sb.append(" AND ");
		    sb.append("Switch_Deletedate");
		    sb.append(" is NULL");
		       
		    return sb.toString();
	   }
	   
	   private String getRegisterSwitchSql(Switch sw)
	   {
		    StringBuffer sb = new StringBuffer();
		    sb.append("INSERT INTO ");
		    sb.append("Switch");
		    sb.append(" ( ");
		    sb.append("Switch_ID");
		    
		    if((sw.getSwitchName()!=null)&&(sw.getSwitchName().trim().length()>0)) {
		    	sb.append(", ");
			    sb.append("Switchname");
		    }
		       
		    
		    if((sw.getIPAddress()!=null) && (sw.getIPAddress().trim().length()>0)) {
		    	sb.append(", ");
			    sb.append("IPAddress");
		    }        
		    
		    if((sw.getProductName()!=null)&&(sw.getProductName().trim().length()>0)) {
		    	sb.append(", ");
			    sb.append("Productname");
		    }        
		    
		    if((sw.getSerialNo()!=null)&&(sw.getSerialNo().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Serialnumber");
		    }
		         
		       
		    if((sw.getPartNumber()!=null)&&(sw.getPartNumber().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Partnumber");
		    }
		     
		    if((sw.getOsVersion()!=null)&&(sw.getOsVersion().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("OSversion");
		    }
		      
		       
		    if((sw.getSysContact()!=null)&&(sw.getSysContact().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Syscontact");
		    }
		                    
		    if((sw.getSysLocation()!=null)&&(sw.getSysLocation().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Syslocation");
		    }
		      
		    
		    if((sw.getDescription()!=null)&&(sw.getDescription().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Description");
		    }
		      
		    
		    if((sw.getSwitchType()!=null)&&(sw.getSwitchType().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Switchtype");
		    }
		    
		    if((sw.getSwitchStatus()!=null)&&(sw.getSwitchStatus().trim().length()>0)) {
		    	sb.append(" , ");
			    sb.append("Switchstatus");
		    }
		           
		    sb.append(" , ");
		    sb.append("Switch_Adddate");
		    
		    if(sw.getSwitch_ModifyDate()!= null) {
		    	sb.append(" , ");
			    sb.append("Switch_Modifydate");
		    }
		       
		    
		    if(sw.getSwitch_DeleteDate() != null) {
		    	sb.append(" , ");
			    sb.append("Switch_Deletedate");
		    }
		     
		       
		    if(sw.getAuthProtocall() != null) {
		    	sb.append(" , ");
			    sb.append("Authprotocol");
		    }
		      
		       
		    if(sw.getAuthInfo1() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo1");
		    }
		    
		    if(sw.getAuthInfo2() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo2");
		    }
		      
		    
		    if(sw.getAuthInfo3() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo3");
		    }
		     
		    
		    if(sw.getAuthInfo4() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo4");
		    }
		      
		    
		    if(sw.getAuthInfo5()!= null) {
		    	sb.append(" , ");
			    sb.append("Authinfo5");
		    }
		      
		    if(sw.getAuthInfo6()!= null) {
		    	sb.append(" , ");
			    sb.append("Authinfo6");
		    }
		    
		    sb.append(",Glocation_ID");
		    
		    sb.append(",Organization_ID");
		    sb.append(" ) ");    
		    sb.append(" VALUES (");
		    
		    sb.append(sw.getSwitch_id());
		       
		    if((sw.getSwitchName()!=null)&&(sw.getSwitchName().trim().length()>0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSwitchName()));
		        sb.append("'");
		    }
		    
		    if((sw.getIPAddress() !=null) && (sw.getIPAddress().trim().length()>0)) {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getIPAddress()));
		        sb.append("'");
		    }
		        
		    if((sw.getProductName()!=null)&&(sw.getProductName().trim().length()>0)) {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getProductName()));
		        sb.append("'");
		     }
		    
		    if((sw.getSerialNo()!=null)&&(sw.getSerialNo().trim().length()!=0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSerialNo()));
		        sb.append("'");
		    }
		        
		    if((sw.getPartNumber()!=null)&&(sw.getPartNumber().trim().length()!=0))
		    {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getPartNumber()));
		    	sb.append("'");
		    }
		       
		    if((sw.getOsVersion()!=null)&&(sw.getOsVersion().trim().length()!=0)){
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getOsVersion()));
		    	sb.append("'");
		    }
		       
		    if((sw.getSysContact()!=null)&&(sw.getSysContact().trim().length()!=0))
		    {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getSysContact()));
		    	sb.append("'");
		    }
		
		    if((sw.getSysLocation()!=null)&&(sw.getSysLocation().trim().length()!=0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSysLocation()));
		        sb.append("'");
		    }
		               
		    if((sw.getDescription()!=null)&&(sw.getDescription().trim().length()!=0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getDescription()));
		        sb.append("'");
		    }
		      
		       
		    if((sw.getSwitchType()!=null)&&(sw.getSwitchType().trim().length()!=0))
		    {
		        sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSwitchType()));
		        sb.append("'");
		    }
		       
		    if((sw.getSwitchStatus()!=null)&&(sw.getSwitchStatus().trim().length()>0)) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchStatus()));
		    	sb.append("'");
		    }
		    
		    sb.append(", '");
		    
		    if((sw.getSwitch_AddDate() != null )&& (sw.getSwitch_AddDate().trim().length()!=0))
		    {
		    	sb.append(DataManager.escapeSpecials(sw.getSwitch_AddDate()));
		    	sb.append("'");
		    }
		    else {
		    	sb.append(DateUtils.getSystemDate());
		        sb.append("'");
		    }
		    
		    if(sw.getSwitch_ModifyDate()!= null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(String.valueOf(sw.getSwitch_ModifyDate())));
		    	sb.append("'");
		    }
		
		    if(sw.getAuthProtocall() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthProtocall()));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo1() != null) {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getAuthInfo1()));
		        sb.append("'");
		     }
		       
		    if(sw.getAuthInfo2() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthInfo2()));
		    	sb.append("'");
		    }
		     
		    if(sw.getAuthInfo3() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthInfo3()));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo4() != null) {
		    	sb.append(", '");
		    	sb.append(String.valueOf(DataManager.escapeSpecials(sw.getAuthInfo4())));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo5() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthInfo5()));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo6() != null) {
		    	sb.append(", '");
		    	sb.append(String.valueOf(DataManager.escapeSpecials(sw.getAuthInfo6())));
		    	sb.append("'");
		    }
		       
		    sb.append(", ");
		    sb.append(sw.getGLocationID());
		    
		    sb.append(", ");
		    sb.append(sw.getOrganizationID());
		    
		    sb.append(")");
		    
		    return sb.toString();
	   }

}
