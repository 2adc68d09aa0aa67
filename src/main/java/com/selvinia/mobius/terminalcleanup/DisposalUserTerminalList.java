/*
 * Pairs a user list with a list of disposed terminals; both fields stay null until their setters
 * store the given references.
 */
package com.selvinia.mobius.terminalcleanup;

import com.selvinia.mobius.userterminal.UserList;

import java.io.Serializable;

/** The disposed terminals and the users who own them. */
public class DisposalUserTerminalList implements Serializable {

    private UserList userList;
    private DisposalTerminalList terminalList;

    public void setUserList(UserList userList) {
        this.userList = userList;
    }

    public void setTerminalList(DisposalTerminalList terminalList) {
        this.terminalList = terminalList;
    }

}
