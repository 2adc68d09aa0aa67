/*
 * Bundles a status code with a UserList and a TerminalList. The default constructor starts at
 * status 0 with two empty lists. The three-argument constructor and the setters store the given
 * references unchanged, so a null stays null.
 */
package com.selvinia.mobius.userterminal;

import java.io.Serializable;

/** UserとTerminalのリストステータスを持つクラス. */
public class UserTerminalList implements Serializable, DBStatusHolder {

    private int status;
    private UserList userList;
    private TerminalList terminalList;

    public UserTerminalList() {
        this.status = 0;
        this.userList = new UserList();
        this.terminalList = new TerminalList();
    }

    public UserTerminalList(UserList userList, TerminalList terminalList, int status) {
        this.status = status;
        this.userList = userList;
        this.terminalList = terminalList;
    }

    public UserList getUserList() {
        return userList;
    }

    public void setUserList(UserList userList) {
        this.userList = userList;
    }

    public TerminalList getTerminalList() {
        return terminalList;
    }

    public void setTerminalList(TerminalList terminalList) {
        this.terminalList = terminalList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
