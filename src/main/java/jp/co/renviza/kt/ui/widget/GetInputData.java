/*
 * Error check that reports no error: returns false for every value.
 */
package jp.co.renviza.kt.ui.widget;

public class GetInputData {

	public boolean getInputDataErrorCheck(String value) {

		return false;
	}
}
