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
		InputMask.useMaskSetA();
	}

	@Test
	public void aTapIsPressedForOneFrameAndDownWhileHeld() {
		FeatureFlags.press(-5);
		FeatureFlags.update();
		assertTrue(InputMask.isHeld(InputMask.mask64));
		assertTrue(InputMask.isPressed(InputMask.mask64));
		FeatureFlags.update();
		assertFalse("pressed this frame only once", InputMask.isHeld(InputMask.mask64));
		assertTrue("still down", InputMask.isPressed(InputMask.mask64));
		FeatureFlags.release(-5);
		FeatureFlags.update();
		assertFalse(InputMask.isPressed(InputMask.mask64));
	}

	@Test
	public void menuAndGameMasksDifferOnlyInTheDiagonals() {
		FeatureFlags.press('1');
		FeatureFlags.update();
		assertFalse(InputMask.isPressed(InputMask.jumpMask | InputMask.mask16));
		InputMask.useMaskSetB();
		assertTrue(InputMask.isPressed(InputMask.jumpMask));
		assertTrue(InputMask.isPressed(InputMask.mask16));
		assertFalse(InputMask.isPressed(InputMask.mask32));
		assertEquals(InputMask.flag8 | InputMask.flag16384, InputMask.mask8);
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
