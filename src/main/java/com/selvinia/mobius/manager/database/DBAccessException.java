package com.selvinia.mobius.manager.database;

import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.mobius.utils.logger.Logger;

import java.net.SocketException;
import java.sql.SQLException;
import java.util.logging.Level;

/** データベースアクセス時に発生する例外。 */
public class DBAccessException extends Exception {

    public static final int DATABASE_DOWN = -1;
    public static final int DATABASE_POOL_TIMEOUT = -2;
    public static final int SQL_ERROR = -3;

    public static final int OTHER_ERROR = -4;

    private Object source;
    private int cause_type = 0;
    private String sql;

    /**
     * DBAccessException を構築します。
     */
    public DBAccessException() {
    }

    /**
     * DBAccessException を構築します。
     * @param message 例外メッセージ
     */
    public DBAccessException(String message) {
        super(message);
    }

    /**
     * DBAccessException を構築します。
     * @param message 例外メッセージ
     * @param usingSQL 使用したSQL文
     */
    public DBAccessException(String message, String usingSQL) {
        super(message);

        this.sql = usingSQL;
    }

    /**
     * DBAccessException を構築します。
     * @param message 例外メッセージ
     * @param cause   原因例外
     */
    public DBAccessException(String message, Throwable cause) {
        super(message, cause);

        checkErrorCause(cause);
    }

    /**
     * DBAccessException を構築します。
     * @param message 例外メッセージ
     * @param cause   原因例外
     * @param usingSQL 使用したSQL文
     */
    public DBAccessException(String message, Throwable cause,
                        String usingSQL) {
        super(message, cause);

        checkErrorCause(cause);

        this.sql = usingSQL;
    }

    /**
     * DBAccessException を構築します。
     * @param cause   原因例外
     */
    public DBAccessException(Throwable cause) {
        super(cause);

        checkErrorCause(cause);
    }

    /**
     * DBAccessException を構築します。
     * @param sourceValue このインスタンスを返したオブジェクト
     * @param cause   原因例外
     */
    public DBAccessException(Object sourceValue, Throwable cause) {
        super(cause);

        checkErrorCause(cause);

        this.source = sourceValue;
    }

    /**
     * DBAccessException を構築します。
     * @param sourceValue このインスタンスを返したオブジェクト
     * @param message 例外メッセージ
     */
    public DBAccessException(Object sourceValue, String message) {
        super(message);

        this.source = sourceValue;
    }


    /**
     * DBAccessException を構築します。
     * @param cause   原因例外
     * @param usingSQL 発行したSQL文
     */
    public DBAccessException(Throwable cause, String usingSQL) {
        super(cause);

        checkErrorCause(cause);

        this.sql = usingSQL;
    }
    /**
     * 原因のタイプを返します.
     * @return 原因タイプ
     */
    public int getCauseType() {
        return cause_type;
    }


    /**
     * SQL文を返します。
     * @return SQL文
     */
    public String getSQL() {
        return sql;
    }


    /**
     * 原因例外をチェックします.
     * @param cause 原因例外
     */
    private void checkErrorCause(Throwable cause) {
        Logger.EXCEPTION.log(Level.WARNING, cause.getMessage(), cause);

        if (cause instanceof DBConnectionFailedException) {
            cause_type = DATABASE_DOWN;
            return;
        }

        if (cause instanceof DBConnectionNotPooledException) {
            cause_type = DATABASE_POOL_TIMEOUT;
            return;
        }

        if (cause instanceof SQLException) {
            cause_type = SQL_ERROR;
            return;
        }

        if (cause instanceof SocketException) {
            cause_type = DATABASE_DOWN;
            return;
        }

        cause_type = OTHER_ERROR;
    }

    /**
     * このインスタンスを返したオブジェクトを返します。<br>
     * @return オブジェクト
     */
    public Object getSource() {
        return source;
    }

    /**
     * このインスタンスを返したオブジェクトを設定します。<br>
     * @param source オブジェクト
     */
    public void setSource(Object source) {
        this.source = source;
    }
}
