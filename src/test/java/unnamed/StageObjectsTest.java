/*
 * Loads each stage with Phone.playStage and collects every object in the grid buckets, plus the
 * focus object, to see which types and item box contents the stages hold. PLACED lists the class
 * and type pairs expected across all stages. ENDS names the object each stage must contain, and
 * for odd stage indices also the focus object. The second test checks that an object exactly on
 * the bottom edge is put into the last row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Every stage loads as the game loads it; together they hold every object type the two factories build a class for. */
@RunWith(Emulator.class)
public class StageObjectsTest {
	// "class type" of each type id MapObject.create (.gi) and GimmickBase.create (.en) build a class for (102: an ItemBox)
	private static final String PLACED = "Terminal 0,Needle 1,Needle 2,Needle 3,Needle 4,Needle 5,Needle 6,"
			+ "Checkpoint 7,SoundBank 8,SoundBank 9,SoundBank 10,SoundBank 11,SoundBank 12,SoundBank 13,SoundBank 14,"
			+ "SoundBank 15,Stone 16,"
			+ "MovingPlatform 21,FallingBlock 22,Spring 23,CaperBlock 25,FallingSurface 27,SpeedBoost 28,"
			+ "SpeedBoost 29,Accelerator 31,Accelerator 32,Accelerator 33,Accelerator 100,Spring2 40,"
			+ "PoalHazard 42,PoalHazard 44,PoalHazard 45,SandWaterFall 46,BallHobin 49,OrbitObject 50,"
			+ "BarGimmick 51,SwingBar 52,BarCorner 53,FlipGimmick 54,DekaPlatform 55,FlipObject 56,"
			+ "SpringPlatform 57,Balloon 59,ShipRing 60,SpikeIsland 61,Door 63,Door 64,Gate 67,ClearTrigger 68,"
			+ "Conveyor 69,OrbitGimmick 72,RailFlipper 73,FreefallState 74,Hook 75,Hook2 76,ShatterPlatform 77,"
			+ "Pusher 78,SteamGimmick 79,ArmGimmick 80,SpringIsland 81,IronBall 82,ScrollPlatform 83,"
			+ "SubeyukaPlatform 84,DownIsland 85,RollIsland 86,Torch 87,UpArmGimmick 88,RotatingPlatform 91,"
			+ "StoneBall 92,TeacupGimmick 97,MagmaBackground 105,Pickup 106,BaneHazard 108,PipeEntrance 110,"
			+ "CaveGimmick 111,BreakWall 114,StageTransition 117,TutorialIcon 120,MonkeyEnemy 0,Bee 1,CrabEnemy 2,"
			+ "Bumper 3,Frog 4,Conveyor2 5,Fan 6,Magma 7,Lizard 8,Bat 9,ClownEnemy 10,ChameleonEnemy 11,"
			+ "Caterpillar 13,Mole 15,PodBoat 21,Boss1 22,BoatBoss 23,BoatBoss2 24,BossShip 26";
	// the boss that ends each act 2 (the focus object); acts 1 end with the goal sign
	private static final String[] ENDS = { "Terminal", "Boss1", "Terminal", "BoatBoss", "Terminal", "BossShip",
			"Terminal", "BoatBoss2" };

	@Test
	public void theStagesHoldEveryObjectTypeAndEachActEnds() {
		Phone.boot();
		Set placed = new HashSet();
		// One counter per item box content, 0 to 5, indexed by itemType.
		int[] boxes = new int[6];
		for (int i = 0; i < StageManager.stageCount; i++) {
			Sonic player = Phone.playStage(i);
			assertEquals("stage " + i + " loaded", 0, player.loadState);
			Vector objects = new Vector();
			// The grid is indexed by column then row, with cells 256 px wide, as the second test's
			// lookup shows.
			for (int x = 0; x < GameObject.cellBuckets.length; x++)
				for (int y = 0; y < GameObject.cellBuckets[x].length; y++)
					for (int k = 0; k < GameObject.cellBuckets[x][y].size(); k++)
						objects.addElement(GameObject.cellBuckets[x][y].elementAt(k));
			// The focus object is added even if it is also in a cell. Duplicates make no
			// difference to the sets.
			if (GameObject.focus != null) objects.addElement(GameObject.focus);
			Set here = new HashSet();
			for (int k = 0; k < objects.size(); k++) {
				Object o = objects.elementAt(k);
				String name = o.getClass().getSimpleName();
				here.add(name);
				// Item boxes are tallied by content instead of being added to placed.
				if (o instanceof ItemBox) boxes[Phone.getInt(o, "itemType")]++;
				else if (o instanceof MapObject || o instanceof GimmickBase) placed.add(name + " " + Phone.getInt(o, "type"));
			}
			// Every stage must hold its ENDS entry. For odd indices the focus object must also be
			// of that class.
			assertTrue("stage " + i + " ends with " + ENDS[i], here.contains(ENDS[i]));
			if (i % 2 == 1) assertEquals(ENDS[i], GameObject.focus.getClass().getSimpleName());
		}
		// Each entry is a class name, a space and a type id. Any entry missing from every stage
		// fails.
		String[] expected = PLACED.split(",");
		for (int k = 0; k < expected.length; k++)
			assertTrue(expected[k] + " is placed", placed.contains(expected[k]));
		// Every content from 0 to 5 must appear in at least one box.
		for (int c = 0; c < boxes.length; c++)
			assertTrue("an item box holds content " + c, boxes[c] > 0);
	}

	@Test
	public void anObjectOnTheBottomEdgeOfTheMapGoesIntoTheLastRow() {
		Phone.boot();
		Sonic player = Phone.playStage(0);
		int rows = GameObject.cellBuckets[0].length;
		// rows * 256 lies one past the last row. With 10 rows, for example, y 2560 would fall in
		// row 10, outside 0 to 9, so addToGrid has to place it in row rows - 1.
		GameObject o = MapObject.create(1, player.posX >> 6, rows * 256, 0, 0, 0, 0);
		GameObject.addToGrid(o);
		assertTrue(GameObject.cellBuckets[(player.posX >> 6) / 256][rows - 1].contains(o));
	}
}
