package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.util.Mappable;

/**
 * 各指示ごとにカスタマイズしたハンドラの登録を可能にするためのインターフェースです。
 */
interface InstructionHandler extends Mappable<Class<? extends Instruction>>{

    /**
     * 指示に対する処理ロジックを記述します。
     *
     * @param kt kt本体
     * @param instruction 指示
     * @throws Exception 処理中に発生した例外
     */
    void handle(NxKt kt, Instruction instruction) throws Exception;
}
