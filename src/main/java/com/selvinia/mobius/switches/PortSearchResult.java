/*
 * Extends a terminal search record with the switch ports where the terminal's MAC address was
 * found. switchPorts maps each switch address to a String[] port row, indexed by the constants
 * below. Rows are added with addSwitchPort. Most string getters join one column across all
 * switches, in the map's key order, using the given separator, and return "UNKNOWN" when there are
 * no ports or every value in that column is blank. getDisplayPortsStr instead picks, for each
 * port, the first non-blank value among name, description, alias and index.
 */
package com.selvinia.mobius.switches;

import com.selvinia.framework.utils.OrderedMap;

import java.io.Serializable;
import java.util.Iterator;

public class PortSearchResult extends TerminalForPortSearch implements
		Serializable {

	
	/**
	 * Positions within each port row. getSourceNameStr reads position 6, so rows passed to it need
	 * at least seven entries or an ArrayIndexOutOfBoundsException follows.
	 */
	public static final int IF_INDEX_INDEX = 0;
	public static final int IF_NAME_INDEX = 1;
	public static final int IF_DESCR_INDEX = 2; 
	public static final int IF_ALIAS_INDEX = 3; 
	public static final int SWITCH_INDEX = 4; 
	public static final int STATUS_INDEX = 5; 
	public static final int SOURCE_NAME = 6; 

	private OrderedMap switchPorts;
	public PortSearchResult(String macAddress) {
		super(macAddress);
	}

	public PortSearchResult(String macAddress, String sourceAddress,
			String sourceInterface, String dataSourceType) {
		super(macAddress, sourceAddress, sourceInterface, dataSourceType);

	}

	/**
	 * Copies the source name as well, which the four-argument constructor does not take.
	 */
	public PortSearchResult(TerminalForPortSearch term) {
		super(term.getMacAddress(), term.getSourceName(), term.getSourceAddress(),
				term.getSourceInterface(), term.getSourceType());
	}

	/**
	 * The map is created on the first add, so a result that never received a port makes every
	 * getter return "UNKNOWN".
	 */
	public void addSwitchPort(String switchAddress, String[] switchPort){
		if(switchPorts==null)
			switchPorts=new OrderedMap();
		switchPorts.put(switchAddress, switchPort);
	}

	public String getSwitchsStr(String separator){
		StringBuffer sb=new StringBuffer();
		if(switchPorts==null || switchPorts.getSize()==0)
			return "UNKNOWN";
		else{
			Iterator ite=switchPorts.getKeyList().iterator();
			sb.append((String)ite.next());
			while(ite.hasNext()){
				sb.append(separator);
				sb.append((String)ite.next());
			}
		return sb.toString();
		}
	}

	/**
	 * Null or whitespace-only names become empty strings between separators. Example: "core" and
	 * null joined with "|" give "core|"; if every name is blank, the result is "UNKNOWN".
	 */
	public String getSourceNameStr(String separator){
		boolean empty=true;
		StringBuffer sb=new StringBuffer();
		if(switchPorts==null || switchPorts.getSize()==0)
			return "UNKNOWN";
		else{
			Iterator ite=switchPorts.getKeyList().iterator();
			String[] strs=(String[])switchPorts.get(ite.next());
			String str=strs[SOURCE_NAME];
			if(str==null || (str.trim()).length()<1){
				str="";
			}else{
				empty=false;;
			}
			sb.append(str);
			while(ite.hasNext()){
				strs=(String[])switchPorts.get(ite.next());
				str=strs[SOURCE_NAME];
				if(str==null || (str.trim()).length()<1){
					str="";
				}else{
					empty=false;;
				}
				sb.append(separator);
				sb.append(str);
			}
			if(empty){
				return "UNKNOWN";
			}
			else
				return sb.toString();
		}
	}

	/**
	 * Same join as getSourceNameStr, but over the interface name column.
	 */
	public String getPortsStr(String separator){
		boolean empty=true;
		StringBuffer sb=new StringBuffer();
		if(switchPorts==null || switchPorts.getSize()==0)
			return "UNKNOWN";
		else{
			Iterator ite=switchPorts.getKeyList().iterator();
			String[] strs=(String[])switchPorts.get(ite.next());
			String str=strs[IF_NAME_INDEX];
			if(str==null || (str.trim()).length()<1){
				str="";
			}else{
				empty=false;;
			}
			sb.append(str);
			while(ite.hasNext()){
				strs=(String[])switchPorts.get(ite.next());
				str=strs[IF_NAME_INDEX];
				if(str==null || (str.trim()).length()<1){
					str="";
				}else{
					empty=false;;
				}
				sb.append(separator);
				sb.append(str);
			}
			if(empty){
				return "UNKNOWN";
			}
			else
				return sb.toString();
		}
	}

	/**
	 * Same join over the description column.
	 */
	public String getPortsDesrStr(String separator){
		boolean empty=true;
		StringBuffer sb=new StringBuffer();
		if(switchPorts==null || switchPorts.getSize()==0)
			return "UNKNOWN";
		else{
			Iterator ite=switchPorts.getKeyList().iterator();
			String[] strs=(String[])switchPorts.get(ite.next());
			String str=strs[IF_DESCR_INDEX];
			if(str==null || (str.trim()).length()<1){
				str="";
			}else{
				empty=false;;
			}
			sb.append(str);
			while(ite.hasNext()){
				strs=(String[])switchPorts.get(ite.next());
				str=strs[IF_DESCR_INDEX];
				if(str==null || (str.trim()).length()<1){
					str="";
				}else{
					empty=false;;
				}
				sb.append(separator);
				sb.append(str);
			}
			if(empty){
				return "UNKNOWN";
			}
			else
				return sb.toString();
		}

	}

	/**
	 * Same join over the alias column.
	 */
	public String getPortsAliasStr(String separator){
		boolean empty=true;
		StringBuffer sb=new StringBuffer();
		if(switchPorts==null || switchPorts.getSize()==0)
			return "UNKNOWN";
		else{
			Iterator ite=switchPorts.getKeyList().iterator();
			String[] strs=(String[])switchPorts.get(ite.next());
			String str=strs[IF_ALIAS_INDEX];
			if(str==null || (str.trim()).length()<1){
				str="";
			}else{
				empty=false;;
			}
			sb.append(str);
			while(ite.hasNext()){
				strs=(String[])switchPorts.get(ite.next());
				str=strs[IF_ALIAS_INDEX];
				if(str==null || (str.trim()).length()<1){
					str="";
				}else{
					empty=false;;
				}
				sb.append(separator);
				sb.append(str);
			}
			if(empty){
				return "UNKNOWN";
			}
			else
				return sb.toString();
		}

	}

	/**
	 * Same join over the interface index column.
	 */
	public String getPortsIndexStr(String separator){
		boolean empty=true;
		StringBuffer sb=new StringBuffer();
		if(switchPorts==null || switchPorts.getSize()==0)
			return "UNKNOWN";
		else{
			Iterator ite=switchPorts.getKeyList().iterator();
			String[] strs=(String[])switchPorts.get(ite.next());
			String str=strs[IF_INDEX_INDEX];
			if(str==null || (str.trim()).length()<1){
				str="";
			}else{
				empty=false;;
			}
			sb.append(str);
			while(ite.hasNext()){
				strs=(String[])switchPorts.get(ite.next());
				str=strs[IF_INDEX_INDEX];
				if(str==null || (str.trim()).length()<1){
					str="";
				}else{
					empty=false;;
				}
				sb.append(separator);
				sb.append(str);
			}
			if(empty){
				return "UNKNOWN";
			}
			else
				return sb.toString();
		}
	}
	
	// falls back from name to description, alias and index for each port
	public String getDisplayPortsStr(String separator){
		// Example: a row with a blank name and the description "Uplink" contributes "Uplink". A
		// row with all four values blank contributes "UNKNOWN" at its own position, so the whole
		// result is only "UNKNOWN" when every row falls through.
		StringBuffer sb=new StringBuffer();
		if(switchPorts==null || switchPorts.getSize()==0){
			return "UNKNOWN";
		}
		else{
			Iterator ite=switchPorts.getKeyList().iterator();
			String[] strs=(String[])switchPorts.get(ite.next());
			String str=strs[IF_NAME_INDEX];
			if(str==null || (str.trim()).length()<1){
				str=strs[IF_DESCR_INDEX];
				if(str==null || (str.trim()).length()<1){
					str=strs[IF_ALIAS_INDEX];
					if(str==null || (str.trim()).length()<1){
						str=strs[IF_INDEX_INDEX];
						if(str==null || (str.trim()).length()<1){
							str="UNKNOWN";
						}
					}
				}
			}
			sb.append(str);
			while(ite.hasNext()){
				strs=(String[])switchPorts.get(ite.next());
				str=strs[IF_NAME_INDEX];
				if(str==null || (str.trim()).length()<1){
					str=strs[IF_DESCR_INDEX];
					if(str==null || (str.trim()).length()<1){
						str=strs[IF_ALIAS_INDEX];
						if(str==null || (str.trim()).length()<1){
							str=strs[IF_INDEX_INDEX];
							if(str==null || (str.trim()).length()<1){
								str="UNKNOWN";
							}
						}
					}
				}
				sb.append(separator);
				sb.append(str);
			}
			return sb.toString();
		}
	}
	
	/**
	 * Returns the live map, so changes made through it alter the joined strings.
	 */
	public OrderedMap getSwitchPorts() {
		return switchPorts;
	}

	public void setSwitchPorts(OrderedMap switchPorts) {
		this.switchPorts = switchPorts;
	}

}
