/*
 * NGOLocation subclass adding nothing beyond a default tag constant.
 */
package com.selvinia.mobius.location;

public class Organization extends NGOLocation
{
	public static final String DEFAULT_ORGANIZATION_TAG = "DEFAULT_ORGANIZATION";
	
}
