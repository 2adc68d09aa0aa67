package com.selvinia.framework.platform.station;

import com.selvinia.framework.utils.DateUtils;

import java.io.Serializable;
import java.util.List;

public class LogOperationCondition implements Serializable {
	private long startTimeLong;
	private long endTimeLong;

	String startTime;
	String endTime;
	List selectedClients;
	List selectedAccounts;
	List selectedFunctions;
	boolean result = false;
	boolean noresult = false;
	private String baseType;

	/**
	 * @return endTime
	 */
	public String getEndTime() {
		return this.endTime;
	}

	/**
	 * Sets the end time and caches it in milliseconds.
	 * @param endTime
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
		endTimeLong = DateUtils.getTimeInMilliSeconds(this.endTime);
	}

	/**
	 * @return result
	 */
	public boolean isResult() {
		return this.result;
	}

	/**
	 * @param result
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * @return selectedAccounts
	 */
	public List getSelectedAccounts() {
		return this.selectedAccounts;
	}

	/**
	 * @param selectedAccounts
	 */
	public void setSelectedAccounts(List selectedAccounts) {
		this.selectedAccounts = selectedAccounts;
	}

	/**
	 * @return selectedClients
	 */
	public List getSelectedClients() {
		return this.selectedClients;
	}

	/**
	 * @param selectedClients
	 */
	public void setSelectedClients(List selectedClients) {
		this.selectedClients = selectedClients;
	}

	/**
	 * @return selectedFunctions
	 */
	public List getSelectedFunctions() {
		return this.selectedFunctions;
	}

	/**
	 * @param selectedFunctions
	 */
	public void setSelectedFunctions(List selectedFunctions) {
		this.selectedFunctions = selectedFunctions;
	}

	/**
	 * @return startTime
	 */
	public String getStartTime() {
		return this.startTime;
	}

	/**
	 * Sets the start time and caches it in milliseconds.
	 * @param startTime
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
		startTimeLong = DateUtils.getTimeInMilliSeconds(this.startTime);
	}


	/**
	 * @return 'boolean' noresult
	 */
	public boolean isNoresult()
	{
		return noresult;
	}

	/**
	 * Sets the 'noresult' field
	 * @param noresult  'boolean'
	 */
	public void setNoresult(boolean noresult) {
		this.noresult = noresult;
	}

	/**
	 * @return long endTimeLong
	 */
	public long getEndTimeLong()
	{
		return endTimeLong;
	}

	/**
	 * @return long startTimeLong
	 */
	public long getStartTimeLong()
	{
		return startTimeLong;
	}

	public String toString()
	{

		return "StartTime :"+startTime+" "+endTime+" "+selectedClients+" "+selectedAccounts+" "+selectedFunctions+" "+result+" "+noresult;
	}

	/**
	 * @return String baseType
	 */
	public String getBaseType()
	{
		return baseType;
	}

	/**
	 * Sets the baseType field
	 * @param baseType
	 */
	public void setBaseType(String baseType)
	{
		this.baseType = baseType;

	}
}
