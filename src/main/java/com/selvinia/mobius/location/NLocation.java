/*
 * NGOLocation subclass whose only addition is a default tag constant.
 */
package com.selvinia.mobius.location;

public class NLocation extends NGOLocation
{
	public static final String DEFAULT_N_LOCATION_TAG = "DEFAULT_NLOCATION";
}
