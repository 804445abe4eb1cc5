/*
 * Database exception signalling that an incoming-melody file was not found; its four constructors
 * forward their message and cause unchanged to DatabaseException.
 */
package jp.co.renviza.kt.database;

/**
 * 着メロファイルが見つからない
 * 
 */
class SoundFileNotFoundException extends DatabaseException {

    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = 1L;

    public SoundFileNotFoundException() {
        super();
    }

    public SoundFileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public SoundFileNotFoundException(String message) {
        super(message);
    }

    public SoundFileNotFoundException(Throwable cause) {
        super(cause);
    }

}
