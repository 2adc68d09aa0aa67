package com.selvinia.framework.utils;

/**
 * ExtendableObject class are the class of object which can be modified
 * by the ExtenderModule which register with the ExtenderMediator.
 * 
 * <p> ExtendableObject is a "Collection Visitor" that accept the Visitor 
 * object which have be registered with ExtenderMeditor
 * </p>
 */
public interface ExtendableObject {

	  /**
	   * Returns the key of this extendable object which the
	   * ExtenderModule needs for self registry.
	   *
	   * @return  the key of this extendable object, null if this
	   *          extendable object does not have a key.
	   */
	  public String getKey();

	  /**
	   * Accepts(use) the extender module which is usually registered
	   * with ExtenderMediator, 
	   *          allows extender module for extension
	   *
	   * @param   modules module that extends this object, potentially null
	   */
	  public void visit(ExtenderModule modules);

}
