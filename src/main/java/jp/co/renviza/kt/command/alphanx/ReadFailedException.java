/*
 * Exception raised when a command message cannot be read, with constructors passing message and
 * cause to CommandException.
 */
package jp.co.renviza.kt.command.alphanx;

public class ReadFailedException extends CommandException {

	private static final long serialVersionUID = 1L;

	public ReadFailedException() {
		super();
	}

	public ReadFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReadFailedException(String message) {
		super(message);
	}

	public ReadFailedException(Throwable cause) {
		super(cause);
	}

}
