package com.selvinia.mobius.tchd;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.network.Network;

import java.io.Serializable;

/**
 * Search constraints of a TCHD search, given by the client. A null array sets no
 * condition.
 */
public class TCHDSearchConstraints implements Serializable {

	private String time;
	private String startTime;
	private String endTime;
	private String[] sourceIDs;
	private NGOLocation[] locations;
	private Network[] networks;
	private String[] macs;
	private String[] ips;
	private int limit;
	private boolean matchedOnly;

	/** Get point in time of a time search */
	public String getTime() {
		return time;
	}

	/** Set point in time of a time search */
	public void setTime(String time) {
		this.time = time;
	}

	/** Get start of a period search */
	public String getStartTime() {
		return startTime;
	}

	/** Set start of a period search */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/** Get end of a period search */
	public String getEndTime() {
		return endTime;
	}

	/** Set end of a period search */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/** Get service IDs of the data sources */
	public String[] getSourceIDs() {
		return sourceIDs;
	}

	/** Set service IDs of the data sources */
	public void setSourceIDs(String[] sourceIDs) {
		this.sourceIDs = sourceIDs;
	}

	/** Get locations (GLocation, NLocation or Organization) */
	public NGOLocation[] getLocations() {
		return locations;
	}

	/** Set locations (GLocation, NLocation or Organization) */
	public void setLocations(NGOLocation[] locations) {
		this.locations = locations;
	}

	/** Get networks */
	public Network[] getNetworks() {
		return networks;
	}

	/** Set networks */
	public void setNetworks(Network[] networks) {
		this.networks = networks;
	}

	/** Get MAC addresses */
	public String[] getMacs() {
		return macs;
	}

	/** Set MAC addresses */
	public void setMacs(String[] macs) {
		this.macs = macs;
	}

	/** Get IP addresses */
	public String[] getIps() {
		return ips;
	}

	/** Set IP addresses */
	public void setIps(String[] ips) {
		this.ips = ips;
	}

	/** Get largest number of records to return, 0 or less for no limit */
	public int getLimit() {
		return limit;
	}

	/** Set largest number of records to return, 0 or less for no limit */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** Get whether the MAC and IP conditions restrict the records (a record matches either) */
	public boolean isMatchedOnly() {
		return matchedOnly;
	}

	/** Set whether the MAC and IP conditions restrict the records (a record matches either) */
	public void setMatchedOnly(boolean matchedOnly) {
		this.matchedOnly = matchedOnly;
	}
}
