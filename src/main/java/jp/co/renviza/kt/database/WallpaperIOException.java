/*
 * A DatabaseException subtype with no state of its own; each constructor passes its arguments
 * straight to the matching superclass constructor.
 */
package jp.co.renviza.kt.database;

class WallpaperIOException extends DatabaseException {

	private static final long serialVersionUID = 1L;

	public WallpaperIOException(){
		super();
	}

	public WallpaperIOException(String message, Throwable cause){
		super(message, cause);
	}

	public WallpaperIOException(String message){
		super(message);
	}

	public WallpaperIOException(Throwable cause){
		super(cause);
	}

}
