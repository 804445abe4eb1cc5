/*
 * Lists five modes and starts the guidance selection screen with REGISTER_MODE and the chosen mode
 * number.
 */
package jp.co.renviza.kt.ui.app;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;

public class LpSystemGuidanceModeSelectActivity extends AbstractSystemMenuActivity {

	@Override
	protected List<String> source() {
		return Arrays.asList(
				this.getString(R.string.lp_system_guidance_mode_noon),
				this.getString(R.string.lp_system_guidance_mode_lnight),
				this.getString(R.string.lp_system_guidance_mode_break),
				this.getString(R.string.lp_system_guidance_mode_holiday_at_day_of_the_week),
				this.getString(R.string.lp_system_guidance_mode_holiday_at_specific));
	}

	@Override
	protected String title() {
		return this.getString(R.string.lp_system_guidance_mode_title);
	}

	@Override
	protected void onItemClick(int position) {
		// The row position is shifted by one to give the mode number, for example the third row
		// gives 3, which is MODE_BREAK.
		startActivity(ActivityStarters.lpGuidanceSelect(this), LpSystemGuidanceActivity.Mode.REGISTER_MODE, position + 1);
	}
}
