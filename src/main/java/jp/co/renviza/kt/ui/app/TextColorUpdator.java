/*
 * Applies the user's text-color setting, 0 or 1, to themes, text colors and backgrounds. The
 * setting is stored in private shared preferences and copied into the static textColor field.
 * updateTextColor, the constructor behind getUpdator, and updateThemePreviousOnCreate all
 * overwrite that field. The instance methods then read it, so every updater follows the latest
 * value.
 */
package jp.co.renviza.kt.ui.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.ui.widget.LineKeyView;
import jp.co.renviza.kt.util.Utils;

public class TextColorUpdator  {

	private static final String KEY_TEXT_COLOR = "displayInformation.characterColor";
	private static final String PREF_NAME = "jp.co.renviza.kt.database";
	private static final Map<Integer, Integer>  COLOR_MAP
	= Utils.newHashMap();
	
	static {
		// Settings 1 and 0 map to two color ints; getTextColor falls back to 0 for any other
		// setting.
		COLOR_MAP.put(1, -16777216);
		COLOR_MAP.put(0, -1);
	}

	/**
	 * Shared by all instances and all activities; it stays 0 until one of the writers runs.
	 */
	private static int textColor = 0;
	
	public static TextColorUpdator getUpdator(int textColor) {
		return new TextColorUpdator(textColor);
	}

	public static void updateTextColor(Context context, int textColor) {
		
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
		.edit()
		.putInt(KEY_TEXT_COLOR , textColor)
		.commit();
		
		TextColorUpdator.textColor = textColor;
	}

	private TextColorUpdator(int textColor) {
		// Creating an updater also changes the setting seen by every other updater.
		TextColorUpdator.textColor = textColor;
	}
	
	
	public void updateLcd(View lcdView) {

		Context context = lcdView.getContext().getApplicationContext();
		Drawable background = getLcdBackground(context);
		lcdView.setBackgroundDrawable(background);
	}

	/**
	 * LineKeyViewのテキスト背景を更新する
	 */
	public void updateLineKeyView(LineKeyView view) {
		
		Drawable background = null;
		// A setting other than 0 or 1 passes a null background.
		if ( textColor == 1 ) {
			background = view.getResources()
					.getDrawable(R.drawable.lk_character_background_white);
		}else if ( textColor == 0) {
			background = view.getResources()
					.getDrawable(R.drawable.lk_character_background);
		}
		
		view.setTextBackGround(background);

	}
	
	public void updateDialEditor(View dialEditorView) {
		Context context = dialEditorView.getContext().getApplicationContext();
		Drawable background = getDialEditorBackground(context);
		dialEditorView.setBackgroundDrawable(background);
	}

	public void update(ViewGroup keypad) {
		// Walks the whole view tree depth-first, recoloring each nested group's children before
		// the group itself.
		for(int i = 0; i < keypad.getChildCount(); i++) {
			
			View child = keypad.getChildAt(i);
			
			if(child instanceof ViewGroup) {
				update((ViewGroup)child);
			}
			
			updateTextColor(child);
		}
	}
	

	private void updateTextColor(View view) {
		int color = getTextColor();
		
		if(view instanceof TextView)   {
			((TextView) view).setTextColor(color);
		} else if(view instanceof Button) {
			((Button) view).setTextColor(color);
		}
	}
	
	public static void updateThemePreviousOnCreate(Activity activity) {

		// Reads the stored value, or 0 when none is stored, and must run before super.onCreate for
		// the theme to take effect. Any value except 1 selects the black theme.
		textColor = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
					.getInt(KEY_TEXT_COLOR, 0);

		if ( textColor == 1 ) {
			activity.setTheme(R.style.Theme_White);
		} else {
			activity.setTheme(R.style.Theme_Black);
		}
	}
	
	private int getTextColor() {

		Integer color = Utils.replaceIfNull(
				COLOR_MAP.get(textColor),
				0);

		return color;
	}
	
	private Drawable getLcdBackground(Context context) {
		// An unknown setting returns null, which removes the background.
		switch(textColor) {
		case 0:
			return context.getResources().getDrawable(R.drawable.lcd_background_at_text_black);

		case 1:
			return context.getResources().getDrawable(R.drawable.lcd_background_at_text_white);

		default:
			return null;
		}
	}

	private Drawable getDialEditorBackground(Context context) {
		switch ( textColor ) {
		case 0:
			return context.getResources().getDrawable(R.drawable.dial_box_background);

		case 1:
			return context.getResources().getDrawable(R.drawable.dial_box_background_white);

		default:
			return null;
		}
	}


}
