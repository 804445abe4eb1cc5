/*
 * Holds a hook state and encodes it through HookStateNotice, passing 0 for on-hook and 255 for
 * off-hook, so the bytes written are whatever HookStateNotice produces.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class Hook implements Instruction {
    private boolean isOnhook = false;
    
    public Hook(boolean isOnhook) {
        this.isOnhook = isOnhook;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        HookStateNotice hook;
        if (isOnhook) {
            hook = new HookStateNotice(0);
        } else {
            hook = new HookStateNotice(255);
        }
        return hook.toByteBuffer(buffer);
    }

    public boolean isOnhook() {
        return isOnhook;
    }
}
