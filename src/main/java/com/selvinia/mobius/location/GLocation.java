/*
 * NGOLocation subclass that only adds a default tag string constant.
 */
package com.selvinia.mobius.location;

public class GLocation extends NGOLocation
{
	
	public static final String DEFAULT_G_LOCATION_TAG = "DEFAULT_GLOCATION";
}
