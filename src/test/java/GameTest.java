/*
 * Starts the MIDlet in the emulator and checks the main menu's keys, its Help and Exit choices,
 * the scrolling help screen and a grid-shaped ListMenu. Each test calls start, which leaves the
 * canvas shown but without its frame thread. Ticks and keys therefore run only on the test thread
 * and in a known order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start, the main menu and the help screen. */
@RunWith(EmulatorRunner.class)
public class GameTest {

	/** Starts the MIDlet as the emulator does, then stops the canvas's loop: tests drive the frames. */
	static MainCanvas start() throws Exception {
		GameMidlet midlet = new GameMidlet();
		midlet.startApp();
		MainCanvas canvas = GameMidlet.canvas;
		// Waits up to 2 seconds, 200 times 10 ms, for the canvas to be shown and its thread
		// started.
		for (int i = 0; i < 200 && (GameMidlet.display.getCurrent() != canvas || canvas.loop == null); i++)
			Thread.sleep(10);
		// Read before hideNotify clears the field; join waits for the frame under way to end.
		Thread loop = canvas.loop;
		canvas.hideNotify();
		loop.join();
		return canvas;
	}

	@Test
	public void startShowsTheMenuAfterTheTrialCheck() throws Exception {
		MainCanvas canvas = start();
		assertSame(canvas, GameMidlet.display.getCurrent());
		assertEquals(MainCanvas.MENU, MainCanvas.screenState);
		assertSame(canvas, ListMenu.listener);
	}

	@Test
	public void menuKeysMoveTheSelectionAndConfirmOpensHelp() throws Exception {
		MainCanvas canvas = start();
		// -2 moves down to Help, and 53, the 5 key, confirms it.
		canvas.keyPressed(-2);
		assertEquals(1, canvas.mainMenu.getSelectedIndex());
		canvas.keyPressed(53);
		assertEquals(MainCanvas.HELP, MainCanvas.screenState);
		canvas.keyPressed(-1);
		assertEquals(MainCanvas.MENU, MainCanvas.screenState);
	}

	@Test
	public void menuSelectionWrapsAtBothEndsAndNoSelectionDoesNothing() throws Exception {
		MainCanvas canvas = start();
		// Up from the first item wraps to Exit at 2, and 56, the 8 key, goes down and wraps back
		// to 0.
		canvas.keyPressed(-1);
		assertEquals(2, canvas.mainMenu.getSelectedIndex());
		canvas.keyPressed(56);
		assertEquals(0, canvas.mainMenu.getSelectedIndex());
		canvas.mainMenu.selected = -1;
		canvas.keyPressed(-5);
		assertEquals(MainCanvas.MENU, MainCanvas.screenState);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		MainCanvas canvas = start();
		canvas.keyPressed(-1);
		canvas.keyPressed(-5);
		// Confirming Exit calls exitApp, which clears GameMidlet.instance.
		assertNull(GameMidlet.instance);
	}

	@Test
	public void helpShowsTheWrappedHelpTextAndScrollsIt() throws Exception {
		MainCanvas canvas = start();
		canvas.keyPressed(-2);
		canvas.keyPressed(-5);
		ListMenu help = canvas.helpMenu;
		String text = MainCanvas.commonPack.getString("/help");
		// showHelp wraps to screenWidth - 36.
		assertArrayEquals(MainCanvas.wrapText(text, MainCanvas.screenWidth - 36), help.labels);
		assertEquals("How to play", help.labels[0]);
		// cellHeight ticks scroll one row, and enough ticks stop at totalRows - visibleRows.
		for (int i = 0; i < help.cellHeight; i++)
			canvas.tick();
		assertEquals(1, help.scrollOffset);
		for (int i = 0; i < 50 * help.cellHeight; i++)
			canvas.tick();
		assertEquals(help.totalRows - help.visibleRows, help.scrollOffset);
	}

	@Test
	public void gridMenuKeysAndPaintStayInsideItsCells() throws Exception {
		start();
		// A grid menu of four labels: keys from index 0 must land on index 3 without scrolling,
		// and painting before and after must not throw.
		ListMenu grid = new ListMenu(null, new String[] {"a", "b", "c", "d"}, 0, 0, 3, 3, 35);
		grid.alignment = 1;
		grid.wrapTitle();
		Graphics g = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
		grid.paint(g);
		grid.handleKey(-1);
		assertEquals(3, grid.getSelectedIndex());
		assertEquals(0, grid.scrollOffset);
		grid.selected = 0;
		grid.handleKey(-3);
		assertEquals(3, grid.getSelectedIndex());
		assertEquals(0, grid.scrollOffset);
		grid.paint(g);
	}
}
