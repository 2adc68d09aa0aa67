/*
 * String-to-string map that remembers insertion order: a HashMap holds the values and a parallel
 * list holds the keys in first-insertion order. Keys are lowercased in put, get, getIndex and
 * containKey, so lookups ignore case; a null key is stored as is.
 */
package com.selvinia.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class OrderedMap implements Serializable {     //格納順序を保証するMapクラス

    private HashMap hashMap;
    private ArrayList keyList;

    public OrderedMap() {
        hashMap = new HashMap();
        keyList = new ArrayList();
    }

    /**
     * Comes from the HashMap, so its iteration order is not the insertion order; getKeyList or
     * getKey give that order.
     */
    public Set keySet(){
        return hashMap.keySet();
    }

    /**
     * Putting an existing key replaces the value but keeps the key's position. Example:
     * put("B","1"), put("a","2"), put("b","3") leaves keys [b, a], and get(0) returns "3".
     */
    public void put(String key, String value) {
        // KEYはすべて小文字に変換
        if (key != null) key = key.toLowerCase();
        hashMap.put(key, value);
        int index = keyList.indexOf(key);
        if (index == -1) {
            keyList.add(key);
        } else {
            keyList.set(index, key);
        }
    }

    public String get(String key) {
        // KEYはすべて小文字に変換
        if (key != null) key = key.toLowerCase();
        return (String) hashMap.get(key);
    }

    //ArrayList取得
    public ArrayList getKeyList(){
        // Returns the internal list itself, so changing it changes the order that get(int) and
        // getKey see.
        return keyList;
    }
    
    /**
     * Indexes follow insertion order; an index outside 0 to getSize()-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public String get(int index) {
        String key = (String) keyList.get(index);
        return (String) hashMap.get(key);
    }
    public String getKey(int index) {
        return (String) keyList.get(index);
    }
    /**
     * Linear scan whose cost grows with the number of keys; returns -1 when the key is absent.
     */
    public int getIndex(String key) {
        // KEYはすべて小文字に変換
        if (key != null) key = key.toLowerCase();
        
        Iterator iterator = keyList.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            String tmp_key = (String) iterator.next();
            if (tmp_key == null ? key == null : tmp_key.equals(key)) {
                return index;
            }
            index++;
        }
        return -1;
    }
    public int getSize() {
        return hashMap.size();
    }
    
    public Collection getValuesCollection() {
        
        ArrayList values = new ArrayList();
        
        for(int i = 0; hashMap.size() > i; i++) {
            values.add(get(i));
        }
        
        return values;        //Collectionが返される
    }
    
    public String[] getValues() {
        
        String values[] = new String[hashMap.size()];
        
        for(int i = 0; values.length > i; i++) {
            values[i] = get(i);
        }
        
        return values;
    }
    
    public boolean containKey(String key) {
        // KEYはすべて小文字に変換
        if (key != null) key = key.toLowerCase();
        return hashMap.containsKey(key);
    }
    
    public boolean containValue(String value) {
        return hashMap.containsValue(value);
    }    
}
