/*
 * Request and response codes for session values: communities, default community, user name, hosts
 * and domain name. Each Q request code pairs with an S success code and an E error code of the
 * same number under the platform.session. prefix. For example, Q0000400 asks for hosts and is
 * answered by S0000400 or E0000400.
 */
package com.selvinia.framework.platform.core;

public interface SessionCodeConstants {
	public final static String RQ_GET_COMMUNITIES = "platform.session.Q000100";

	public final static String RS_GET_COMMUNITIES_SUCESS = "platform.session.S000100";

	public final static String RS_GET_COMMUNITIES_ERROR = "platform.session.E000100";

	public final static String RQ_DEFAULT_COMMUNITY = "platform.session.Q0000200";

	public final static String RS_DEFAULT_COMMUNITY_SUCESS = "platform.session.S0000200";

	public final static String RS_DEFAULT_COMMUNITY_ERROR = "platform.session.E0000200";

	public final static String RQ_GET_USER_NAME = "platform.session.Q0000300";

	public final static String RS_GET_USER_NAME_SUCESS = "platform.session.S0000300";

	public final static String RS_GET_USER_NAME_ERROR = "platform.session.E0000300";

	public final static String RQ_GET_HOSTS = "platform.session.Q0000400";

	public final static String RS_GET_HOSTS_SUCCESS = "platform.session.S0000400";

	public final static String RS_GET_HOSTS_ERROR = "platform.session.E0000400";

	public final static String RQ_GET_DOMAIN_NAME = "platform.session.Q0000500";

	public final static String RS_GET_DOMAIN_NAME_SUCESS = "platform.session.S0000500";

	public final static String RS_GET_DOMAIN_NAME_ERROR = "platform.session.E0000500";

}
