/*
 * Wraps an ArrayList of User objects with typed access. Lookups by value, such as remove(User) and
 * contains, go through User.equals, which compares toString output.
 */
package com.selvinia.mobius.userterminal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ユーザ情報のリストを保持するクラス.
 *
 */
public class UserList implements Serializable {

    private List users;

    public UserList() {
        users = new ArrayList();
    }

    public int size() {
        return this.users.size();
    }

    public User get(int index) {
        return (User) this.users.get(index);
    }

    public boolean add(User user) {
        return this.users.add(user);
    }

    public void add(int index, User user) {
        this.users.add(index, user);
    }
    /**
     * Adds each element in iteration order and returns true once any add succeeds. Because
     * ArrayList.add always returns true, the result is true exactly when list is non-empty.
     */
    public boolean addAll(UserList list){
        boolean status = false;
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            User user = (User) itr.next();
            boolean addStatus = add(user);
            if( !status && addStatus)
                status = true;
        }
        return status;
    }

    public User remove(int index) {
        return (User) this.users.remove(index);
    }

    public boolean remove(User user) {
        return users.remove(user);
    }

    public void clear() {
        this.users.clear();
    }

    public boolean contains(User user) {
        return users.contains(user);
    }

    public Iterator iterator(){
        return users.iterator();
    }

    /**
     * Makes a shallow copy: the new list holds the same User objects, so a change made through
     * either list shows in both.
     */
    public Object clone (){
        UserList userList = new UserList();
        for (Iterator itr = iterator(); itr.hasNext(); ) {
            User user = (User) itr.next();
            userList.add(user);
        }
        return userList;
    }

    /**
     * Returns the internal list itself, so changes made through it change this UserList.
     */
    public Collection getCollection(){
        return users;
    }
}
