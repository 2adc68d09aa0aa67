/*
 * Shared constants: the default user configuration file path, port status codes 1 to 3, a masked
 * IP placeholder and two status codes.
 */
package com.selvinia.mobius.switches;

public interface SwitchConstants {
    // 定義
    /** ツール起動時のユーザデフォルト設定ファイル名 */
    public static final String USER_CONF_DEF = "config/snmp/user.conf";

    public static final int PORT_STATUS_UP   = 1;
    public static final int PORT_STATUS_DOWN = 2;
    public static final int PORT_STATUS_UNKNOWN = 3;

    public final static String UNKNOWNIP_MASK = "********";
    public final static int KENMON_STATUS = 2;
    public final static int SWIMON_STATUS = 1;

}
