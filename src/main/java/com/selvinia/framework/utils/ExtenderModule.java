package com.selvinia.framework.utils;

/**
 * Extenders must implement this interface. It enables dynamic extension of
 * ExtendableObject.
 * 
 * <p> ExtenderModule class are the class of object which want to modify
 * ExtendableObject.
 * 
 * <p> This interface is the Observer pattern can also act as a "Collection
 * Visitor" that gets to do something to all of its registered objects.
 * 
 * <p> Finally, the decorator pattern rings in a little here as well.
 * Concrete extender modules (that extend ExtenderModule) are going to
 * be decorating the various views with additional presentation aspects.
 * </p>
 */
public interface ExtenderModule {

	  /**
	   * Returns the key of this extender module which the
	   * ExtendableObject needs to permit extension.
	   *
	   * @return  the key of this extender module, null if this
	   *          extender does not have a key.
	   */
	  public String getKey();

	  /**
	   * Extend the extendable object.
	   *          Especially: from ExtenderMediator
	   *
	   * @param   extendable potentially null
	   */
	  public void accept(ExtendableObject extendable);

	  /**
	   * Stop using the extendable module for extending.
	   *          Especially: from ExtenderMediator
	   */
	  public void refuse();
}
