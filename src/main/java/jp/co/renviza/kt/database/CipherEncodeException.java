/*
 * DatabaseException subtype for failed encoding; each constructor forwards its arguments to the
 * matching superclass constructor.
 */
package jp.co.renviza.kt.database;

class CipherEncodeException extends DatabaseException {
	private static final long serialVersionUID = 1L;

	public CipherEncodeException() {
		super();
	}

	public CipherEncodeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CipherEncodeException(String detailMessage) {
		super(detailMessage);
	}

	public CipherEncodeException(Throwable throwable) {
		super(throwable);
	}
}
