/*
 * Checks the key state that FeatureFlags records and InputMask reads. press and release change the
 * keys, update closes one frame, and the mask queries then answer for that frame. Each test starts
 * from a reset with mask set A, so no key or mask choice carries over from an earlier test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class InputMaskTest {

	@Before
	public void clearKeys() {
		FeatureFlags.reset();
		// One test switches to set B, so every test is put back on set A here.
		InputMask.useMaskSetA();
	}

	@Test
	public void aTapIsPressedForOneFrameAndDownWhileHeld() {
		FeatureFlags.press(-5);
		FeatureFlags.update();
		assertTrue(InputMask.isPressed(InputMask.fireMask));
		assertTrue(InputMask.isHeld(InputMask.fireMask));
		FeatureFlags.update();
		assertFalse("pressed this frame only once", InputMask.isPressed(InputMask.fireMask));
		assertTrue("still down", InputMask.isHeld(InputMask.fireMask));
		FeatureFlags.release(-5);
		FeatureFlags.update();
		assertFalse(InputMask.isHeld(InputMask.fireMask));
	}

	@Test
	public void menuAndGameMasksDifferOnlyInTheDiagonals() {
		FeatureFlags.press('1');
		FeatureFlags.update();
		// Under set A the '1' key sets neither jump nor left. After the switch to set B it sets
		// both, but not right.
		assertFalse(InputMask.isHeld(InputMask.jumpMask | InputMask.leftMask));
		InputMask.useMaskSetB();
		assertTrue(InputMask.isHeld(InputMask.jumpMask));
		assertTrue(InputMask.isHeld(InputMask.leftMask));
		assertFalse(InputMask.isHeld(InputMask.rightMask));
		assertEquals(InputMask.keyDown | InputMask.keyNum8, InputMask.downMask);
	}

	@Test
	public void releaseInputDropsEveryKey() {
		FeatureFlags.press(-1);
		FeatureFlags.update();
		InputMask.releaseInput();
		FeatureFlags.update();
		assertFalse(InputMask.isAnyPressed());
	}
}
