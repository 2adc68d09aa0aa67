package com.selvinia.framework.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Address and mask rules: the client check of an "address/mask" entry, the address sort of the
 * terminal lists, and the parsing and mask rules beneath them.
 */
class NetUtilsTest {

	/** As the login check uses it: a host is inside 192.168.10.0/255.255.255.0 or not; terminal addresses sort by number. */
	@Test
	void hostsAreCheckedAndSorted() {
		NetworkMaskChecker checker = new NetworkMaskChecker("192.168.10.0", "255.255.255.0");
		assertTrue(checker.checkHost("192.168.10.77"));
		assertFalse(checker.checkHost("192.168.11.77"));
		assertEquals(24, checker.getSubnet());

		List addresses = new ArrayList(Arrays.asList("10.0.0.10", "not-an-ip", "10.0.0.9", "9.255.0.1"));
		NetUtils.sortIP(addresses);
		assertEquals(Arrays.asList("9.255.0.1", "10.0.0.9", "10.0.0.10", "not-an-ip"), addresses);
		NetUtils.sortIP(addresses, false);
		assertEquals(Arrays.asList("not-an-ip", "10.0.0.10", "10.0.0.9", "9.255.0.1"), addresses);
	}

	/** A mask of non-octet width compares only its leading bits; a malformed host fails only its own check, a malformed base every one. */
	@Test
	void maskCheckerEdges() {
		NetworkMaskChecker narrow = new NetworkMaskChecker("10.1.2.128", "255.255.255.192");
		assertTrue(narrow.checkHost("10.1.2.191"));
		assertFalse(narrow.checkHost("10.1.2.192"));
		assertTrue(new NetworkMaskChecker("10.0.0.0", "0.0.0.0").checkHost("172.16.5.4"));
		assertTrue(new NetworkMaskChecker("10.1.2.3", "255.255.255.255").checkHost("10.1.2.3"));
		assertFalse(narrow.checkHost("10.1.2"));
		assertTrue(narrow.checkHost("10.1.2.130"));
		NetworkMaskChecker malformed = new NetworkMaskChecker("10.1.2", "255.255.255.0");
		assertFalse(malformed.checkHost("10.1.2.3"));
		assertEquals(1, malformed.getErrorStatus());
		assertFalse(new NetworkMaskChecker("10.1.2.128", "255.255.255.192").checkHost("10.1.2.300"));
	}

	/** Addresses take four parts in 0..255, MACs six pairs of hex digits. */
	@Test
	void addressAndMacSyntax() {
		assertTrue(NetUtils.isValidIP("255.255.255.255"));
		assertFalse(NetUtils.isValidIP("256.1.1.1"));
		assertFalse(NetUtils.isValidIP("1.1.1"));
		assertFalse(NetUtils.isValidIP("a.1.1.1"));
		assertFalse(NetUtils.isValidIP(null));
		assertTrue(NetUtils.isValidMAC("00:1a:2B:3c:4D:ff"));
		assertFalse(NetUtils.isValidMAC("00:1a:2b:3c:4d"));
		assertFalse(NetUtils.isValidMAC("00:1a:2b:3c:4d:fg"));
		assertFalse(NetUtils.isValidMAC("00:1a:2b:3c:4d:0ff"));
	}

	/** Null sorts first; invalid strings sort after valid addresses, but before valid MACs. */
	@Test
	void comparisonOrders() {
		assertTrue(NetUtils.compareIP(null, "1.2.3.4") < 0);
		assertTrue(NetUtils.compareIP("x", "1.2.3.4") > 0);
		assertEquals(0, NetUtils.compareIP("010.0.0.1", "10.0.0.1"));
		assertTrue(NetUtils.compareMAC("x", "00:00:00:00:00:01") < 0);
		assertTrue(NetUtils.compareMAC("00:00:00:00:00:02", "00:00:00:00:00:01") > 0);
	}

	/** Network address by mask, and prefix lengths of contiguous, empty and broken masks. */
	@Test
	void masksAndNetworks() {
		assertEquals("172.16.4.0", NetUtils.getNetworkIP("172.16.5.9", "255.255.254.0"));
		assertNull(NetUtils.getNetworkIP("172.16.5", "255.255.254.0"));
		assertEquals(23, NetUtils.convertMask2CIDR("255.255.254.0"));
		assertEquals(1, NetUtils.convertMask2CIDR("128.0.0.0"));
		assertEquals(0, NetUtils.convertMask2CIDR("0.0.0.0"));
		assertEquals(32, NetUtils.convertMask2CIDR("255.0.255.0"));
		assertEquals(32, NetUtils.convertMask2CIDR("255.255.255.256"));
		assertEquals(23, NetworkMaskChecker.convertSubNetMaskToNetMaskLength("255.255.254.0"));
		assertEquals(0, NetworkMaskChecker.convertSubNetMaskToNetMaskLength("0.0.0.0"));
		assertEquals(-1, NetworkMaskChecker.convertSubNetMaskToNetMaskLength("255.255.256.0"));
		assertEquals(-1, NetworkMaskChecker.convertSubNetMaskToNetMaskLength("255.255.0"));
	}
}
