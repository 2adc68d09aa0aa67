package com.selvinia.mobius.userterminal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Terminal permission list
 */
public class TerminalPermissionList implements Serializable {

  /**
   * This is an untyped list. get and clone cast each element to TerminalPermission, so only those
   * may be stored.
   */
  private List terminalPerList = new ArrayList();

  /**
   * For getting size
   * @return size
   */
  public int size() {
    return terminalPerList.size();
  }

  /**
   * For getting TerminalPermission
   * @return TerminalPermission
   */
  public TerminalPermission get( int index ) {
    // An index outside 0..size()-1 throws IndexOutOfBoundsException.
    return ( TerminalPermission )terminalPerList.get( index );
  }

  /**
   * For adding Tp
   * @param tp Tp
   */
  public boolean add( TerminalPermission tp ) {
    return terminalPerList.add( tp );
  }

  /**
   * For adding in position
   * @param index index
   * @param tp terminal permission
   */
  public void add( int index, TerminalPermission tp ) {
    terminalPerList.add( index, tp );
  }

  /**
   * For adding all terminal permissions
   * @param list list
   */
  public boolean addAll( TerminalPermissionList list ) {
    // Returns true if at least one add succeeded. An empty argument returns false. Passing this
    // list to itself fails, because it adds while iterating.
    boolean status = false;
    for ( Iterator itr = list.iterator(); itr.hasNext(); ) {
      TerminalPermission nt = ( TerminalPermission )itr.next();
      boolean addStatus = add( nt );
      if ( ! status && addStatus ) {
        status = true;
      }
    }
    return status;
  }

  /**
   * For removing Tp
   * @param index
   * @return the Terminal permission
   */
  public TerminalPermission remove( int index ) {
    // Later elements shift down by one index.
    return ( TerminalPermission )terminalPerList.remove( index );
  }

  /**
   * For removing Tp
   * @param tp
   * @return true if removed
   */
  public boolean remove( TerminalPermission tp ) {
    // Removes the first element equal by TerminalPermission.equals.
    return terminalPerList.remove( tp );
  }

  /**
   * For clearing of list
   */
  public void clear() {
    terminalPerList.clear();
  }

  /**
   * For checking containing
   * @return true if contains
   */
  public boolean contains( TerminalPermission tp ) {
    return terminalPerList.contains( tp );
  }

  /**
   * for getting iterator
   * @return iterator
   */
  public Iterator iterator() {
    return terminalPerList.iterator();
  }

  /**
   * Clone the terminal Permission list
   * @return TerminalPermissionList
   */
  @Override
  public Object clone() {
    // This is a shallow copy. Both lists share the same TerminalPermission objects.
    TerminalPermissionList clonedList;
    clonedList = new TerminalPermissionList();
    TerminalPermission tp;
    for ( Iterator itr = this.iterator(); itr.hasNext(); ) {
      tp = ( TerminalPermission )itr.next();
      clonedList.add( tp );
    }
    return clonedList;
  }

  /** 
   * Get all Terminal Permission
   * 
   * @return Collection
   */
  public Collection getCollection() {
  	// Returns the backing list itself. Changes made through it show in this list.
  	return terminalPerList;
  }
}
