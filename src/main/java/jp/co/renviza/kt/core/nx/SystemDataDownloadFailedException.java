/*
 * KtException subtype for a failed system-data download, whose four constructors pass their
 * arguments unchanged to the matching KtException constructors.
 */
package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.core.KtException;

public class SystemDataDownloadFailedException extends KtException {
	private static final long serialVersionUID = -8300348489716757797L;

	public SystemDataDownloadFailedException() {
		super();
	}

	public SystemDataDownloadFailedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SystemDataDownloadFailedException(String detailMessage) {
		super(detailMessage);
	}

	public SystemDataDownloadFailedException(Throwable throwable) {
		super(throwable);
	}
}
