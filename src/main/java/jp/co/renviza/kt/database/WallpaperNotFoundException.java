/*
 * Another DatabaseException subtype without fields; all four constructors simply hand their
 * message and cause to the matching super constructor.
 */
package jp.co.renviza.kt.database;

class WallpaperNotFoundException extends DatabaseException {

	private static final long serialVersionUID = 1L;

	public WallpaperNotFoundException(){
		super();
	}

	public WallpaperNotFoundException(String message, Throwable cause){
		super(message, cause);
	}

	public WallpaperNotFoundException(String message){
		super(message);
	}

	public WallpaperNotFoundException(Throwable cause){
		super(cause);
	}

}
