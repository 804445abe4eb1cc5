/*
 * Supplies the NX send-side creator and receive-side parser. Each call builds a fresh instance,
 * and each creator fills its class lookup maps in its constructor.
 */
package jp.co.renviza.kt.command.alphanx;

import jp.co.renviza.kt.command.CommandCreator;
import jp.co.renviza.kt.command.CommandFactory;
import jp.co.renviza.kt.command.CommandParser;

/**
 * NXのnxタグで送受信される{@link CommandCreator}と{@link CommandParser}を生成するFactoryクラス。
 */
public class NxCommandFactory implements CommandFactory {
	/**
	 * NXの送信用のタグを生成する{@link CommandCreator}のインスタンスを組み立てる。<br>
	 * 
	 * @return 送信用の{@link CommandCreator}のインスタンス
	 */
	@Override
	public CommandCreator getCreator() {
		return new NxCommandCreator();
	}


	/**
	 * NXの受信用のタグを組み立てる{@link CommandParser}のインスタンスを生成する。
	 * 
	 * @return 受信用の{@link CommandParser}のインスタンス
	 */
	@Override
	public CommandParser getParser() {
		return new NxCommandParser();
	}
}
