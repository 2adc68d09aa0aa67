/*
 * Contract shared by the notifiers: deliver a warning notice, and expose or replace the notifier's
 * settings.
 */
package com.selvinia.framework.notification;

import java.util.Properties;

public interface Informer {
	
	public void notify(WarningNotice notice);
	
	public Properties getProperties();
	
	public void updateProperties(Properties prop );

}
