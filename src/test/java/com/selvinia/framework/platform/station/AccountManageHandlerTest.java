/*
 * Drives AccountManageHandler against accounts loaded from a temp file rather than the default.
 * After a Q0000200 request the account authenticates, and after a Q0000120 request AccountVerifier
 * reports no account, which shows that each change reached the loaded store.
 */
package com.selvinia.framework.platform.station;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.utils.MDEncoder;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Password changes and deletions of accounts. */
class AccountManageHandlerTest {

	@TempDir
	Path dir;

	/** With the accounts loaded from another file than the default, changes are kept in that file and take effect. */
	@Test
	void changesGoToTheFileTheAccountsCameFrom() throws Exception {
		Path file = dir.resolve("accounts.prop");
		// The store is one serialized Properties object with no entries, so the account exists
		// only after the first request.
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
			out.writeObject(new Properties());
		}
		AccountVerifier verifier = AccountVerifier.getInstance();
		verifier.loadAccounts(file.toString());
		AccountManageHandler handler = new AccountManageHandler();
		Account account = new Account("t3", MDEncoder.encode("secret"), "127.0.0.1");

		// Each response code is the request's code with S in place of Q.
		assertEquals("platform.S0000200", handler.processRequest(new RequestObject("platform.Q0000200", account)).getResponseCode());
		assertEquals(LoginHandler.LOGIN_SUCCESS, verifier.authenticate(account));
		assertEquals("platform.S0000120", handler.processRequest(new RequestObject("platform.Q0000120", account)).getResponseCode());
		assertEquals(LoginHandler.NO_ACCOUNT, verifier.authenticate(account));
	}
}
