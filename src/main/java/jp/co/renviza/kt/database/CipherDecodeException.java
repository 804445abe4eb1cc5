/*
 * DatabaseException subtype for failed decoding; each constructor forwards its arguments to the
 * matching superclass constructor.
 */
package jp.co.renviza.kt.database;

class CipherDecodeException extends DatabaseException {
	private static final long serialVersionUID = 1L;

	public CipherDecodeException() {
		super();
	}

	public CipherDecodeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CipherDecodeException(String detailMessage) {
		super(detailMessage);
	}

	public CipherDecodeException(Throwable throwable) {
		super(throwable);
	}
}
