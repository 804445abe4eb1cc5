/*
 * Callback through which code reports an exception to a listener.
 */
package jp.co.renviza.kt.common;

public interface ExceptionListener
{
	public void thrownException(Exception exception);
}
