/*
 * Holds a single flag for locking the incoming and outgoing call list; it starts as true, so the
 * lock stays on until a caller clears it.
 */
package jp.co.renviza.kt.bean;

/**
 * セキュリティ設定情報.
 */
public class SecurityConfiguration {

    /** 着信／発信リストロック有無 */
    private boolean isSecureLockCallHistory = true;

    /**
     * 着信／発信リストロック有無を取得します.
     * @return 着信／発信リストロック有無
     */
    public boolean isSecureLockCallHistory() {
        return isSecureLockCallHistory;
    }

    /**
     * 着信／発信リストロック有無を設定します.
     * @param isSecureLockCallHistory 着信／発信リストロック有無
     */
    public void setSecureLockCallHistory(boolean isSecureLockCallHistory) {
        this.isSecureLockCallHistory = isSecureLockCallHistory;
    }
}
