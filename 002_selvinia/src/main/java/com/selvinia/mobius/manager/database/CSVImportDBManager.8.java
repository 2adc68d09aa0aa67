package com.selvinia.mobius.manager.database;

import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.userterminal.User;

public class CSVImportDBManager implements DBManagerConstants
{
	private String getRegisterOrgSql(Organization org){
		boolean usingRightNow = false;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("organization");
		sb.append(" ( ");
		if(org.getID() > 0)
		{
			if(usingRightNow == true)
		      sb.append(" , ");
			sb.append("organization_id");
			usingRightNow = true;
		}
		
		if(org.getDisplayName() != null && !org.getDisplayName().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
		    sb.append("display_name");
			usingRightNow = true;
		}
		
		if(org.getPath() != null && !org.getPath().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
		    sb.append("path");
			usingRightNow = true;
		}
		
		
		if(usingRightNow == true)
		      sb.append(" , ");   
		
		sb.append("organization_adddate");
		
		usingRightNow = false;      
		sb.append(") VALUES (");
			
		if(org.getID() > 0)
		{
			if(usingRightNow == true)
		      sb.append(" , ");
			sb.append("  '" + org.getID()  + "' ");  	
			usingRightNow = true;
		}
		
		if(org.getDisplayName() != null && !org.getDisplayName().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(org.getDisplayName())   + "' ");  	
			usingRightNow = true;
		}
		
		if(org.getPath() != null && !org.getPath().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(org.getPath())  + "' ");  	
			usingRightNow = true;
		}
		if(usingRightNow == true)
		      sb.append(" , ");
	    sb.append("  '" + DateUtils.getSystemDate() + "' ");
	    usingRightNow = true;
	    
		sb.append(")");	
		   
		return sb.toString();  
	}
	
	private String getOrgModifySql(Organization org, String ORG_KEY)
	{
		StringBuffer sb = new StringBuffer();	
		sb.append("UPDATE ");
		sb.append("organization");
		sb.append(" set ");
        
		//displayName
		if(org.getDisplayName() != null && org.getDisplayName().trim().length() != 0){
	     	sb.append("display_name" + "= '" + DataManager.escapeSpecials(org.getDisplayName())+ "', ");
		}else{
			sb.append("display_name" + " = NULL , ");
		}		
		
		//organizationPath
		if(org.getPath() != null && org.getPath().trim().length() != 0){
	     	sb.append("path" + "= '" + DataManager.escapeSpecials(org.getPath())+ "', ");
		}else{
			sb.append("path" + " = NULL , ");
		}	
		//delete date
		if(org.getDeleteDate() != null && org.getDeleteDate().trim().length() != 0){
	     	sb.append("organization_deletedate" + "= '" + DataManager.escapeSpecials(org.getDeleteDate())+ "', ");
		}else{
			sb.append("organization_deletedate" + " = NULL , ");
		}
		//add date (last column, no trailing comma)
		if(org.getAddDate() != null && org.getAddDate().trim().length() != 0){
	     	sb.append("organization_adddate" + "= '" + DataManager.escapeSpecials(org.getAddDate())+ "' ");
		}else{
			sb.append("organization_adddate" + " = '" + DateUtils.getSystemDate()+ "' ");
		}


		sb.append(" where ");
		if(ORG_KEY.equalsIgnoreCase("DisplayName"))
		{
			sb.append("display_name");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(org.getDisplayName()));
			sb.append("'");
		}
		else if(ORG_KEY.equalsIgnoreCase("Path"))
		{
			sb.append("path");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(org.getPath()));
			sb.append("'");
		}
		else if(ORG_KEY.equalsIgnoreCase("OrgID"))
		{
			sb.append("organization_id");
			sb.append(" = '");
			sb.append(org.getID() );
			sb.append("'");			
		}
		return sb.toString(); 
	}	
	
	private String getRegisterPortSql(Port portObj)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Port");
		sb.append(" ( ");
		sb.append("port_id");
		sb.append( " , ");
		sb.append("portname");
		sb.append( " , ");
		sb.append("portnumber");

		if(portObj.getVlan_id() >= 0)
		{
		  sb.append(" , ");
		  sb.append( "vlan_id");
		}

		sb.append(" , ");
		sb.append("mediatype");

		sb.append(" , ");
		sb.append("portsecuritytype");
		sb.append(" ," );
		sb.append("portstatus");

		sb.append(" , ");
		sb.append("port_adddate");
		if(portObj.getNetwork_id() != -1)
		{
			sb.append(" , ");
			sb.append("network_id");

		}
	
		sb.append(" , ");
		sb.append("switch_id");

		sb.append(" , ");
		sb.append("glocation_id");

		sb.append(" , ");
		sb.append("nlocation_id");
		sb.append(" ) ");
		sb.append(" VALUES (");

		sb.append("'" + portObj.getPort_id() + "',");

		sb.append(" '" + DataManager.escapeSpecials(portObj.getPortName()) + "', ");	

		sb.append(" '" + portObj.getPortNumber() + "', ");	

		if(portObj.getVlan_id() >= 0)
		{
		  sb.append(" '" + portObj.getVlan_id() + "', ");
		}	
		
		sb.append(" '" + DataManager.escapeSpecials(portObj.getMediaType())  + "', ");	
		
		sb.append(" '" + DataManager.escapeSpecials(portObj.getPortSecurityType())   + "', ");	
		
		sb.append(" '" + DataManager.escapeSpecials(portObj.getPortStatus())  + "', ");	
	
		if(portObj.getPort_AddDate() != null && portObj.getPort_AddDate().trim().length() != 0)
		{
		  sb.append(" '" + DataManager.escapeSpecials(portObj.getPort_AddDate()) + "', ");				
		}
		else
		{
		  sb.append(" '" + DateUtils.getSystemDate() + "' ,");				
		}
		
		if(portObj.getNetwork_id() != -1)	
		{
			sb.append(" '" + (portObj.getNetwork_id()) + "', ");
		}
		
		sb.append(" '" + portObj.getSwitch_id() + "' ,");
		
		// location ids fall back to the dummy location 1
		if(portObj.getGlocation_id()>0)	
		{
			sb.append(" '" + (portObj.getGlocation_id()) + "' ,");
		}
		else
		{
			sb.append(" '1' ,");
		}
		
		if(portObj.getNlocation_id()>0)	
		{
			sb.append(" '" + (portObj.getNlocation_id()) + "' )");
		}
		else
		{
			sb.append(" '1' )");
		}
		return sb.toString();
	}
	
	private String getSQLToUpdatePort(Port newPort)
	{
		StringBuffer sb= new StringBuffer();
		sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Port");
		sb.append(" SET ");
		sb.append("vlan_id");
		sb.append(" = ");
		if(newPort.getVlan_id() > 0)
		{
			sb.append(" " + newPort.getVlan_id());
		}
		else
		{
			sb.append("0");
		}

		sb.append(", ");
		sb.append("portname");
		sb.append(" = ");

		if(newPort.getPortName() != null && newPort.getPortName().trim().length()>0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getPortName()));
			sb.append("'");

		}
		else
		{
			sb.append("0");
		}
		
		sb.append(", ");
		sb.append("portnumber");
		sb.append(" = ");
		if(newPort.getPortNumber() > 0)
		{
			sb.append(newPort.getPortNumber());
		}
		else
		{
			sb.append("0");
		}
		
		sb.append(", ");
		sb.append("mediatype");
		sb.append("= ");
		
		if(newPort.getMediaType() != null && newPort.getMediaType().trim().length()>0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getMediaType()));
			sb.append("'");

		}
		else
		{  
			sb.append(" NULL");
		}
		
		sb.append(", ");
		sb.append("portsecuritytype");
		sb.append("= ");
		if(newPort.getPortSecurityType() != null && newPort.getPortSecurityType().trim().length()>0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getPortSecurityType()));
			sb.append("'");

		}
		else
		{   
			sb.append(" NULL");
		}
	
		if(newPort.getPort_ModifyDate() != null && newPort.getPort_ModifyDate().trim().length()>0)
		{
			sb.append(", ");
			sb.append("port_modifydate");
			sb.append("= ");
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getPort_ModifyDate()));
			sb.append("'");
		}

		sb.append(", ");
		sb.append("network_id");
		sb.append(" = ");		
		if(newPort.getNetwork_id() > 0)
		{
			sb.append(newPort.getNetwork_id());
		}
		else
		{
			sb.append(" NULL ");
		}

		sb.append(", ");
		sb.append("glocation_id");
		sb.append(" = ");		
		if(newPort.getGlocation_id() > 0)
		{
			sb.append(newPort.getGlocation_id());
		}
		else
		{
			sb.append(1);
		}

		sb.append(", ");
		sb.append("nlocation_id");
		sb.append(" = ");		
		if(newPort.getNlocation_id() > 0)
		{
			sb.append(newPort.getNlocation_id());
		}
		else
		{
			sb.append(1);
		}
		sb.append(" WHERE port_id = "+newPort.getPort_id());

		return sb.toString();	
	}

	private String getUserModifySql(User user, String USER_KEY)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE "); 		
		sb.append("Users");
		sb.append(" SET ");
		
		sb.append("Identification");
		sb.append("=");
		
		if(user.getIdentification() != null && user.getIdentification().trim().length() > 0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getIdentification()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Name");
		sb.append("=");

		//User Name
		if(user.getName() != null && user.getName().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getName()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Kana");
		sb.append("=");
		//UserKana
		if(user.getKana() != null && user.getKana().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getKana()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Email");
		sb.append("=");

		//UserEmail
		if(user.getMailAddress() != null && user.getMailAddress().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getMailAddress()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Address");
		sb.append("=");
		//UserAddress
		if(user.getAddress() != null && user.getAddress().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getAddress()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Phone");
		sb.append("=");
		//UserPhone
		if(user.getTelNumber() != null && user.getTelNumber().trim().length() > 0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getTelNumber()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Info");
		sb.append("=");
		//UserInfo
		if(user.getInfo() != null && user.getInfo().trim().length() > 0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getInfo()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
	
			sb.append(", ");
			
			sb.append("organization_id= " + user.getOrganizationID());
		
		sb.append(" WHERE ");
		 if(USER_KEY.equalsIgnoreCase("UserID"))
		  {
			  sb.append("Identification");

			  if(user.getIdentification() != null && (user.getIdentification().trim().length() >= 1))
			  {
				  sb.append(" = '");
				  sb.append(DataManager.escapeSpecials(user.getIdentification()));
				  sb.append("'");
			  }
			  else
			  {
				  sb.append(" is NULL");
			  }
		  }
		  else if(USER_KEY.equalsIgnoreCase("UserName"))
		  {
			  sb.append("User_Name");
			  sb.append(" = '");
			  sb.append(DataManager.escapeSpecials(user.getName()));

			  sb.append("'");
		  }

		  else if(USER_KEY.equalsIgnoreCase("MailAddress"))
		  {
			  sb.append("User_Email");
			  sb.append(" = '");
			  sb.append(DataManager.escapeSpecials(user.getMailAddress()));
			  sb.append("'");
		  }
		  else
		  {
			  sb.append("User_ID");
			  sb.append(" =");
			  sb.append(user.getUserID());
		  }

		sb.append(" AND ");
		sb.append("User_DeleteDate");
		sb.append(" is NULL");

		return sb.toString();	
	}
	
	private String getRegisterUserSql(User user)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Users");
		sb.append(" ( ");
		sb.append("User_ID");
		
	     if(user.getPassword() != null && user.getPassword().trim().length() != 0){
	    	sb.append(", ");
		    sb.append( "User_Password");
	     }
	     
	     if(user.getTypeString() != null && user.getTypeString().trim().length() != 0){
	    	sb.append(" , ");
	 		sb.append("User_Type");
	     }
	     if(user.getIdentification() != null && user.getIdentification().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("Identification");
		 }
	     if(user.getName() != null && user.getName().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Name");
		 }
	     if(user.getKana() != null && user.getKana().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Kana");
		 }
	     if(user.getMailAddress() != null && user.getMailAddress().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Email");
		 }
	     if(user.getAddress() != null && user.getAddress().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Address");
		 }
	     if(user.getTelNumber() != null && user.getTelNumber().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Phone");
		 }
	     if(user.getInfo() != null && user.getInfo().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Info");
		 }
	     sb.append(" , ");
	     sb.append("User_AddDate");
	    
	      if(user.getModifyDate() != null && user.getModifyDate().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_ModifyDate");
		 }
	      
	      if(user.getDeletedDate() != null && user.getDeletedDate().trim().length() != 0){
		    	 sb.append(" , ");
			     sb.append("User_DeleteDate");
			 }
	      
	      if(user.getOrganizationID() > 0){
		    	 sb.append(" , ");
			     sb.append("organization_id");
			 }
	      
	      sb.append(" ) ");
	      sb.append(" VALUES ("); 
	      sb.append(user.getUserID());
	      if(user.getPassword() != null && user.getPassword().trim().length() != 0){
	      	sb.append(", "); 
	      	sb.append(" '" +  DataManager.escapeSpecials(user.getPassword()) + "'");
	      }
	      
	      if(user.getTypeString() != null && user.getTypeString().trim().length() != 0){
	      	sb.append(" , "); 
	      	sb.append("  '" + DataManager.escapeSpecials(user.getTypeString())   + "' ");
	      }
	      
	      if(user.getIdentification() != null && user.getIdentification().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getIdentification()) +"' " );
		      }
	      if(user.getName() != null && user.getName().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getName()) +"' " );
		      }
	      if(user.getKana() != null && user.getKana().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getKana()) +"' " );
		      }
	      if(user.getMailAddress() != null && user.getMailAddress().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getMailAddress()) +"' " );
		      }
	      if(user.getAddress() != null && user.getAddress().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" +DataManager.escapeSpecials( user.getAddress()) +"' " );
		      }
	      if(user.getTelNumber() != null && user.getTelNumber().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getTelNumber()) +"' " );
		      }
	      if(user.getInfo() != null && user.getInfo().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" +DataManager.escapeSpecials( user.getInfo()) +"' " );
		      }
	      // entry date goes into User_AddDate, defaulting to the current date
	      if(user.getEntryDate() != null && user.getEntryDate().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getEntryDate()) +"' " );
		      }
	      else
	      {
	    	  sb.append(" , "); 
		      sb.append(" '" + DateUtils.getSystemDate()  +"' " ); 
	      }
	      if(user.getModifyDate() != null && user.getModifyDate().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getModifyDate()) +"' " );
		      }
	      if(user.getDeletedDate() != null && user.getDeletedDate().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getDeletedDate())+"' " );
		      }
	      if(user.getOrganizationID() > 0){
		      	sb.append(" , "); 
		      	sb.append(" '" + user.getOrganizationID()+"' " );
		      }

		sb.append(" )"); 
		return sb.toString();   
	}
	
	private String getSQLToCheckReferenceMAC(String mac)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("Terminal_MACAddress");
		sb.append(" FROM ");
		sb.append("Terminal");
		sb.append(" LEFT JOIN ");
		sb.append("PermittedLocations");
		sb.append(" ON ");
		//Terminal.Terminal_MACAddress = PermittedLocations.MACAddress
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_MACAddress");
		sb.append(" = ");
		sb.append("PermittedLocations");
		sb.append(".");
		sb.append("MACAddress");
		sb.append(" WHERE ");
		sb.append("PermittedLocations");
		sb.append(".");
		sb.append("MACAddress");
		sb.append("='");
		sb.append(DataManager.escapeSpecials(mac));
		
		sb.append("' GROUP BY ");
		sb.append("Terminal_MACAddress");
		return sb.toString();
	}
	
private String getSQLToCheckReferenceMACFromName(String name, String newMac)
{		
	StringBuffer sb = new StringBuffer();
	sb.append("SELECT ");
	sb.append("Terminal_MACAddress");
	sb.append(" FROM ");
	sb.append("Terminal");
	sb.append(" LEFT JOIN ");
	sb.append("PermittedLocations");
	sb.append(" ON ");
	//Terminal.Terminal_MACAddress = PermittedLocations.MACAddress
	sb.append("Terminal");
	sb.append(".");
	sb.append("Terminal_MACAddress");
	sb.append(" = ");
	sb.append("PermittedLocations");
	sb.append(".");
	sb.append("MACAddress");
	sb.append(" WHERE ");
	sb.append("Terminal");
	sb.append(".");
	sb.append("Terminal_Name");
	sb.append(" = '");
	sb.append(DataManager.escapeSpecials(name));
	sb.append("' AND ");
	sb.append("PermittedLocations");
	sb.append(".");
	sb.append("MACAddress");
	sb.append(" IS NOT NULL AND ");
	sb.append("Terminal");
	sb.append(".");
	sb.append("Terminal_MACAddress");
	sb.append(" <> '");
	sb.append(DataManager.escapeSpecials(newMac));
	sb.append("' GROUP BY ");
	sb.append("Terminal_MACAddress");		

	return sb.toString();
}
}
