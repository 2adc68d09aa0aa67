package com.selvinia.mobius.userterminal;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class Terminal is used to represent a Terminal data held in DB
 */
public class Terminal implements Cloneable, Serializable {

  /**
   * Equality compares the fields and hash code comes from toString. They cover user ID, MAC, name, description,
   * allocation and both dates only. IP, address type, locations, organization, key and other type
   * are ignored. SEARCH_TYPE and DYNAMIC_TYPE share the value 1.
   */
  public static final int  SEARCH_TYPE  = 1;
  /**
   * This is the default addressType for a new terminal.
   */
  public static final int DYNAMIC_TYPE = 1;
  public static final int STATIC_TYPE  = 0;

  /**
	 * user
	 */
  private long     userID = -1;

  /**
   * mac
   */
  private String   macAddress;

  /**
   * Terminal name
   */
  private String   name;

  /**
   * Terminal description
   */
  private String   description;

  /**
   * Terminal allocation
   */
  private String   allocation;

  /**
   * Entry date
   */
  private String   entryDate;

  /**
   * Modify date
   */
  private String   modifyDate;

  /**
   * Static or Dynamic address type
   */
  private int      addressType = DYNAMIC_TYPE;

  /**
   * ip address
   */
  private String   ipAddress;

  /**
   * gloation ID
   */
  private long     gLocationID;

  /**
   * organization ID
   */
  private long     organizationID;

  /**
   * nloation ID
   */
  private long     nLocationID;

  /**
   * Terminal Key
   * <pre>
   * 　mac address or IP address
   * </pre>
   */
  private String   terminalKey;

  /*
   * Other type
   */
  private int otherType;

  /**
   * For setting user ID
   * @param userID user ID
   */
  public void setUserID( long userID ) {
    // userID is -1 until set, and that value is written as is into the CSV.
    this.userID = userID;
  }

  /**
   * For getting user ID
   * @return user ID
   */
  public long getUserID() {
    return userID;
  }

  /**
   * For setting MAC address
   * @param macAddress MAC address
   */
  public void setMACAddress( String macAddress ) {
    this.macAddress = macAddress;
  }

  /**
   * For getting MAC address
   * @return MAC address
   */
  public String getMACAddress() {
    return macAddress;
  }

  /**
   * For setting entry date
   * @param entryDate entry date
   */
  public void setEntryDate( String entryDate ) {
    this.entryDate = entryDate;
  }

  /**
   * For getting entry date
   * @return entry date
   */
  public String getEntryDate() {
    return entryDate;
  }

  /**
   * For setting modification date
   * @param modifyDate modification date
   */
  public void setModifyDate( String modifyDate ) {
    this.modifyDate = modifyDate;
  }

  /**
   * For getting modification date
   * @return modification date
   */
  public String getModifyDate() {
    return modifyDate;
  }
  /**
   * For getting Terminal name
   * @return Terminal name
   */
  public String getTerminalName() {
    return name;
  }

  /**
   * For setting name
   * @param name Terminal name
   */
  public void setTerminalName( String name ) {
    this.name = name;
  }

  /**
   * For setting Terminal discreption
   * @param description Terminal discreption
   */
  public void setTerminalDescription( String description ) {
    this.description = description;
  }

  /**
   * For getting Terminal description
   * @return Terminal description
   */
  public String getTerminalDescription() {
    return description;
  }

  /**
   * For setting Terminal allocation
   * @param allocation Terminal allocation
   */
  public void setTerminalAllocation( String allocation ) {
    this.allocation = allocation;
  }

  /**
   * For getting Terminal allocation
   * @return Terminal allocation
   */
  public String getTerminalAllocation() {
    return allocation;
  }

  /**
   * String representation
   * @return string representation
   */
  @Override
  public String toString() {
    // The first fields have no separators between them. This string drives hashCode, so
    // its format must keep equal terminals producing equal strings.
    return "User ID : " + userID + "MAC: " + macAddress + "Name " + name + ","
      + description + "," + allocation + "," + entryDate + "," + modifyDate;
  }

  /**
   * Compare
   * @param otherObj object
   * @return true if equal
   */
  @Override
  public boolean equals( Object otherObj ) {
    // null and objects of other types are never equal.
    if ( ! (otherObj instanceof Terminal) ) {
      return false;
    }

    Terminal other = (Terminal)otherObj;

    // Null fields compare equal only to another null.
    return this.userID == other.userID
      && Objects.equals( this.macAddress, other.macAddress )
      && Objects.equals( this.name, other.name )
      && Objects.equals( this.description, other.description )
      && Objects.equals( this.allocation, other.allocation )
      && Objects.equals( this.entryDate, other.entryDate )
      && Objects.equals( this.modifyDate, other.modifyDate );
  }

  /**
   * Hash code
   * @return hash code
   */
  @Override
  public int hashCode() {
    // The hash changes when any field in toString changes. Do not modify a terminal while it is
    // held in a hash-based collection.
    return toString().hashCode();
  }

  /**
   * For gettting address type
   * @return address type
   */
  public int getAddressType() {
    return addressType;
  }

  /**
   * For setting address type
   * @param addressType address type
   */
  public void setAddressType( int addressType ) {
    // Any int is accepted. No check against STATIC_TYPE or DYNAMIC_TYPE is made.
    this.addressType = addressType;
  }

  /**
   * For getting gLocation ID
   * @return gLoation ID
   */
  public long getGLocationID() {
    return gLocationID;
  }

  /**
   * For setting gLocation ID
   * @param locationID gLoation ID
   */
  public void setGLocationID( long locationID ) {
    gLocationID = locationID;
  }

  /**
   * For getting IPAddress
   * @return IPAddress
   */
  public String getIpAddress() {
    return ipAddress;
  }

  /**
   * For setting IPAddress
   * @param ipAddress IPAddress
   */
  public void setIpAddress( String ipAddress ) {
    this.ipAddress = ipAddress;
  }

  /**
   * For getting Nlocation ID
   * @return Nlocation ID
   */
  public long getNLocationID() {
    return nLocationID;
  }

  /**
   * For setting Nlocation ID
   * @param locationID Nlocation ID
   */
  public void setNLocationID( long locationID ) {
    nLocationID = locationID;
  }

  /**
   * For getting organization ID
   * @return organization ID
   */
  public long getOrganizationID() {
    return organizationID;
  }

  /**
   * For setting organization ID
   * @param organizationID organization ID
   */
  public void setOrganizationID( long organizationID ) {
    this.organizationID = organizationID;
  }

  public String getTerminalKey() {
    return terminalKey;
  }

  public void setTerminalKey(String terminalKey) {
    // Per the field comment, this holds a MAC or an IP address. It is not validated.
    this.terminalKey = terminalKey;
  }

  public int getOtherType() {
    return otherType;
  }

  public void setOtherType(int otherType) {
    this.otherType = otherType;
  }


}
