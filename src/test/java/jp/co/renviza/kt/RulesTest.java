package jp.co.renviza.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.text.SpannableStringBuilder;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.util.RegexInputFilter;

/** The rules of the small beans and helpers that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void callHistoryIdKeepsTypeAndRowId() {
		// valueOf pairs a history type with a row id, and both getters must give back exactly what
		// went in (OUTGOING and 7).
		CallHistory.Id id = CallHistory.Id.valueOf(CallHistory.Type.OUTGOING, 7);
		assertEquals(CallHistory.Type.OUTGOING, id.getType());
		assertEquals(7, id.getValue());
	}

	@Test
	public void lineKeyNumbersOutsideZeroToFortyAreRefused() {
		LineKeyInformation.checkLinekeyNo(0); // the extension key (incoming-sound screens)
		LineKeyInformation.checkLinekeyNo(40);
		// Both ends, 0 and 40, pass above, so -1 and 41 are the first values refused on either
		// side.
		for (int bad : new int[] { -1, 41 }) {
			try {
				LineKeyInformation.checkLinekeyNo(bad);
				fail("accepted " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void cooperatedAccountMustFitALinkageRequest() {
		CooperatedKtAccount account = new CooperatedKtAccount();
		account.setExtensionNo("*1234#");
		CooperatedKtAccount.check(account);
		// An empty number, nine digits and a letter are each refused, while "*1234#" passes, so *
		// and # count as allowed characters.
		for (String bad : new String[] { "", "123456789", "12a" }) {
			account.setExtensionNo(bad);
			try {
				CooperatedKtAccount.check(account);
				fail("accepted " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void webAddressBookFollowsTheSettingScreensRules() {
		WebAddressInformation web = new WebAddressInformation();
		// The 3G address "example" does not stop the bean from validating, but the LAN address is
		// checked as an IP address: 256 in its first octet fails below.
		web.setIpAddressFor3g("example");
		web.setIpAddressForLan("127.0.0.1");
		web.setUserId("user01");
		// An empty password passes and so do eight characters, but six fail; a nine-character user
		// id fails where six pass.
		web.setPassword("");
		assertTrue(WebAddressInformation.isValidate(web));
		web.setPassword("abcd1234");
		assertTrue(WebAddressInformation.isValidate(web));
		assertEquals("http://127.0.0.1/systemdata", WebAddressInformation.getLanDownloadUrl(web));

		web.setPassword("abc123");
		assertFalse(WebAddressInformation.isValidate(web));
		web.setPassword("abcd1234");
		web.setUserId("user01234");
		assertFalse(WebAddressInformation.isValidate(web));
		web.setUserId("user01");
		web.setIpAddressForLan("256.0.0.1");
		assertFalse(WebAddressInformation.isValidate(web));
	}

	@Test
	public void regexInputFilterJudgesTheTextAfterTheEdit() {
		// The filter tests the text after the edit: "12" plus "3#" gives "123#" and passes (null),
		// "12" plus "345" gives five characters and is dropped, and "a" fails the character class.
		RegexInputFilter filter = new RegexInputFilter("^[0-9*#]{0,4}$");
		SpannableStringBuilder dest = new SpannableStringBuilder("12");
		assertNull(filter.filter("3#", 0, 2, dest, 2, 2));
		assertEquals("", filter.filter("345", 0, 3, dest, 2, 2));
		assertEquals("", filter.filter("a", 0, 1, dest, 0, 0));
	}

	@Test
	public void lampPatternsAreDistinctSixteenSlotCadences() {
		assertTrue(BasicPattern.OFF.asBitSet().isEmpty());
		assertEquals(16, BasicPattern.ON.asBitSet().cardinality());
		Set<Object> seen = new HashSet<Object>();
		// Every pattern must fit 16 slots, and HashSet.add returns false when two patterns share
		// the same bit set.
		for (BasicPattern pattern : EnumSet.allOf(BasicPattern.class)) {
			assertTrue(pattern.asBitSet().length() <= 16);
			assertTrue(pattern + " repeats another", seen.add(pattern.asBitSet()));
		}
	}
}
