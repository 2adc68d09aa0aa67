/*
 * Wraps an ArrayList of Port objects and exposes the usual list operations. contains and
 * remove(Port) go through Port.equals, so a port matches any element whose toString text is the
 * same. clone builds a new list that holds the same Port objects.
 */
package com.selvinia.mobius.switches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PortList implements Serializable {

    private List<Port> list;

    public PortList() {
        list = new ArrayList<Port>();
    }

    public PortList(int initialCapacity) {
        list = new ArrayList<Port>(initialCapacity);
    }

    public int size() {
        return list.size();
    }

    public Port get(int index) {
        return list.get(index);
    }

    public boolean add(Port port) {
        return list.add(port);
    }

    public void add(int index, Port port) {
        list.add(index, port);
    }

    /**
     * Returns false for null. Otherwise it returns true once any single add succeeds, and since
     * ArrayList.add always returns true, any non-empty input gives true. Duplicates are appended
     * rather than skipped.
     */
    public boolean addAll(PortList list) {
        boolean status = false;
        if(list == null){
            return false;
        }
        Iterator itr = list.iterator();
        while(itr.hasNext()){
            Port port = (Port)itr.next();
            boolean addStatus = add(port);
            if(!status && addStatus)
                status = true;
        }
        return status;
    }

    public Port remove(int index) {
        return list.remove(index);
    }

    public boolean remove(Port port) {
        return list.remove(port);
    }

    public void clear() {
        list.clear();
    }

    public boolean contains(Port port) {
        return list.contains(port);
    }

    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * A shallow copy: the new list holds the same Port references, so changing a port through one
     * list shows in the other.
     */
    public Object clone() {
        PortList portList = new PortList();
        Iterator itr = iterator();
        while (itr.hasNext()) {
            Port port = (Port) itr.next();
            portList.add(port);
        }
        return portList;
    }

    /**
     * Returns the backing list itself, so changes made through the returned collection change this
     * PortList.
     */
    public Collection getCollection() {
        return list;
    }

}
