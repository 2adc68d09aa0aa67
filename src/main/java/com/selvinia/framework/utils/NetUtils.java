/*
 * Static helpers for dotted IPv4 strings and colon-separated MAC strings: validation,
 * network-address masking, ordering, and mask-to-prefix conversion. getNetworkIP parses both
 * inputs with getBinaryIP into four-int arrays, ANDs them octet by octet and rebuilds the text
 * with getIPAddress. compareIP and compareMAC put null first and handle invalid strings
 * separately, and every sortIP overload ends in a Collections.sort driven by compareIP.
 * convertMask2CIDR turns a dotted mask into a prefix length.
 */
package com.selvinia.framework.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class NetUtils {
	
	
		public final static String getNetworkIP(String hostIP,String netmaskIP)
		{
			String networkIP = null;
			int host[] = getBinaryIP(hostIP);
			int net[] = getBinaryIP(netmaskIP);
			if( host == null || net == null)
				return networkIP;
			int netIP[] = new int[4];
			for(int cnt=0;cnt<netIP.length;cnt++)
			{
				 netIP[cnt] = host[cnt] & net[cnt];
			}
			networkIP = getIPAddress(netIP);
			return networkIP;
		}
		
		
		/**
		 * StringTokenizer skips empty tokens, so "1..2.3.4" counts three tokens and gives null.
		 * Any token that Integer.parseInt rejects makes the whole result null, not a partly filled
		 * array.
		 */
		private final static int[] getBinaryIP(String ip)
		{
			int binaryIP[] = null;
			StringTokenizer tokenizer = new StringTokenizer(ip,".");
			if(  tokenizer.countTokens() != 4 )
				return binaryIP;
			int counter;
			binaryIP = new int[4];
			try {
				counter = 0;
	
		    while(tokenizer.hasMoreTokens())
		    {
			
			
			String token = tokenizer.nextToken();
			binaryIP[counter] = Integer.parseInt(token);
			counter++;
		    }
		} catch (Exception e) {
			binaryIP = null;
		}
			return binaryIP;
		}
		
		
		/**
		 * Joins the values with a dot between each pair and none after the last; an empty array
		 * gives an empty string.
		 */
		private final static String getIPAddress(int byteIP[])
		{
			String ip = "";
			for(int cnt=0;cnt<byteIP.length;cnt++)
			{
				
				if(cnt != (byteIP.length - 1) )
				{
					ip += byteIP[cnt] + ".";
					
				}
				else
				{
					ip += byteIP[cnt] + "";
				}
			}
			return ip;
		}
		
		
		public final static boolean isValidIP(String ipString) {
			if (ipString == null)
				return false;
			// The -1 limit keeps trailing empty parts, so "1.2.3." yields four parts and fails
			// when the empty last part is parsed.
			String strIP[] = ipString.split("\\.", -1);
			if (strIP == null || strIP.length != 4)
				return false;
			try {
				int ip;
				for (int i = 0; i < 4; i++) {
					ip = Integer.parseInt(strIP[i]);
					if (ip < 0 || ip >= 256)
						return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
			return true;
		}
		
		/**
		 * Hex digits in both cases; isValidMAC accepts a character only if it appears here.
		 */
		private final static char[] VALIDMAC = 
		{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f','A','B','C','D','E','F'};

		// expects six colon-separated groups of two hex digits
		public final static boolean isValidMAC(String macString)
		{	
			if (macString == null)
				return false;
			String strMAC[] = macString.split(":", -1);
			if (strMAC == null || strMAC.length != 6)
				return false;
			char[] chars;
			boolean isValid;
			for (int i = 0; i < 6; i++) 
			{
				chars = strMAC[i].toCharArray();
				if(chars.length != 2)
					return false;
				for(int j=0;j<2;j++)
				{
					isValid = false;
					for(int k=0;k<VALIDMAC.length;k++)
					{
						// Each character is checked against every entry of VALIDMAC; one character
						// not found makes the whole string invalid.
						if(String.valueOf(chars[j]).equals(String.valueOf(VALIDMAC[k])) )
						{
							isValid = true;
							break;
						}
					}
					if(!isValid)
						return false;
				}
			}
			return true;
		}
		
		
		public static int compareIP(String ipA, String ipB) {
			if (ipA == null && ipB == null)
				return 0;
			else if (ipA == null)
				return -1;
			else if (ipB == null)
				return 1;
			boolean isIpA = isValidIP(ipA);
			boolean isIpB = isValidIP(ipB);
			if (!isIpA && !isIpB)
				return ipA.compareTo(ipB);
			else if (!isIpA)
				return 1;
			else if (!isIpB)
				return -1;
			Integer[] arrayIpA = new Integer[4];
			Integer[] arrayIpB = new Integer[4];
			String strIpA[] = ipA.split("\\.");
			String strIpB[] = ipB.split("\\.");
			if(strIpA.length != 4 && strIpB.length != 4 )
				return 0;
			if(strIpA.length != 4 )
				return -1;
			if(strIpB.length != 4 )
				return 1;
			try {
				for (int i = 0; i < 4; i++) {
					arrayIpA[i] = new Integer(strIpA[i]);
				}
			} catch (NumberFormatException e) {
				arrayIpA = null;
			}
			try {
				for (int i = 0; i < 4; i++) {
					arrayIpB[i] = new Integer(strIpB[i]);
				}
			} catch (NumberFormatException e) {
				arrayIpB = null;
			}
			if (arrayIpA == null && arrayIpB == null)
				return ipA.compareTo(ipB);
			else if (arrayIpA == null)
				return -1;
			else if (arrayIpB == null)
				return 1;
			// The first differing octet decides the result; four equal octets return 0.
			int result = 0;
			for (int i = 0; i < 4; i++) 
			{
				result = arrayIpA[i].compareTo(arrayIpB[i]);
				if (result != 0)
					break;
			}
			return result;
		}
		
		/**
		 * Null comes first. Unlike compareIP, an invalid MAC sorts before a valid one. Two valid
		 * MACs compare as plain strings, so letter case affects their order.
		 */
		public static int compareMAC(String macA, String macB)
		{
			if (macA == null && macB == null)
				return 0;
			else if (macA == null)
				return -1;
			else if (macB == null)
				return 1;
			boolean isMacA = isValidMAC(macA);
			boolean isMacB = isValidMAC(macB);
			if (!isMacA && !isMacB)
				return macA.compareTo(macB);
			else if (!isMacA)
				return -1;
			else if (!isMacB)
				return 1;
			return macA.compareTo(macB);
		}
		
		public static void sortIP(final List list) {
			sortIP(list, true);
		}
		

		/**
		 * Sorts the list in place. Two elements that are not both Strings compare as equal.
		 * Descending order flips the sign of compareIP's result.
		 */
		public static void sortIP(final List list, final boolean ascending) {
			if (list == null)
				return;
			Collections.sort(list, new java.util.Comparator() {
				public int compare(Object o1, Object o2) {
					if (o1 instanceof String && o2 instanceof String) {
						String s1 = (String) o1;
						String s2 = (String) o2;
						int result = compareIP(s1, s2);
						if (!ascending) {
							if (result > 0)
								return -1;
							else if (result < 0)
								return 1;
						}
						return result;
					}
					return 0;
				}
			});
		}
		
		
		public static String[] sortIP(String[] ips) {
			return sortIP(ips, true);
		}
		

		/**
		 * Arrays.asList writes through to ips, so the input array itself ends up sorted; the
		 * returned array is a separate copy in the same order.
		 */
		public static String[] sortIP(String[] ips, boolean ascending) {
			if (ips == null)
				return null;
			List list = Arrays.asList(ips);
			sortIP(list, ascending);
			return (String[]) list.toArray(new String[list.size()]);
		}
		
		// returns 32 when the mask is invalid or not contiguous
		public static int convertMask2CIDR(String netmask)
		{
			String term[] = netmask.split("\\.");
			if (!isValidIP(netmask))
				return 32;
			if(term.length != 4)
				return 32;
			java.math.BigInteger t0 = new java.math.BigInteger(term[0]);
			t0 = t0.shiftLeft(24);
			java.math.BigInteger t1 = new java.math.BigInteger(term[1]);
			t1 = t1.shiftLeft(16);
			java.math.BigInteger t2 = new java.math.BigInteger(term[2]);
			t2 = t2.shiftLeft(8);
			java.math.BigInteger t3 = new java.math.BigInteger(term[3]);
			java.math.BigInteger cidr = t0.add(t1);
			cidr = cidr.add(t2);
			cidr = cidr.add(t3);
			int x = cidr.intValue();
			int count = 32;
			x = x ^ 0xFFFFFFFF;
			while(x != 0)
			{
				if((x & 1) == 0)
					return 32;
				x = x >>> 1;
				count--;
			}
			return count;
		}

}
