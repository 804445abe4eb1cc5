package jp.co.renviza.kt.command.softphone;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.FunctionalStatus;
import jp.co.renviza.kt.common.KeyType;

/**
 * ソフトフォン動作コマンドのクラスです。<br>
 */
public class EcsInstruction implements Instruction {
    /** 通話状態コマンド */
    private CallStatus callStatus = null;
    /** Fnキーのスコープ */
    private Scope scopeId = null;
    /** ファンクションキーIDを識別するための定数 */
    private KeyType keyId = null;
    /** 機能状態設定 */
    private FunctionalStatus functionalStatus = null;

	/**
	 * ソフトフォン動作コマンドです。<br>
	 * 
	 * @param callStatus 通話状態コマンド
	 * @param scopeId Fnキーのスコープ
	 * @param keyId ファンクションキーID
	 */
	public EcsInstruction(CallStatus callStatus, Scope scopeId, KeyType keyId){
		//初期化処理
		this.callStatus = callStatus;
		// The two constructors are exclusive. This one leaves functionalStatus null, and the other
		// leaves callStatus, scopeId and keyId null, so the null getters show which form an
		// instance is.
		this.scopeId = scopeId;
		this.keyId = keyId;
		this.functionalStatus = null;
	}

	/**
	 * 機能状態設定コマンドです。<br>
	 * @param functionalStatus 機能状態
	 */
	public EcsInstruction(FunctionalStatus functionalStatus){
		//各メンバを初期化
		this.callStatus = null;
		this.scopeId = null;
		this.keyId = null;
		this.functionalStatus = functionalStatus;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// Instances are built in-process only and are never encoded.
		throw new UnsupportedOperationException();
	}

	/**
	 * 通話状態コマンドを取得する。<br>
	 * @return 通話状態コマンド
	 */
	public CallStatus getCallStatus(){
		return this.callStatus;
	}
	
	/**
	 * Fnキーのスコープを取得します。<br>
	 * @return Fnキーのスコープ
	 */
	public Scope getScopeId(){
		return this.scopeId;
	}
	
	/**
	 * ファンクションキーIDを取得します。<br>
	 * @return ファンクションキーID
	 */
	public KeyType getKeyId(){
	    return this.keyId;
	}
	
	/**
	 * 機能状態を取得します。<br>
	 * @return 機能状態
	 */
	public FunctionalStatus getFunctionalStatus(){
	    return this.functionalStatus;
	}
}
