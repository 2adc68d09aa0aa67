package com.selvinia.framework.notification;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;

/**
 * <p>
 * This class represents a warning notice.
 * </p>
 */
public class WarningNotice implements Serializable{
	
	/**
	 * Fields left unset by the chosen constructor stay null or 0; only the property table is
	 * always present.
	 */
	private EventType eventType = null;
	private String sourceIPAddress = null;
	private String destIPAddress = null;
	private String timeStamp = null;
	private int dataType = 0;
	private int id = 0;
	private int impact=0;
	private String message = null;

	/**
	 * Holds extra key/value pairs beyond the fixed fields; clone copies it entry by entry.
	 */
	private Properties prop = new Properties(); 
	
	/**
	 * Constructor.
	 */
	public WarningNotice(){
		
	}
	
	/**
	 * Constructor.
	 * @param type Event type.
	 * @param sIPAddress ip of target
	 */
	public WarningNotice(EventType type, String sIPAddress){
		this();

		eventType = type;
		sourceIPAddress = sIPAddress;
	}

	/**
	 * Constructor.
	 * @param type Event type.
	 * @param sIPAddress source ip
	 * @param dIPAddress destination ip
	 * @param tStamp time stamp
	 */
	public WarningNotice(EventType type, String sIPAddress, String dIPAddress, String tStamp){
		
		this();
		
		eventType = type;
		sourceIPAddress = sIPAddress;
		destIPAddress = dIPAddress;
		timeStamp = tStamp;
	}

	/**
	 * Constructor.
	 * @param type Event type.
	 * @param sIPAddress source ip
	 * @param dIPAddress destination ip
	 */
	public WarningNotice(EventType type, String sIPAddress, String dIPAddress){
		
		this();
		
		eventType = type;
		sourceIPAddress = sIPAddress;
		destIPAddress = dIPAddress;
	}

	/**
	 * Constructor.
	 * @param type Event type.
	 * @param sIPAddress source ip
	 * @param tStamp time stamp
	 * @param dataTypeVal data type
	 * @param idVal event id
	 */
	public WarningNotice(EventType type, String sIPAddress, String tStamp ,int dataTypeVal, int idVal){
		
		this();
		
		eventType = type;
		sourceIPAddress = sIPAddress;
		timeStamp = tStamp;
		dataType = dataTypeVal;
		id = idVal;
	}

	/**
	 * Constructor.
	 * @param type Event type.
	 * @param sIPAddress source ip
	 * @param dIPAddress destination ip
	 * @param tStamp time stamp
	 * @param dataTypeVal data type
	 * @param idVal event id
	 */
	public WarningNotice(EventType type, String sIPAddress, String dIPAddress, String tStamp ,int dataTypeVal, int idVal){
		
		this();
		
		eventType = type;
		sourceIPAddress = sIPAddress;
		destIPAddress = dIPAddress;
		timeStamp = tStamp;
		dataType = dataTypeVal;
		id = idVal;
	}

	/**
	 * Builds a new notice through the full constructor rather than super.clone, so the copy gets
	 * its own property table instead of sharing this one.
	 */
	public Object clone(){
		WarningNotice clone = new WarningNotice(eventType, sourceIPAddress, destIPAddress, timeStamp, dataType, id);
		clone.setMessage( message );
		clone.setImpact( impact );

		String[] keys = getPropKeyList();
		for(int i=0; keys.length > i; i++){
			// Every key here comes from the table, so getProperty returns the stored value, not
			// the key fallback.
			clone.setProperty( keys[i], getProperty( keys[i] ) );
		}

		return clone;

	}
	
	//setter	
		public void setEventType(EventType eventType){
			this.eventType=eventType;
		}
		public void setSourceIPAddress(String sourceIPAddress){
			this.sourceIPAddress=sourceIPAddress;
		}
		public void setDestinationIPAddress(String destIPAddress){
			this.destIPAddress=destIPAddress;
		}
		public void setTimeStamp(String timeStamp){
			this.timeStamp=timeStamp;
		}
		public void setDataType(int dataType){
			this.dataType=dataType;
		}
		public void setId(int id){
			this.id=id;
		}
		public void setMessage(String message){
			this.message=message;
		}
							
			
	//getter
		public EventType getEventType(){
			return eventType;
		}
		public String getSourceIPAddress(){
			return  sourceIPAddress;
		}		
		public String getDestinationIPAddress(){
				return destIPAddress;
		}
		public String getTimeStamp(){
			return timeStamp;
		}
		public int getDataType(){
			return dataType;
		}
		public int getId(){
			return id;
		}
		public String getMessage(){
			return message;
		}
			
		/**
		 * Fixed order ending with impact; message and properties are left out.
		 */
		public String toString(){
			return "[" + eventType + ", "
			      + sourceIPAddress + ", "
				 + destIPAddress + ", "
				 + timeStamp + ", "
				 + dataType + ", "
				 + id + ", "
				 + impact + "]";
		}
		
		public void setProperty(final String key, final String value){

			prop.setProperty(key, value);
			
		}
		
		public String getProperty(final String key){
			
			// A missing key returns the key itself, never null, so a caller cannot tell an absent
			// key from a value equal to its key.
			return prop.getProperty(key, key);
			
		}
		
		public String[] getPropKeyList(){
			
			// The array is sized before iterating, and the key order follows the hash table, not
			// insertion order.
			String[] keys = new String[ prop.size() ];
			
			Iterator ite = prop.keySet().iterator();
			for(int i=0; ite.hasNext(); i++){
				
				keys[i] = (String)ite.next();
				
			}
			
			return keys;
			
		}

		private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
			// Default deserialization restores every field, including the property table.
			in.defaultReadObject();
		}

		public int getImpact() {
			return impact;
		}

		public void setImpact(int impact) {
			this.impact = impact;
		}

}
