/*
 * Gives the Japanese texts for the same logging panel keys as the base LoggingResources bundle.
 * ResourceBundle lookup picks this class for the ja_JP locale by its name suffix and falls back to
 * the base bundle for any key missing here, so a key added to the base file alone still resolves,
 * in English.
 */
package com.selvinia.framework.logging.config;

import java.util.ListResourceBundle;

/**
 * LoggingInfoPanelでGUI表示するためのラベル
 *
 */
public class LoggingResources_ja_JP extends ListResourceBundle
{

	//リソース名
	static final Object[][] contents =
	{
		//TOP
		{"LOGPANEL_LOGFILE_EVENT", "イベントログ"},
		{"LOGPANEL_LOGFILE_EXCEPTION", "例外ログ"},
		{"LOGPANEL_LOGFILE_TITLE", "ログファイル"},

		//LogRotation
		{"LOGPANEL_ROTATION_COUNT", "保存するログファイルの数"},
		{"LOGPANEL_ROTATION_LIMIT", "ファイルサイズの上限"},
		{"LOGPANEL_ROTATION_BYTE", "（バイト）"},
		{"LOGPANEL_ROTATION_APPEND", "追記する"},
		{"LOGPANEL_ROTATION_YES", "はい"},
		{"LOGPANEL_ROTATION_NO", "いいえ"},
		{"LOGPANEL_ROTATION_TITLE", "ログのローテーション"},

		//LoggingInfoPannel
		{"LOGPANEL_DEBUG_MODE" , "デバッグモード"},
		{"LOGPANEL_DEBUG_LOG" , "デバッグログ"},
		{"DEBUG_LOG_DSCR", "詳細なデバッグログが出力されます"},

		//Assert
		{"PLEASE_ENETER_COUNT_VALUE", "保存するログファイルの数を入力してください．"},
		{"PLEASE_ENETER_DEBUG_LOGPATH", "デバッグログを入力してください．"},
		{"PLEASE_ENETER_EVENT_LOGPATH", "イベントログを入力してください．"},
		{"PLEASE_ENETER_EXCEPTION_LOGPATH", "例外ログを入力してください．"},
		{"PLEASE_ENETER_LIMIT_VALUE", "ログファイルのサイズの上限を入力してください．"},
		{"PLEASE_ENTER_VALID_DEBUG_LOGPATH", "デバッグログファイルのパスを正しく入力してください．"},
		{"PLEASE_ENTER_VALID_EVENT_LOGPATH", "イベントログファイルのパスを正しく入力してください．"},
		{"PLEASE_ENTER_VALID_EXCEPTION_LOGPATH", "例外ログファイルのパスを正しく入力してください．"},
		{"EVENT_DEBUG_SAME", "イベントログとデバッグログのファイル名が同じです．変更してください．"},
		{"EVENT_EXCEPTION_SAME", "イベントログと例外ログのファイル名が同じです．変更してください．"},
		{"EXCEPTION_DEBUG_SAME", "例外ログとデバッグログのファイル名が同じです．変更してください．"},

		//Level panel
		{"WARNING", "警告"},
		{"LEVEL", "ログ出力レベル"},
		{"LOG_PRESERVATION", "ログ保存期間"},
		{"DAY", "日"},
		{"MONTH", "ヶ月"},
		{"LOG_SETTING", "ログ出力に関する設定"},
		{"ENABLED", "有効"},
		{"LEVEL_NONE", "出力なし"},
		{"LEVEL_NORMAL", "通常"},
		{"LEVEL_VERBOSE", "詳細"},
		{"PLEASE_ENTER_POSITIVE_VALUE", "1以上の数字を入力してください．"},
		{"PLEASE_ENTER_TIME_VALUE", "保存期間を指定してください．"},

		//general
		{"FILE_GENERATED_BY","KanjiTransfer.java"}
	};

	/**
	 * Called by ListResourceBundle to build its lookup table; keys must be spelled exactly as in
	 * the base bundle, or the Japanese text is never found.
	 */
	@Override
	public Object[][] getContents()
	{
		// Returns the shared static array without copying it.
		return contents;
	}


} //end of LoggingResources_ja_JP class
