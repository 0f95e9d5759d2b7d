/*
 * Checks that SiJieCMD and SiJieCMD2 print the same eight-byte hex frame for the same settings,
 * covering stick values with trims and clamping, flag bits and resets. It also checks that
 * HelicopterCMD.getCMD maps angle ranges to four commands. check compares both toStrings and
 * recomputes the xor, so every frame case also tests the checksum.
 */
package com.melvevel.ihawk.referenceR;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTablesTest {

	/** Both frame classes must print the same frame, and byte 6 must be the xor of bytes 1..5. */
	private static void check(String frame, SiJieCMD a, SiJieCMD2 b) {
		assertEquals(frame, a.toString());
		assertEquals(frame, b.toString());
		String[] h = frame.split(" ");
		// Example: for "66 80 80 00 80 00 80 99", 80 ^ 80 ^ 00 ^ 80 ^ 00 is 80, which matches byte
		// 6.
		int x = 0;
		for (int i = 1; i <= 5; i++) x ^= Integer.parseInt(h[i], 16);
		assertEquals(x, Integer.parseInt(h[6], 16));
	}

	@Test
	public void sijieFramesClampWithTrimsAndKeepChecksum() {
		SiJieCMD a = new SiJieCMD();
		SiJieCMD2 b = new SiJieCMD2();
		// A new object prints 80 in bytes 1, 2 and 4 and 00 in bytes 3 and 5.
		check("66 80 80 00 80 00 80 99", a, b);

		a.cefei = b.cefei = 10;
		a.qianjin = b.qianjin = -10;
		a.youmen = b.youmen = 5;
		a.xuanzhuan = b.xuanzhuan = -3;
		a.setAIL(250); b.setAIL(250);
		a.setELE(5); b.setELE(5);
		a.setTHR(100); b.setTHR(100);
		a.setRUDD(300); b.setRUDD(300);
		// Traced by byte: 250 + 10 is 260, clamped to ff; 5 - 10 is -5, clamped to 00; 100 + 5 is
		// 105, or 69; 300 - 3 clamps to ff; and ff ^ 00 ^ 69 ^ ff ^ 00 is 69.
		check("66 ff 00 69 ff 00 69 99", a, b);

		a.resetWeitiao(); b.resetWeitiao();
		// resetWeitiao centres bytes 1, 2 and 4 plus their trims (128 + 10 is 8a, 128 - 10 is 76,
		// 128 - 3 is 7d) and leaves the throttle byte at 69.
		check("66 8a 76 69 7d 00 e8 99", a, b);
		a.reset(true); b.reset(true);
		// reset(true) also centres the throttle: 128 + 5 is 85, and the checksum becomes 04.
		check("66 8a 76 85 7d 00 04 99", a, b);
	}

	@Test
	public void sijieFlagBitsSetAndClear() {
		SiJieCMD a = new SiJieCMD();
		SiJieCMD2 b = new SiJieCMD2();
		a.setMoto(true); b.setMoto(true);
		a.setDinggao(false); b.setDinggao(false);
		a.setEmergencyStop(); b.setEmergencyStop();
		a.setFangun(true); b.setFangun(true);
		a.setWutou(); b.setWutou();
		// Only byte 5 changes; the other bytes xor to 80, and 80 ^ 76 gives f6.
		check("66 80 80 00 80 76 f6 99", a, b);

		a.setMoto(false); b.setMoto(false);
		// setMoto(false) turns 76 into 7e, so it sets the 08 bit rather than clearing one.
		check("66 80 80 00 80 7e fe 99", a, b);
		a.resetMoto(); b.resetMoto();
		a.setWutou(); b.setWutou();
		check("66 80 80 00 80 32 b2 99", a, b);
		a.resetDinggao(); b.resetDinggao();
		a.setFangun(false); b.setFangun(false);
		check("66 80 80 00 80 10 90 99", a, b);
		a.resetEmergencyStop(); b.resetEmergencyStop();
		a.setSign(0xc5); b.setSign(0xc5);
		check("66 80 80 00 80 c5 45 99", a, b);
		a.reset(); b.reset();
		// reset brings back the default frame from the start of the first test.
		check("66 80 80 00 80 00 80 99", a, b);
	}

	@Test
	public void helicopterCommandByAngleInDirectRanges() {
		// The bands include their lower bound and exclude their upper one: 45 to below 135 is F,
		// 135 to below 225 is R, and 225 to below 315 is B.
		assertEquals(HelicopterCMD.CMD_FLY_F, HelicopterCMD.getCMD(45f));
		assertEquals(HelicopterCMD.CMD_FLY_F, HelicopterCMD.getCMD(134.9f));
		assertEquals(HelicopterCMD.CMD_FLY_R, HelicopterCMD.getCMD(135f));
		assertEquals(HelicopterCMD.CMD_FLY_R, HelicopterCMD.getCMD(224.9f));
		assertEquals(HelicopterCMD.CMD_FLY_B, HelicopterCMD.getCMD(225f));
		assertEquals(HelicopterCMD.CMD_FLY_B, HelicopterCMD.getCMD(314.9f));
	}

	@Test
	public void helicopterCommandByAngleInTheRangeThatWrapsPast360() {
		// L covers 315 up through 359 and 0 up to at least 42, the band that wraps past 360.
		assertEquals(HelicopterCMD.CMD_FLY_L, HelicopterCMD.getCMD(315f));
		assertEquals(HelicopterCMD.CMD_FLY_L, HelicopterCMD.getCMD(359f));
		assertEquals(HelicopterCMD.CMD_FLY_L, HelicopterCMD.getCMD(0f));
		assertEquals(HelicopterCMD.CMD_FLY_L, HelicopterCMD.getCMD(42f));
	}
}
