package jp.co.renviza.kt.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 2行表示リストアダプタ。
 * <p>
 * Each row is android.R.layout.simple_list_item_2: the title in text1, the value in text2
 * (shown with toString(), null as empty).
 */
public class SimpleListItem2Adapter extends SimpleAdapter {

	private static final String KEY_TITLE = "title";

	private static final String KEY_VALUE = "value";

	/**
	 * 1行分の項目を生成する。
	 * @param title 項目名（1行目）
	 * @param value 値（2行目）
	 * @return 項目
	 */
	public static Map<String, Object> newItem(String title, Object value) {
		Map<String, Object> item = Utils.newHashMap();
		item.put(KEY_TITLE, title);
		item.put(KEY_VALUE, value);
		return item;
	}

	/**
	 * The list is kept, not copied: change it, then call notifyDataSetChanged.
	 * @param context コンテキスト
	 * @param items {@link #newItem}で生成した項目のリスト
	 */
	public SimpleListItem2Adapter(Context context, List<Map<String, Object>> items) {
		super(context, items, android.R.layout.simple_list_item_2,
				new String[] { KEY_TITLE, KEY_VALUE },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}

}
