/*
 * Builds a dialed number one character at a time and checks it against a set of regulated numbers
 * by exact match; static helpers test a given number by exact or prefix match. Instance methods
 * synchronize on the object so edits and checks do not interleave.
 */
package jp.co.renviza.kt.common;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class OutgoingRegulator {

	private Set<String> regulationTargets = new HashSet<String>();

	private String dial = "";

	public OutgoingRegulator() {
	}

	/**
	 * 指定された規制対象番号を取り扱えるようにする生成子
	 * 
	 * @param regulationTarget
	 */
	public OutgoingRegulator(Collection<String> regulationTarget) {
		// Copies the given numbers into this object's own set.
		regulationTargets.addAll(regulationTarget);
	}

	/**
	 * 文字を追加する.
	 * 
	 * @param code
	 * @return 業務を続けるためのインスタンス自身
	 */
	public synchronized OutgoingRegulator add(char code) {
		dial += String.valueOf(code);
		return this;
	}

	/**
	 * 最後尾から１文字を削除する
	 * 
	 * @return 業務を続けるためのインスタンス自身
	 */
	public synchronized OutgoingRegulator removeLast() {
		// Removing from an empty dial does nothing.
		if (dial.length() != 0)
			dial = dial.substring(0, dial.length() - 1);
		return this;
	}

	/**
	 * 規制対象となる電話番号であるかどうかの判定
	 * 
	 * @return true = 規制対象である false = 対象外である
	 */
	public synchronized boolean isRegulated() {
		return regulationTargets.contains(dial);
	}

	/**
	 * 現在準備されている dial を空にする.
	 */
	public synchronized void reset() {
		this.dial = "";
	}

	/**
	 * 現在準備されている dial を取得する.
	 */
	public synchronized String getDial() {
		return this.dial;
	}

	/**
	 * 規制対象番号のリストを設定する.
	 * 
	 * @param regulationTargets
	 */
	public synchronized void setRegulationTargets(
			Set<String> regulationTargets) {
		// Keeps the caller's set itself, not a copy, so later changes to it are seen here.
		this.regulationTargets = regulationTargets;
	}

	public static boolean isRegulationTarget(Set<String> dials, String dial) {
		return dials.contains(dial);
	}

	public static boolean isRegulationTargetStartsWith(Set<String> dials,
			String dial) {
		synchronized (dials) {
			for (String regulation : dials) {
				// Prefix match: with target 110, dial 1101 gives true, where isRegulationTarget
				// would give false.
				if (dial.startsWith(regulation)) {
					return true;
				}
			}
		}
		return false;
	}
}
