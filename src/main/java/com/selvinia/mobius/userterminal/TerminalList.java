package com.selvinia.mobius.userterminal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Terminal list
 */
public class TerminalList implements Serializable {

  /**
   * This is an untyped list. get and clone cast each element to Terminal, so only Terminals may be
   * stored.
   */
  private List terminals = new ArrayList();

  /**
   * For getting size
   * @return size
   */
  public int size() {
    return terminals.size();
  }

  /**
   * For getting terminal
   * @return Terminal
   */
  public Terminal get( int index ) {
    // An index outside 0..size()-1 throws IndexOutOfBoundsException.
    return ( Terminal )terminals.get( index );
  }

  /**
   * For adding terminal
   * @param terminal terminal
   */
  public boolean add( Terminal terminal ) {
    return terminals.add( terminal );
  }

  /**
   * For adding in position
   * @param index index
   * @param terminal terminal
   */
  public void add( int index, Terminal terminal ) {
    terminals.add( index, terminal );
  }

  /**
   * For adding all terminals
   * @param list list
   */
  public boolean addAll( TerminalList list ) {
    // Returns true if at least one add succeeded. An empty argument returns false. Passing this
    // list to itself fails, because it adds while iterating.
    boolean status = false;
    for ( Iterator itr = list.iterator(); itr.hasNext(); ) {
      Terminal terminal = ( Terminal )itr.next();
      boolean addStatus = add( terminal );
      if ( ! status && addStatus ) {
        status = true;
      }
    }
    return status;
  }

  /**
   * For removing terminal
   * @param index
   * @return the terminal
   */
  public Terminal remove( int index ) {
    
	return ( Terminal )terminals.remove( index );
  }

  /**
   * For removing terminal
   * @param terminal
   * @return true if removed
   */
  public boolean remove( Terminal terminal ) {
    // Removes the first element equal by Terminal.equals, which compares toString output.
    return terminals.remove( terminal );
  }

  /**
   * For clearing of list
   */
  public void clear() {
    terminals.clear();
  }

  /**
   * For checking containing
   * @return true if contains
   */
  public boolean contains( Terminal terminal ) {
    return terminals.contains( terminal );
  }

  /**
   * for getting iterator
   * @return iterator
   */
  public Iterator iterator() {
    return terminals.iterator();
  }

  /**
   * Clone the terminal list
   * @return TerminalList
   */
  @Override
  public Object clone() {
    // This is a shallow copy. Both lists share the same Terminal objects.
    TerminalList terminalList;
    terminalList = new TerminalList();
    Terminal terminal;
    for ( Iterator itr = this.iterator(); itr.hasNext(); ) {
      terminal = ( Terminal )itr.next();
      terminalList.add( terminal );
    }
    return terminalList;
  }
  
  /** 
   * Get all Terminals
   * 
   * @return Collection
   */
  public Collection getCollection() {
  	// Returns the backing list itself. Changes made through it show in this list.
  	return terminals;
  }
}
