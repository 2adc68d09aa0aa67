package com.selvinia.framework.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manage mapping between ExtenderModule and ExtendableObject.
 * 
 * <p> ExtenderMediator is a "Collection Visitor" that accept all the Visitor 
 * object which want to register with it and finally register it with the 
 * ExtendableObject after getting the key from it.
 * This is the central controller for the Visitor pattern, This class 
 * contains the list of ExtenderModule with the key of ExtendableObject
 * for Mapping the ExtenderModule with the ExtendableObject based on the 
 * Key.
 * </p>
 */
public class ExtenderMediator {

	  /** ExtenderModule map with extensible object key */
	  private Map extenderMap;

	  /**
	   * Created eagerly when the class loads, so getInstance never returns null.
	   */
	  private static ExtenderMediator manager = new ExtenderMediator();

	  /** Private constructor for the singleton. */
	  private ExtenderMediator() {
	    extenderMap = Collections.synchronizedMap(new HashMap());
	  }

	  /**
	   * Returns the singleton ExtenderMediator.
	   */
	  public static ExtenderMediator getInstance() {
	    return manager;
	  }

	  /**
	   * Attachs the extender module m to this manager.
	   * @param m ExtenderModule the extender module to attach
	   */
	  public void attach(ExtenderModule m) {
	    // m.getKey() is read again on put and in detach, so a module's key must not change while
	    // it is attached. Attaching the same module twice stores it twice.
	    List list = (List)extenderMap.get(m.getKey());
	    if (list == null) {
	      list = new ArrayList(1);
	      extenderMap.put(m.getKey(), list);
	    }
	    list.add(m);
	  }

	  /**
	   * Detaches the extender module m from this manager.
	   * @param m ExtenderModule the extender module to detach
	   */
	  public void detach(ExtenderModule m) {
	    // refuse is called even when m was never attached.
	    m.refuse();
	    List list = (List)extenderMap.get(m.getKey());
	    if (list != null) {
	      list.remove(m);
	      // Empty lists are removed, so accept and detach(String) return early for keys with no
	      // modules.
	      if (list.size() < 1) {
	        extenderMap.remove(m.getKey());
	      }
	    }
	  }

	  /**
	   * Detaches all extender modules from this manager for the specified key.
	   * @param key String the extender modules' key
	   */
	  public void detach(String key) {
	    List list = (List)extenderMap.get(key);
	    if (list == null) {
	      return;
	    }
	    // The list is copied to an array because detach(ExtenderModule) removes from this same
	    // list while the loop runs.
	    ExtenderModule[] extenders = (ExtenderModule[])list.toArray(new ExtenderModule[list.size()]);
	    for (int i = 0; i < extenders.length; i++) {
	      detach(extenders[i]);
	    }
	  }

	  /**
	   * Allows extension for the object extOb.
	   * @param extOb ExtendableObject
	   */
	  public void accept(ExtendableObject extOb) {
	    List list = (List)extenderMap.get(extOb.getKey());
	    if (list == null) {
	      return;
	    }
	    // The loop runs over a snapshot, so a module that attaches or detaches during accept does
	    // not disturb it. Those changes apply from the next call.
	    ExtenderModule[] extenders = (ExtenderModule[])list.toArray(new ExtenderModule[list.size()]);
	    for (int i = 0; i < extenders.length; i++) {
	      extenders[i].accept(extOb);
	    }
	  }
}
