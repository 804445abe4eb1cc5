package jp.co.renviza.kt.command.alphanx;

/**
 * Unchecked, so callers in the command layer need not declare it.
 */
public class CommandException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 */
	public CommandException() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param message メッセージ
	 * @param cause 起因例外
	 */
	public CommandException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param message メッセージ
	 */
	public CommandException(String message) {
		super(message);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 起因例外
	 */
	public CommandException(Throwable cause) {
		super(cause);
	}
}
