/*
 * Drives fights through MainCanvas without its thread: each test enters stage 1 from the menu,
 * calls keyPressed and tick by hand, and reads actors, groups and screenState. The enemies come
 * from stage 1's data, so the numbers are those StageTest checks; for example, enemy 1 starts with
 * 20 health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Attacks, hits, defeat and the end of a stage. */
@RunWith(EmulatorRunner.class)
public class FightTest {

	static MainCanvas enterStage() throws Exception {
		MainCanvas canvas = GameTest.start();
		// -5 confirms the menu's first item, Start.
		canvas.keyPressed(-5);
		return canvas;
	}

	static Actor enemy(int index) {
		return (Actor) MainCanvas.actors.elementAt(index);
	}

	/** Fires the player's attack, the way it faces, each frame until the enemy's health falls. */
	static void shootAt(MainCanvas canvas, Actor enemy) {
		int health = enemy.health;
		// Capped at 100 frames, so a miss fails the assertion instead of hanging.
		for (int i = 0; i < 100 && enemy.health == health; i++) {
			// 53 is KEY_NUM5, the fire key; the player faces up, the facing that startStage sets.
			canvas.keyPressed(53);
			canvas.tick();
		}
	}

	@Test
	public void playerAttackDefeatsTheEnemyInFrontOfIt() throws Exception {
		MainCanvas canvas = enterStage();
		Actor enemy = enemy(1);
		shootAt(canvas, enemy);
		// One hit leaves 20 minus the player's damage, and the second hit defeats the enemy.
		assertEquals(20 - canvas.player.damage, enemy.health);
		assertTrue(enemy.active);
		shootAt(canvas, enemy);
		assertFalse(enemy.active);
		assertFalse(enemy.dirty);
		assertEquals(MainCanvas.PLAYING, MainCanvas.screenState);
	}

	@Test
	public void enemyAttackHurtsThePlayerAndNoHealthEndsTheGame() throws Exception {
		MainCanvas canvas = enterStage();
		Actor player = canvas.player;
		// Waits for enemy 1 to attack; its first hit costs half its damage.
		for (int i = 0; i < 100 && player.health == 100; i++)
			canvas.tick();
		assertEquals(100 - enemy(1).damage / 2, player.health);
		player.health = 1;
		for (int i = 0; i < 100 && player.health > 0; i++)
			canvas.tick();
		assertEquals(MainCanvas.GAME_OVER, MainCanvas.screenState);
		// Any key on the game-over screen goes back to the menu.
		canvas.keyPressed(-5);
		assertEquals(MainCanvas.MENU, MainCanvas.screenState);
	}

	@Test
	public void clearingStageOneEntersStageTwoAndClearingTheLastWins() throws Exception {
		MainCanvas canvas = enterStage();
		for (int stage = 1; stage <= 2; stage++) {
			assertEquals(stage, canvas.stage);
			for (int i = 1; i < MainCanvas.actors.size(); i++)
				canvas.defeatEnemy(enemy(i), i);
			// One tick both leaves STAGE_CLEARED and enters the next stage; after stage 2 the
			// state is WON.
			canvas.tick();
		}
		assertEquals(MainCanvas.WON, MainCanvas.screenState);
		canvas.keyPressed(-5);
		assertEquals(MainCanvas.MENU, MainCanvas.screenState);
	}

	@Test
	public void endedPatternTwoGroupSpawnsItsEffect() throws Exception {
		MainCanvas canvas = enterStage();
		// Emptied so that the new group sits at index 0. update is called directly, so the
		// finished group is not removed and its effect lands at index 1.
		canvas.groups.removeAllElements();
		canvas.spawnEffect(canvas.player, 50, 60, 2);
		Monster group = (Monster) canvas.groups.elementAt(0);
		while (!group.done)
			group.update();
		Monster effect = (Monster) canvas.groups.elementAt(1);
		assertEquals(-4, effect.pattern);
		assertEquals(group.state[0].x, effect.state[0].x);
		assertEquals(group.state[0].y, effect.state[0].y);
	}

	@Test
	public void spriteTypesThirteenToFifteenAreNeverDefeated() throws Exception {
		MainCanvas canvas = enterStage();
		Actor enemy = enemy(1);
		enemy.typeId = 13;
		enemy.health = 1;
		shootAt(canvas, enemy);
		assertTrue(enemy.health <= 0);
		assertTrue(enemy.active);
	}

	@Test
	public void burstPatternKeepsItsFixedFrameWhicheverWayTheOwnerFaces() throws Exception {
		MainCanvas canvas = enterStage();
		canvas.player.action = 6;
		canvas.spawnEffect(canvas.player, 50, 60, -3);
		assertEquals(0, ((Monster) canvas.groups.lastElement()).frameIndex);
	}
}
