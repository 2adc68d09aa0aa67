/*
 * Wraps an ArrayList of Switch objects in a serializable container. Most methods pass straight
 * through to the list, so order, duplicates and null entries follow ArrayList rules. contains and
 * remove(Switch) use Switch.equals, which matches by IP address and name.
 */
package com.selvinia.mobius.switches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * スイッチリストを表すクラスです。
 * 
 */
public class SwitchList implements Serializable {
    private List<Switch> list;

    public SwitchList() {
        list = new ArrayList<Switch>();
    }
    public SwitchList(Switch sw) {
        this();
        list.add(sw);
    }
    public int size() {
        return list.size();
    }

    public Switch get(int i) {
        return list.get(i);
    }

    public boolean add(Switch sw) {
        return list.add(sw);
    }
    public void add(int index, Switch e) {
        list.add(index, e);
    }
    /**
     * スイッチリストを追加します。
     * @param swlist スイッチリスト
     */
    public boolean addAll(SwitchList swlist) {
        boolean status = false;
        // Returns true as soon as any single add succeeds. An empty source list adds nothing and
        // returns false.
        Iterator itr = swlist.iterator();
        while (itr.hasNext()) {
            Switch switchInfo = (Switch) itr.next();
            boolean addStatus = add(switchInfo);
            if (status == false && addStatus == true) {
                status = true;
            }
        }
        return status;
    }

    public Switch remove(int index) {
        return list.remove(index);
    }
    public boolean remove(Switch sw) {
        return list.remove(sw);
    }

    public void clear() {
        list.clear();
    }
    public boolean contains(Switch sw) {
        return list.contains(sw);
    }
    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * Shallow copy: the new list holds the same Switch objects, so changing a switch through
     * either list is seen by both, while adding or removing entries affects only one.
     */
    public Object clone() {
        SwitchList clone = new SwitchList();
        Iterator itr = iterator();
        while (itr.hasNext()) {
            Switch switchInfo = (Switch) itr.next();
            clone.add(switchInfo);
        }
        return clone;
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it change this
     * SwitchList.
     */
    public Collection getCollection() {
        return list;
    }
}
