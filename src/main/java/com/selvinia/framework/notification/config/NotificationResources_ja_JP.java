/*
 * Supplies the Japanese text for the notification settings screens as a ListResourceBundle that
 * maps fixed keys to display strings. The strings cover mail notification settings, automatic
 * command execution, extended SMTP settings and a session timeout notice. Standard ResourceBundle
 * lookup chooses this class for the ja_JP locale under the base name NotificationResources, and
 * getContents returns the table.
 */
package com.selvinia.framework.notification.config;

import java.util.ListResourceBundle;

public class NotificationResources_ja_JP extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        // Hands back the shared static array itself, not a copy.
        return contents;
    }

    /**
     * Each row is one key and value pair, and keys must match exactly what callers pass, including
     * odd spellings such as RICIPIENT. The session message is HTML markup with a br line break, so
     * it only wraps when shown by a component that renders HTML.
     */
    static final Object[][] contents = {
        // メール通知設定
        {"MAIL_CONFIG_PANEL_TITLE", "メール通知設定"},
        {"MAIL_CONFIG_PANEL_CBOX_MAIL", "メール通知"},
        {"MAIL_CONFIG_PANEL_LABEL_SENDER", "送信元メールアドレス"},
        {"MAIL_CONFIG_PANEL_LABEL_SMTP", "SMTPサーバ"},
        {"MAIL_CONFIG_PANEL_LABEL_RICIPIENT", "宛先メールアドレス"},
        {"MAIL_CONFIG_PANEL_BUTTON_ADD", "追加"},
        {"MAIL_CONFIG_PANEL_BUTTON_DELETE", "削除"},
        {"MAIL_CONFIG_PANEL_WARNING_TITLE", "警告"},
        {"MAIL_CONFIG_PANEL_WARNING_INVALIDSMTP", "SMTPサーバのアドレスを正しく入力してください．"},
        {"MAIL_CONFIG_PANEL_WARNING_BLANKSENDER", "送信元メールアドレスを入力してください．"},
        {"MAIL_CONFIG_PANEL_WARNING_BLANKRECIPIENT", "宛先メールアドレスを入力してください．"},
        {"MAIL_CONFIG_PANEL_WARNING_INVALIDSENDER", "送信元メールアドレスを正しく入力してください．"},
        {"MAIL_CONFIG_PANEL_WARNING_INVALIDRECIPIENT", "宛先メールアドレスを正しく入力してください．"},
        {"MAIL_CONFIG_PANEL_WARNING_INVALIDPORT", "ポート番号を正しく入力してください．"},
        {"MAIL_CONFIG_PANEL_WARNING_INVALIDACCOUNT", "アカウントを正しく入力してください．"},
        {"MAIL_CONFIG_PANEL_WARNING_INVALIDPASSWORD", "パスワードを正しく入力してください．"},
        // コマンド自動実行の設定
        {"CMD_CONFIG_PANEL_TITLE", "自動コマンド実行の設定"},
        {"CMD_MODE", "自動コマンド実行"},
        {"CMD_ENABLED", "有効"},
        {"CMD_DISABLED", "無効"},
        {"CMD_PATH", "コマンドの指定"},
        {"SELECT", "選択"},
        {"EXTENDED_SETTING", "拡張＞"},
        {"EXECUTE_CMD_DEFAULT", "デフォルト実行コマンド"},
        // 拡張設定
        {"USE", "有効"},
        {"NOT_USE", "無効"},
        {"SMTP_AUTH", "SMTP認証"},
        {"PASSWORD", "パスワード"},
        {"PORT", "ポート"},
        {"ACCOUNT", "アカウント"},
        // その他
        {"MSG_SESSION_CONFIGURATION", "<html>設定した時間の間、コンソールからの操作が行われなかった場合、<br>自動的にログアウト処理を行います．<html>"},
        // 以下の定義は，変換プログラムによって自動出力されたことを定義します．
        {"FILE_GENERATED_BY", "KanjiTransfer.java"},
    };
}
