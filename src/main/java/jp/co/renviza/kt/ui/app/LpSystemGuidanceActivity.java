/*
 * Shows a three-entry menu that opens the screens for recording a box's guidance, selecting a
 * box's guidance and selecting a mode's guidance. The Mode enum holds the two dial sequences that
 * a guidance selection screen runs with the arguments it was started with. REGISTER_BOX is started
 * with either a line key number or -1 followed by a box number, and REGISTER_MODE with a mode
 * number. In both cases the guidance number is read after those arguments and dialed as two
 * digits.
 */
package jp.co.renviza.kt.ui.app;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;

public class LpSystemGuidanceActivity extends AbstractSystemMenuActivity {

	public enum Mode {

		/**
		 * With a line key number the box is chosen by pressing that line key; with -1 the next
		 * argument is a box number string that is dialed as digits.
		 */
		REGISTER_BOX {
			@Override
			void handle(AbstractSystemMenuActivity impl, Iterator<?> arguments)
					throws IllegalArgumentException {
				// The arguments must match the order given by the starting screen; a wrong count
				// or type fails here with NoSuchElementException or ClassCastException.
				int svkNo = (Integer) arguments.next();
				if (svkNo == -1) {
					String boxNo = (String) arguments.next();
					int guidanceNo = (Integer) arguments.next();
					// The guidance number is zero padded to two digits, for example 5 is dialed as
					// 05.
					impl.dialing().key(BasicKeyType.EXTENSION_KEY)
							.specialDial(3105).dial(boxNo)
							.dial(String.format("%02d", guidanceNo))
							.key(BasicKeyType.ENTER_KEY).execute();
				} else {
					int guidanceNo = (Integer) arguments.next();
					impl.dialing().key(BasicKeyType.EXTENSION_KEY)
							.specialDial(3105).linekey(svkNo)
							.dial(String.format("%02d", guidanceNo))
							.key(BasicKeyType.ENTER_KEY).execute();
				}
			}
		},

		REGISTER_MODE {
			@Override
			void handle(AbstractSystemMenuActivity impl, Iterator<?> arguments)
					throws IllegalArgumentException {
				// The mode number is dialed as its decimal digits before the two-digit guidance
				// number.
				int mode = (Integer) arguments.next();
				int guidanceNo = (Integer) arguments.next();
				impl.dialing().key(BasicKeyType.EXTENSION_KEY)
						.specialDial(3095).dial(String.valueOf(mode))
						.dial(String.format("%02d", guidanceNo))
						.key(BasicKeyType.ENTER_KEY).execute();
			}
		};

		abstract void handle(AbstractSystemMenuActivity impl,
				Iterator<?> arguments) throws IllegalArgumentException;
	}

	/**
	 * Values 1 to 5 match the rows of the mode selection screen, which passes its row position
	 * plus 1.
	 */
	static final int MODE_NOON = 1;
	static final int MODE_NIGHT = 2;
	static final int MODE_BREAK = 3;
	static final int MODE_HOLIDAY_AT_DAY_OF_THER_WEEK = 4;
	static final int MODE_HOLIDAY_AT_SPECIFIC = 5;

	@Override
	protected List<String> source() {
		return Arrays.asList(
				this.getString(R.string.lp_system_guidance_record_of_box_title),
				this.getString(R.string.lp_system_guidance_of_box_title),
				this.getString(R.string.lp_system_guidance_of_mode_title));
	}

	@Override
	protected String title() {
		return this.getString(R.string.lp_system_guidance_title);
	}

	@Override
	protected void onItemClick(int position) {

		switch (position) {
		case 0:
			startActivity(ActivityStarters.lpGuidanceRecordOfBox(LpSystemGuidanceActivity.this));
			break;
		case 1:
			startActivity(ActivityStarters.lpGuidanceOfBox(LpSystemGuidanceActivity.this));
			break;
		case 2:
			startActivity(ActivityStarters.lpGuidanceModeSelect(this));
			break;
		default:
			break;
		}
	}
}
