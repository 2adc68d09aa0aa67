/*
 * Builds the table that maps each notification request code to the class name of its handler: both
 * mail configuration codes map to MailConfigHandler, and both command configuration codes map to
 * CmdConfigHandler.
 */
package com.selvinia.framework.notification.config;

import com.selvinia.framework.communication.AbstractHandlerList;

import java.util.HashMap;
import java.util.Properties;

/**
 * ファイル名： HandlerList.java <br>
 * クラス名： HandlerList <br>
 * 説明：定義されたFunction名を保持する<br>
 */

public class HandlerList extends AbstractHandlerList {

	/** Functionの名前 */
	String FUNCTION_NAME = "NORTIFICATION";
	
	/**
	 * コンストラクター。 リクエストに応じたハンドラを設定する。
	 */
	public HandlerList() {
		handlerMap = new Properties();
		// operationInfo is left empty; only handlerMap is filled.
		operationInfo = new HashMap();

		handlerMap.setProperty(
			 NotificationCodeConstants.RQ_MAIL_READCONF
			,"com.selvinia.framework.notification.config.MailConfigHandler");
		handlerMap.setProperty(
			 NotificationCodeConstants.RQ_MAIL_WRITECONF
			,"com.selvinia.framework.notification.config.MailConfigHandler");
		handlerMap.setProperty(
			 NotificationCodeConstants.RQ_CMD_READCONF
			,"com.selvinia.framework.notification.config.CmdConfigHandler");
		handlerMap.setProperty(
			 NotificationCodeConstants.RQ_CMD_WRITECONF
			,"com.selvinia.framework.notification.config.CmdConfigHandler");
		
	}
}
