package com.selvinia.mobius.notice;

/**
 * Constants of the notice function. NoticeDBManager implements it; the notice table's column
 * names are NoticeDBManager's own.
 */
public interface NoticeConstants {
}
