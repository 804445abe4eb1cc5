/*
 * Builds the ringtone setting list: the extension first, then line keys ordered by face and
 * position. onDatabaseBind reads line key records of types 1, 2, 3, 6 and 7 with their display
 * records, sorts them and fills two parallel lists. source holds the names and entity the records.
 * super.onDatabaseBind is called last so the superclass sees the filled lists. onItemClick maps a
 * position back to its record and passes the key number, or 0 for the extension, to the tone type
 * screen.
 */
package jp.co.renviza.kt.ui.app;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.LineKeyDisplayInformationDao;
import jp.co.renviza.kt.util.Utils;

/**
 * 着信音設定ユースケース画面のアクティビティです。
 * ＜ユースケース＞
 * (1)先頭に内線を、続いて回線鍵を面・位置の順に一覧表示します。
 * (2)項目が選択されると、着信音種別選択画面に移動します。
 *
 */
public class SmIncomingMelodySetting extends AbstractSystemMenuActivity {

    /**
     * 一覧画面の項目名。
     */
    private List<String> source = Collections.emptyList();

    /**
     * 選択位置実体。
     */
    private List<LineKeyInformation> entity = Collections.emptyList();

    @Override
    protected List<String> source() {
        return source;
    }

    @Override
    protected String title() {
        return getString(R.string.sm_system_incoming_melody_setting_title);
    }

    @Override
    protected void onDatabaseBind() {
        DaoFactory factory = getDb().getDaoFactory();
        // 着信音を設定できる種別の回線鍵を取得
        Map<Integer, LineKeyInformation> lineKeys = factory.getLineKeyInformationDao() //
              .findByType(1, 2, 3, 6, 7);
        LineKeyDisplayInformationDao dispDao = factory.getLineKeyDisplayInformationDao();

        // Keyed by (face - 1) * 8 + position, so face 2 position 3 gives 11 and iteration runs
        // face by face, then by position. Two keys with the same face and position share a key,
        // and only the last one put is kept.
        SortedMap<Integer, LineKeyInformation> sorter = new TreeMap<Integer, LineKeyInformation>();
        Map<Integer, LineKeyDisplayInformation> disps = Utils.newHashMap();
        for (Map.Entry<Integer, LineKeyInformation> e : lineKeys.entrySet()) {
            LineKeyDisplayInformation disp = dispDao.read(e.getKey());
            disps.put(e.getKey(), disp);

            // 1面あたり8キーとして面・位置順に並べる
            sorter.put((disp.getFace() - 1) * 8 + disp.getPosition(), e.getValue());
        }
        source = Utils.newArrayList();
        entity = Utils.newArrayList();

        source.add(getString(R.string.sm_system_incoming_melody_lk_select_extension));
        // The null entry keeps entity aligned with source, so index 0 stands for the extension in
        // onItemClick.
        entity.add(null);

        for (LineKeyInformation info : sorter.values()) {
            LineKeyDisplayInformation disp = disps.get(info.getNumber());

            String dispName = disp.getName();
            String infoName = info.getName();
            String s;
            // The shown name is the display name if non-empty, otherwise the record name,
            // otherwise the generated initial name for the key number.
            if (!Utils.isNullOrEmpty(dispName)) {
                s = dispName;
            } else if (!Utils.isNullOrEmpty(infoName)) {
                s = infoName;
            } else {
                s = LineKeyDisplayInformation.getInitialLkName(info.getNumber());
            }
            source.add(s);
            entity.add(info);
        }

        super.onDatabaseBind();
    }

    @Override
    protected void onItemClick(int position) {
        LineKeyInformation info = entity.get(position);
        // 0 is passed for the extension row, whose entity is null. This matches the number
        // convention of the screens that follow.
        Integer arg = 0;
        if (Utils.isNotNull(info)) {
            arg = info.getNumber();
        }
        startActivity(ActivityStarters.smIncomingMelodyTypeSelect(this), arg);
    }

}
