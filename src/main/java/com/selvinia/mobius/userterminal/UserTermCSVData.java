/*
 * Collects users with their terminals, plus separate lists of deleted users and deleted terminals.
 * registeredMap maps each User to a TerminalList, or to null when the user was added without a
 * terminal. Keys match through User.equals and hashCode, which compare toString text.
 */
package com.selvinia.mobius.userterminal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class UserTermCSVData implements Serializable{

    private HashMap registeredMap = new HashMap(); // KEY:User, VALUE:TerminalList (MULTI TERMINAL REGISTERED)
    private TerminalList deletedTermList;
    private UserList deletedUserList = new UserList();

    public UserTermCSVData(){
        this.deletedTermList = new TerminalList();
    }

    /**
     * Builds a fresh UserList on each call, in HashMap key order, which is unspecified.
     */
    public UserList getRegisteredUsers(){
        Iterator ite = this.registeredMap.keySet().iterator();
        UserList list = new UserList();
        while (ite.hasNext()) {
            list.add((User)ite.next());
        }
        return list;
    }

    /**
     * Returns null both for an unknown user and for a user added without any terminal.
     */
    public TerminalList getRegisteredTerminal(User user){
        return (TerminalList)this.registeredMap.get(user);
    }

    public UserList getDeletedUsers(){
        return this.deletedUserList;
    }

    public TerminalList getDeletedTerminal(){
        return this.deletedTermList;
    }

    public boolean addRegisteredMap(User user){
        if(registeredMap.containsKey(user)) return false;
        registeredMap.put(user, null);
        return true;
    }

    /**
     * A user first added without terminals gets a new list here. A terminal that
     * TerminalList.contains already reports for that user is not added again.
     */
    public void addRegisteredMap(User user,Terminal terminal){
        if(registeredMap.containsKey(user)){
            TerminalList termList = (TerminalList)registeredMap.get(user);
            if( termList == null){
                termList = new TerminalList();
                registeredMap.put(user, termList);
            }
            else{
                if( termList.contains(terminal)) return;
            }
            termList.add(terminal);
        }else{
            TerminalList termList = new TerminalList();
            termList.add(terminal);
            registeredMap.put(user, termList);
        }
    }
    /**
     * Deleted users and terminals are appended with no duplicate check.
     */
    public void addDeletedUser(User user){
        this.deletedUserList.add(user);
    }
    public void addDeletedTerm(Terminal terminal){
        this.deletedTermList.add(terminal);
    }
}
