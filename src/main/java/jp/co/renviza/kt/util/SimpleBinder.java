/*
 * Binder that carries a reference to its Service, so a client holding the binder can reach the
 * service object directly.
 */
package jp.co.renviza.kt.util;

import android.app.Service;
import android.os.Binder;

/**
 * 簡易バインダ。
 */
public final class SimpleBinder extends Binder {
	
	private Service service = null;
	
	/**
	 * バインダを生成する。
	 * @param service バインドする実装サービス
	 */
	public SimpleBinder(Service service) {
		this.service = service;
	}
	
	/**
	 * バインドするサービス実装を取得する。
	 */
	public Service getService() {
		return this.service;
	}

}
