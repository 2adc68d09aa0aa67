/*
 * Pairs a status code with a UserList. The no-argument form starts with status 0 and an empty
 * list, and the other constructor keeps the given list reference unchanged.
 */
package com.selvinia.mobius.userterminal;

/** 
 * ステータスコードと UserList をまとめたコンテナ.
 *
 */
public class UserStatusList implements DBStatusHolder {

    private int status;
    private UserList userList;

    public UserStatusList() {
        userList = new UserList();
        this.status = 0;
    }

    public UserStatusList(UserList userList, int status) {
        this.userList = userList;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public UserList getUserList() {
        return userList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserList(UserList userList) {
        this.userList = userList;
    }

}
