/*
 * Lists every incoming melody returned by the melody DAO, one row per melody. Each row shows the
 * melody number and whether it has no melody, a preset one or a user one. Rows are rebuilt in
 * onDatabaseBind, and a tap opens a detail screen, passing the row position plus one as the melody
 * number.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

/**
 * <div lang="ja">着信メロディ選択のActivityです.</div>
 * <div lang="en">This is the Activity to select an incoming melody.</div>
 */
public class IncomingMelodyActivity extends AbstractAndroidKtActivity {

	/** メロディリスト. */
	private ListView melodyListView = null;

	/** リストアイテム. */
	private List<Map<String, Object>> listItems = Utils.newArrayList();

	/** リストAdapter. */
	private SimpleListItem2Adapter listItem2Adapter = null;
	
	/**
	 * リストアイテムを更新します.<br>
	 */
	private void updateListItem() {
		listItems.clear();
		List<? extends IncomingMelody> melodies = getDb().getDaoFactory().getIncomingMelodyDao().find();
		for (int i = 0; i < melodies.size(); i++) {
			IncomingMelody melody = melodies.get(i);
			// The value is the no-melody label when isNone is true, else the preset label when
			// isUsePreset is true, else the user label. Because isNone is checked first, it wins
			// over the preset flag.
			String
				name = getString(R.string.setting_incoming_melody_name, melody.getMelodyNo()),
				value = getString(melody.isNone() ? R.string.incoming_melody_pattern_no_melody: melody.isUsePreset() ? R.string.incoming_melody_pattern_preset : R.string.incoming_melody_pattern_user);
			listItems.add(SimpleListItem2Adapter.newItem(name, value));
		}
		// The adapter was built over listItems in onCreate, so notifying it redraws the refilled
		// rows.
		listItem2Adapter.notifyDataSetChanged();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		updateListItem();
	}

	/** {@inheritDoc} */
	@Override
	public void onStateChange(KtStatus status) {
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			// Unlike CooperationSettingActivity, this screen starts the base activity without the
			// new-task flag and then finishes itself.
			startActivity(service.getBaseActivity());
			finish();
		}
	}

	/**
	 * <div lang="ja">基本クラスのonCreateをオーバーライドします.</div>
	 * <div lang="en">It is overridden onCreate of a base-class.</div>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.setting_incoming_melody);

		melodyListView = (ListView) AndroidUtils.viewOf(this, R.id.setting_incoming_melody_listview);

		listItem2Adapter = new SimpleListItem2Adapter(this, listItems);
		melodyListView.setAdapter(listItem2Adapter);
		melodyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are zero-based, so the first row opens melody number 1.
				startParticularActivity(position + 1);
			}
		});
	}
	
	/**
	 * 各着信メロディ詳細画面へ遷移します.<br>
	 * @param melodyNo 着信メロディ番号
	 */
	void startParticularActivity(int melodyNo) {
		// Numbers above 16 open nothing; for example, tapping the seventeenth row gives 17 and is
		// ignored.
		if (melodyNo <= 16) {
			Intent starter = ActivityStarters.incomingParticularMelody(this);
			// The detail screen receives the number under the extra key
			// intent.extra.key.melody.no.
			starter.putExtra("intent.extra.key.melody.no", melodyNo);
			startActivity(starter);
		}
	}

}
