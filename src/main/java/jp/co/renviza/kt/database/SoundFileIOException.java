/*
 * Database exception for input/output errors while reading or writing incoming-melody files; each
 * constructor passes its message and cause straight to DatabaseException.
 */
package jp.co.renviza.kt.database;

/**
 * 着メロファイルの読み書きに関する入出力エラー
 * 
 */
class SoundFileIOException extends DatabaseException {

    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = 1L;

    public SoundFileIOException() {
        super();
    }

    public SoundFileIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public SoundFileIOException(String message) {
        super(message);
    }

    public SoundFileIOException(Throwable cause) {
        super(cause);
    }

}
