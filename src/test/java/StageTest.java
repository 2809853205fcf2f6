/*
 * Checks that confirming Start builds stage 1 as its stage entry describes, with the player and
 * four enemies carrying their sprite values, and that stage 2's last two enemies get larger frames
 * from their own pack. The second test walks the player and checks that the view moves rather than
 * the player's screen position. It also checks that the view stops at the stage bounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Entering a stage from the menu and moving through it. */
@RunWith(EmulatorRunner.class)
public class StageTest {

	/**
	 * Health must be full, equal to maxHealth, and frames must hold two images per frame.
	 */
	static void assertActor(Actor actor, int typeId, int health, int damage, int frameWidth, int frameHeight, int stepSize) {
		assertEquals(typeId, actor.typeId);
		assertEquals(health, actor.health);
		assertEquals(health, actor.maxHealth);
		assertEquals(damage, actor.damage);
		assertEquals(stepSize, actor.stepSize);
		assertEquals(2 * actor.frameCount, actor.frames.length);
		assertEquals(frameWidth, actor.frames[0].getWidth());
		assertEquals(frameHeight, actor.frames[0].getHeight());
		assertTrue(actor.active);
	}

	@Test
	public void startBuildsStageOneFromDataPak() throws Exception {
		MainCanvas canvas = GameTest.start();
		canvas.keyPressed(-5);
		assertEquals(MainCanvas.PLAYING, MainCanvas.screenState);
		assertEquals(44, MainCanvas.spriteRecordSize);
		assertEquals(5, MainCanvas.actors.size());
		Actor player = (Actor) MainCanvas.actors.elementAt(0);
		assertSame(canvas.player, player);
		assertActor(player, 0, 100, 10, 16, 20, 4);
		assertEquals(1, player.mode);
		assertEquals(1, player.level);
		// Each row gives the type, health, damage, x and y of the enemies at indices 1 to 4; type
		// 4 is 18 pixels tall, the others 16.
		int[][] enemies = {{1, 20, 10, 80, 10}, {2, 30, 12, 200, 78}, {3, 20, 8, 40, 250}, {4, 40, 14, 280, 260}};
		for (int i = 0; i < enemies.length; i++) {
			Actor enemy = (Actor) MainCanvas.actors.elementAt(i + 1);
			assertActor(enemy, enemies[i][0], enemies[i][1], enemies[i][2], 16, enemies[i][0] == 4 ? 18 : 16, 2);
			assertEquals(i + 1, enemy.index);
			assertEquals(enemies[i][3], enemy.posX);
			assertEquals(enemies[i][4], enemy.posY);
			assertTrue(enemy.dirty);
		}
		// Stage 2's bosses take their frames from its map pack.
		canvas.startStage(2);
		assertActor((Actor) MainCanvas.actors.elementAt(3), 5, 80, 20, 24, 28, 2);
		assertActor((Actor) MainCanvas.actors.elementAt(4), 6, 100, 24, 24, 28, 2);
	}

	@Test
	public void movingScrollsTheViewByTheStanceAndStopsAtTheBounds() throws Exception {
		MainCanvas canvas = GameTest.start();
		canvas.keyPressed(-5);
		Actor player = canvas.player;
		int screenX = player.posX - MainCanvas.viewX;
		// -4 steps right by the player's step size of 4, so the view moves 4 and the player keeps
		// its screen offset.
		canvas.keyPressed(-4);
		canvas.tick();
		assertEquals(4, MainCanvas.viewX);
		assertEquals(screenX, player.posX - MainCanvas.viewX);
		assertEquals(2, player.action);
		// 52 is the 4 key: two steps left reach x 0 and stop there, and up stays at the top bound
		// 0.
		canvas.keyPressed(52);
		canvas.keyPressed(52);
		canvas.keyPressed(-1);
		canvas.tick();
		assertEquals(0, MainCanvas.viewX);
		assertEquals(0, MainCanvas.viewY);
		assertEquals(MainCanvas.playerX, player.posX);
		// 100 steps down end at the lower view bound, 176.
		for (int i = 0; i < 100; i++)
			canvas.keyPressed(56);
		assertEquals(176, MainCanvas.viewY);
		// Above level 4 a vertical step is half the step size; a horizontal one stays whole.
		player.level = 5;
		canvas.keyPressed(-1);
		canvas.keyPressed(-4);
		assertEquals(174, MainCanvas.viewY);
		assertEquals(4, MainCanvas.viewX);
		// -6 leaves the stage for the menu.
		canvas.keyPressed(-6);
		assertEquals(MainCanvas.MENU, MainCanvas.screenState);
	}
}
