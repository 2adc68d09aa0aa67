package com.selvinia.mobius.userterminal;

import java.io.Serializable;
import java.util.Objects;

/**
 * A registered terminal with its owner, as listed for granting permissions.
 */
public class TerminalPermission implements Serializable {

  /**
   * mac
   */
  private String macAddress;

  /**
   * Terminal name
   */
  private String terminalName;

  /**
   * Owner's user ID
   */
  private long userID;

  /**
   * Owner's name
   */
  private String userName;

  /**
   * Terminal description
   */
  private String description;

  /**
   * Owner's identification
   */
  private String userIdentification;

  /**
   * For setting MAC address
   * @param macAddress MAC address
   */
  public void setMACAddress( String macAddress ) {
    this.macAddress = macAddress;
  }

  /**
   * For setting terminal name
   * @param terminalName terminal name
   */
  public void setTerminalName( String terminalName ) {
    this.terminalName = terminalName;
  }

  /**
   * For setting owner's user ID
   * @param userID user ID
   */
  public void setUserID( long userID ) {
    this.userID = userID;
  }

  /**
   * For setting owner's name
   * @param userName owner's name
   */
  public void setUserName( String userName ) {
    this.userName = userName;
  }

  /**
   * For setting terminal description
   * @param description terminal description
   */
  public void setDescription( String description ) {
    this.description = description;
  }

  /**
   * For setting owner's identification
   * @param userIdentification owner's identification
   */
  public void setUserIdentification( String userIdentification ) {
    this.userIdentification = userIdentification;
  }

  /**
   * Compare: equal when every field is equal
   * @param otherObj object
   * @return true if equal
   */
  @Override
  public boolean equals( Object otherObj ) {
    if ( ! (otherObj instanceof TerminalPermission) ) {
      return false;
    }
    TerminalPermission other = (TerminalPermission)otherObj;
    return userID == other.userID
      && Objects.equals( macAddress, other.macAddress )
      && Objects.equals( terminalName, other.terminalName )
      && Objects.equals( userName, other.userName )
      && Objects.equals( description, other.description )
      && Objects.equals( userIdentification, other.userIdentification );
  }

  /**
   * Hash code
   * @return hash code
   */
  @Override
  public int hashCode() {
    return Objects.hash( macAddress, terminalName, userID, userName, description, userIdentification );
  }
}
