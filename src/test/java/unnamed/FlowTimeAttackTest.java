/*
 * Drives a time-attack run from the title: it picks the mode, checks stage 0's best time before
 * any clear, clears the stage with FlowTest's helpers and expects the select screen to hold the
 * run's clock as the new best.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Time attack on its own: its mode flag would carry over into FlowTest's story stages. */
@RunWith(Emulator.class)
public class FlowTimeAttackTest {
	@Test
	public void aTimeAttackClearRecordsItsTimeForTheStageSelect() throws InterruptedException {
		FlowTest.bootWithSound();
		Phone.tap(-2);
		Phone.frames(20);
		Phone.tap(-5);
		Phone.frames(60);
		assertEquals("time-attack stage select", 6, Phone.state());
		// 599999 is what the select reports before any clear, so the final check only passes if
		// the run beat it.
		assertEquals(599999, StageManager.getBestTime(0));
		Phone.tap(-5);
		FlowTest.clearStage();
		FlowTest.untilPlaying();
		assertEquals("back on the select", 6, Phone.state());
		assertTrue(Sonic.timeMillis < 599999);
		assertEquals("the stage's best time", Sonic.timeMillis, StageManager.getBestTime(0));
	}
}
