/*
 * Tests whether host addresses lie in the network given by a base IPv4 address and a dotted mask.
 * The constructor turns both into per-octet binary strings. checkHost does the same for the host,
 * derives the prefix length from the mask tokens, left-pads every octet to eight bits, and
 * compares the first prefix-length bits of host and base. Each call rewrites hostIPTokens,
 * completeHost and completeBase, so concurrent calls on one instance overwrite each other's work.
 */
package com.selvinia.framework.utils;

import java.io.Serializable;
import java.util.StringTokenizer;

public class NetworkMaskChecker implements Serializable {
	/**
	 * Each array holds four binary strings without leading zeros, as tokenize makes them; 10
	 * becomes "1010". padGetCompleteString later pads the host and base entries in place.
	 */
	private String[] baseIPTokens, hostIPTokens, subNetTokens;
	private String subNet,baseIP;
	private String completeHost = "",completeBase = "";
	/**
	 * 1 when the base address or mask is malformed. tokenize sets it to 1; checkHost puts back
	 * the value it had before a malformed host.
	 */
	private  int errorStatus;

	
	public NetworkMaskChecker(final String baseIP, String subNet) {
		
		  this.baseIPTokens = tokenize(baseIP);
		  this.baseIP = baseIP;
		  this.subNet = subNet;
		  this.subNetTokens = tokenize(subNet);

	}
	
	public String toString()
	{
		return baseIP+"/"+subNet;
	}
	
	public boolean checkHost(String hostIP) {
		
		completeHost = "";
		completeBase = "";
		int baseStatus = errorStatus;
		hostIPTokens = tokenize(hostIP);
		
		if(errorStatus == 1){
			errorStatus = baseStatus;
			return false;
		}
			

		int count = convertToCount(subNet);
		
		if(count == -1)
			count = 32;
		
		padGetCompleteString();
		
		return compare(count);
		
	}

	
	// number of leading one bits in the subnet mask, or -1 if it has no zero bit
	private int convertToCount(String subNet) {
		
		StringBuffer binaryString = new StringBuffer();
		 binaryString.append(this.subNetTokens[0]);
		 binaryString.append(this.subNetTokens[1]);
		 binaryString.append(this.subNetTokens[2]);
		 binaryString.append(this.subNetTokens[3]);
		 int binaryPad = 32 - binaryString.toString().length();
		 String pad = getPad(binaryPad);
		
		 binaryString.append(pad);
		
		
		return binaryString.toString().indexOf("0");
	}
	

	/**
	 * Pads host and base octets to eight bits in place and concatenates them into 32-character
	 * strings. Base tokens stay padded after the first call, so later calls add no padding to
	 * them.
	 */
	private void padGetCompleteString(){

		for (int i = 0; i < 4; i++) {
			int hostPad = 0, basePad = 0;
			if (hostIPTokens[i].length() < 8) {// pad the token with 0's
				hostPad = 8 - hostIPTokens[i].length();
				String pad = getPad(hostPad);
				hostIPTokens[i] = pad + hostIPTokens[i];

			}
			completeHost = completeHost + hostIPTokens[i];
			if (baseIPTokens[i].length() < 8) {
				basePad = 8 - baseIPTokens[i].length();
				String pad = getPad(basePad);
				baseIPTokens[i] = pad + baseIPTokens[i];

			}
			completeBase = completeBase + baseIPTokens[i];

		}

	}

	private String getPad(int padNo) {
		String pad = "";
		for (int i = 0; i < padNo; i++) {

			pad += "0";
		}
		return pad;

	}

	private String[] tokenize(String iP) {
		String[] tokens = new String[4];
		// StringTokenizer drops empty tokens. A wrong token count or a value over 255 sets
		// errorStatus to 1, but tokenizing goes on. A non-numeric token also sets it and leaves
		// its slot for the next token, so trailing slots can stay null.
		StringTokenizer sTok = new StringTokenizer(iP, ".");
		if (sTok.countTokens() != 4)
			this.errorStatus = 1;
		int i = 0;
		while (sTok.hasMoreElements() && i < tokens.length) {
			try {
				String str = (String) sTok.nextElement();
				if (Integer.parseInt(str) > 255)
					this.errorStatus = 1;
				tokens[i] = Integer.toBinaryString(Integer.parseInt(str));
				i++;
			} catch (NumberFormatException e) {
				this.errorStatus = 1;
			}
		}
		return tokens;
	}

	/**
	 * A count of 0 compares two empty prefixes and so accepts any host.
	 */
	private boolean compare(int count) {
		String host = this.completeHost.substring(0, count);
		String base = this.completeBase.substring(0, count);
		return host.equals(base);
	}

	public int getErrorStatus() {
		return this.errorStatus;
	}
	
	public String getBaseIP()
	{
		return this.baseIP;
	}
	
	/**
	 * Returns the prefix length, or -1 for a mask with no zero bit; checkHost treats that -1 as
	 * 32.
	 */
	public int getSubnet()
	{
		return convertToCount(subNet);
	}

	
	public static int convertSubNetMaskToNetMaskLength(String netmask)
	{
		String maskString[] = netmask.split("\\.", -1);
		if(maskString.length != 4)
			return -1;
		int mask[] = {0,0,0,0};
		try{
			for(int i=0;i<mask.length;i++)
				mask[i] = Integer.parseInt(maskString[i]);
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
		for(int i=0;i<mask.length;i++)
			if(mask[i] >255 || mask[i]<0)
				return -1;
		int x = 0;
		x = mask[0]<<24;
		x += mask[1]<<16;
		x += mask[2]<<8;
		x += mask[3];
		int count = 0;
		
		// counts the leading one bits
		for(int i=0;i<32;i++)
		{
			if((x & 0x80000000) != 0)
			{
				count ++;
				x = x<<1;
			}
		}
		return  count;
		
	}
}
