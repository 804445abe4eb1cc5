package jp.co.renviza.kt.bean;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ディスプレイ設定情報.
 */
public class DisplayInformation {

    /** 文字色：白 */
    public static final int CHARACTER_COLOR_WHITE = 0;
    /** 文字色：黒 */
    public static final int CHARACTER_COLOR_BLACK = 1;

    /** 取り得る文字色 */
    private static final Set<Integer> CHARACTER_COLORS = new LinkedHashSet<>(
            Arrays.asList(CHARACTER_COLOR_WHITE, CHARACTER_COLOR_BLACK));

    /** 文字色 */
    private int characterColor = CHARACTER_COLOR_WHITE;
    /** 背景設定状態 */
    private boolean isWallpaper = false;

    /**
     * 文字色を取得します.
     * @return 文字色
     */
    public int getCharacterColor() {
        return characterColor;
    }

    /**
     * 文字色を設定します.
     * @param character 文字色
     */
    public void setCharacterColor(int character) {
        // Accepts any int; a value outside CHARACTER_COLORS is only caught later by isValidate.
        this.characterColor = character;
    }

    /**
     * 背景設定状態を取得します.
     * @return true:設定状態
     */
    public boolean isWallpaper() {
        return isWallpaper;
    }

    /**
     * 背景設定のスイッチ状態を設定します.
     * @param isWallpaper true:設定状態
     */
    public void setIsWallpaper(boolean isWallpaper) {
        this.isWallpaper = isWallpaper;
    }

    /**
     * 各設定値が妥当であればtrue. <br>
     * 文字色のチェックを行う<br>
     * @param display ディスプレイ情報
     * @return true:妥当
     */
    public static boolean isValidate(DisplayInformation display) {
        // Only the character color is checked: any value other than CHARACTER_COLOR_WHITE (0) or
        // CHARACTER_COLOR_BLACK (1) fails. A null display throws NullPointerException.
        return CHARACTER_COLORS.contains(display.characterColor);
    }
}
