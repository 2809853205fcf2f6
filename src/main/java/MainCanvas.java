/*
 * Runs the game on one canvas: a frame thread calls tick and then paints every frameDelay
 * milliseconds, while key events arrive on the UI thread. tick, paint and keyPressed are
 * synchronized on the canvas, so each of them sees a whole frame. screenState picks what all three
 * do: the menu and help screens hand keys and painting to ListMenu, while a stage moves the actors
 * in actors and the Monster attack groups in groups. startStage fills both from DataPak entries.
 * The public spawnEffect, runEffect, defeatEnemy and checkStageEnd add groups and move the state
 * on to the next stage, a win or game over.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's canvas: the frame loop, painting and keys of the main menu, the help screen and the
 * stages, with their actors and attack groups.
 */
public class MainCanvas extends Canvas implements Runnable, MenuListener {
	/**
	 * Set once in the constructor from the canvas size; startStage centres the player with them
	 * and paint fills and clips to them.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Small proportional font; wrapText measures every line with it.
	 */
	public static Font menuFont;
	public static String[] menuTabs;
	public static Random random;
	// Milliseconds a frame; Actor timers advance by it on every update.
	public static int frameDelay = 70;

	/**
	 * The /common pack, opened in the constructor and kept for the whole run; startStage reads the
	 * sprite table and attack sheets from it, and showHelp reads the help text.
	 */
	public static DataPak commonPack;
	/**
	 * Pack of the current stage, replaced on each startStage call.
	 */
	public static DataPak mapPack;
	/**
	 * The /sprites entry of the common pack: a two-byte header, byte 0 the record count and byte 1
	 * the record length, then the records, as DataPakTest checks.
	 */
	public static byte[] spriteData;
	public static int spriteRecordSize;
	public static Image[] monsterImages;
	/**
	 * Frame arrays cut by loadCachedImages, keyed by path alone.
	 */
	static Hashtable imageCache = new Hashtable();

	// The player is at index 0, the stage's enemies follow.
	public static Vector actors = new Vector();
	public static Actor targetActor;
	/**
	 * One of the state constants below; tick, paint and keyPressed all branch on it.
	 */
	public static int screenState;
	/**
	 * World coordinates of the screen's top-left corner; paint shifts every actor and group by
	 * minus these.
	 */
	public static int viewX;
	public static int viewY;
	/**
	 * Where the player stands in the world; playFrame copies it onto player.posX and posY after
	 * every actor has updated, so whatever the player's own update wrote there is replaced each
	 * frame.
	 */
	public static int playerX;
	public static int playerY;

	// Screen states. STAGE_CLEARED only lasts until the end of the frame.
	static final int MENU = 0;
	static final int HELP = 1;
	static final int PLAYING = 11;
	static final int GAME_OVER = 12;
	static final int WON = 13;
	static final int STAGE_CLEARED = 14;

	Actor player;
	int stage;
	/**
	 * Stage bounds, the first four shorts of the stage entry, passed to every player.move.
	 */
	int minX;
	int minY;
	int maxX;
	int maxY;
	// The way the player last moved: 1 up, 2 right, 3 down, 4 left, as Actor.move takes it.
	int facing;
	/**
	 * Monster attack groups in play; playFrame drops a group once its done flag is set.
	 */
	Vector groups = new Vector();
	ListMenu mainMenu;
	ListMenu helpMenu;
	/**
	 * The thread run serves; run stops once this field no longer refers to it.
	 */
	Thread loop;

	public MainCanvas() {
		// DataPak.initialize runs before the first pack is opened.
		DataPak.initialize();
		commonPack = new DataPak("/common", true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		random = new Random();
		// Events from every ListMenu now come to onMenuEvent.
		ListMenu.listener = this;
		mainMenu = new ListMenu("Main Menu", new String[] {"Start", "Help", "Exit"}, 0, 0, 3, 1, 80);
		mainMenu.wrapTitle();
		mainMenu.centerVertically();
		screenState = MENU;
	}

	protected void showNotify() {
		// A new thread each time the canvas is shown. hideNotify's null ends it after its current
		// frame, and if showNotify runs twice the older thread stops as well, since loop then
		// names the newer one.
		loop = new Thread(this);
		loop.start();
	}

	protected void hideNotify() {
		loop = null;
	}

	public void run() {
		Thread current = Thread.currentThread();
		while (loop == current) {
			tick();
			repaint();
			// serviceRepaints waits for the pending paint, so each frame is drawn before the sleep
			// starts.
			serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/** One frame: the help screen scrolls; in a stage the actors and attack groups advance. */
	synchronized void tick() {
		// The checks are not chained with else: a stage cleared inside playFrame sets
		// STAGE_CLEARED, and the last check starts the next stage in this same call. keyPressed
		// and paint take the same lock, so they never see that state.
		if (screenState == HELP)
			helpMenu.animate();
		if (screenState == PLAYING)
			playFrame();
		if (screenState == STAGE_CLEARED)
			startStage(stage + 1);
	}

	/** A frame of play: actors update and enemies in range attack; attack groups move and hit. */
	private void playFrame() {
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			// Every actor updates, the player first and defeated enemies too; only the attack
			// check below skips inactive ones.
			actor.update();
			int dx = player.posX - actor.posX;
			int dy = player.posY - actor.posY;
			// Index 0, the player, never attacks here. An idle enemy (state 0) attacks when the
			// Manhattan distance is within its range: dx 30 and dy -10 give 40, so a range of 40
			// or more triggers it.
			if (i > 0 && actor.active && actor.state == 0 && Math.abs(dx) + Math.abs(dy) <= actor.range) {
				// Types 2, 4, 3 and 1 send the attack's parts right, left, down and up.
				if (Math.abs(dx) > Math.abs(dy))
					actor.setAttackPattern(dx > 0 ? 2 : 4);
				else
					actor.setAttackPattern(dy > 0 ? 3 : 1);
				// 1400 ms is twenty frames at the default frameDelay of 70.
				actor.setState((byte) 3, 1400);
			}
		}
		player.posX = playerX;
		player.posY = playerY;
		// size() is read on every pass, so a group that an update appends is also updated in this
		// same frame.
		for (int i = 0; i < groups.size(); i++) {
			Monster group = (Monster) groups.elementAt(i);
			group.update();
			if (group.done)
				groups.removeElementAt(i--);
		}
	}

	/** Enters stage n: its map pack, the player at index 0 and the enemies of its stage entry. */
	void startStage(int n) {
		stage = n;
		mapPack = new DataPak("/map" + n, true);
		// The common pack's sprite table and attack sheets are the same in every stage: read once.
		if (monsterImages == null) {
			spriteData = commonPack.getBytes("/sprites");
			// Byte 1 of the sprite table is the record length.
			spriteRecordSize = spriteData[1];
			monsterImages = new Image[9];
			for (int i = 0; i < monsterImages.length; i++)
				monsterImages[i] = commonPack.getImage("/m" + i);
		}
		// Stage entry: four big-endian shorts minX, minY, maxX, maxY at bytes 0 to 7, the enemy
		// count at byte 8, then one 5-byte record per enemy.
		byte[] map = mapPack.getBytes("/stage");
		minX = readShort(map, 0);
		minY = readShort(map, 2);
		maxX = readShort(map, 4);
		maxY = readShort(map, 6);
		viewX = minX;
		viewY = minY;
		// Groups from the last stage would otherwise keep running, and the fresh actors vector
		// drops the last stage's actors.
		groups.removeAllElements();
		actors = new Vector();
		// Type 0 at index 0.
		player = new Actor(0, 0);
		player.mode = 1;
		player.level = n;
		// Centres the player in the first view: a 16-pixel frame on a 176-pixel-wide screen gives
		// minX + 80.
		playerX = viewX + (screenWidth - player.frameWidth) / 2;
		playerY = viewY + (screenHeight - player.frameHeight) / 2;
		player.posX = playerX;
		player.posY = playerY;
		actors.addElement(player);
		// Records start at byte 9 and step by 5, each a type byte followed by x and y as shorts; a
		// count of 4 visits 9, 14, 19 and 24 and stops at 29.
		for (int pos = 9; pos < 9 + map[8] * 5; pos += 5) {
			// The second argument is the enemy's index in actors.
			Actor enemy = new Actor(map[pos], actors.size());
			enemy.posX = readShort(map, pos + 1);
			enemy.posY = readShort(map, pos + 3);
			enemy.dirty = true;
			actors.addElement(enemy);
		}
		facing = 1;
		screenState = PLAYING;
	}

	private static int readShort(byte[] bytes, int pos) {
		// Big-endian signed 16 bits: the high byte keeps its sign and the low one is masked, so
		// 0x01 0x2C gives 300 and 0xFF 0xFE gives -2.
		return bytes[pos] << 8 | bytes[pos + 1] & 0xff;
	}

	void showHelp() {
		int width = screenWidth - 20;
		// Lines are wrapped 16 pixels narrower than the panel, screenWidth - 36 in all.
		String[] lines = wrapText(commonPack.getString("/help"), width - 16);
		helpMenu = new ListMenu(null, lines, 0, 6, (screenHeight - 30) / 19, 1, width);
		helpMenu.hasBackground = true;
		// No cursor, since the help lines are read rather than chosen.
		helpMenu.showCursor = false;
		screenState = HELP;
	}

	void showMainMenu() {
		screenState = MENU;
		mainMenu.focus();
	}

	public void onMenuEvent(ListMenu menu, int eventId, int param) {
		// Only a confirm acts; index -1, nothing selected, does nothing.
		if (eventId != 0)
			return;
		// Indices follow the main menu's labels: Start, Help, Exit.
		switch (param) {
			case 0:
				startStage(1);
				break;
			case 1:
				showHelp();
				break;
			case 2:
				GameMidlet.exitApp();
				break;
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		if (screenState == MENU) {
			mainMenu.handleKey(keyCode);
			return;
		}
		// The help, game-over and win screens go back to the menu on any key.
		if (screenState != PLAYING) {
			showMainMenu();
			return;
		}
		int direction = 0;
		// Codes -1, -4, -2 and -3 and keypad 2, 6, 8 and 4 give up, right, down and left; -6 and
		// -7 leave for the menu.
		switch (keyCode) {
			case -1: case KEY_NUM2: direction = 1; break;
			case -4: case KEY_NUM6: direction = 2; break;
			case -2: case KEY_NUM8: direction = 3; break;
			case -3: case KEY_NUM4: direction = 4; break;
			case -6: case -7: showMainMenu(); return;
		}
		if (direction > 0) {
			player.move(direction, minX, minY, maxX, maxY);
			player.action = (byte) direction;
			// facing outlives the key press, so a later fire key attacks the way the player last
			// moved; each stage starts it at 1, up.
			facing = direction;
		} else if (isConfirmKey(keyCode)) {
			// The attack type of each way is the same number as the way.
			player.setAttackPattern(facing);
			// 280 ms is four frames at 70 ms. Any key that is neither a direction nor a confirm
			// does nothing.
			player.setState((byte) 3, 280);
		}
	}

	/**
	 * Holding a key repeats the move or attack on each repeat event.
	 */
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected synchronized void paint(Graphics g) {
		// The whole screen is filled first, so every state paints over a clean background.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x3C6E3C);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (screenState == MENU) {
			mainMenu.paint(g);
		} else if (screenState == HELP) {
			helpMenu.paint(g);
		} else if (screenState == PLAYING) {
			// Defeated actors stay in the vector but are skipped.
			for (int i = 0; i < actors.size(); i++) {
				Actor actor = (Actor) actors.elementAt(i);
				if (actor.active)
					actor.paint(g, -viewX, -viewY);
			}
			// Groups are drawn after the actors, so attacks show on top.
			for (int i = 0; i < groups.size(); i++)
				((Monster) groups.elementAt(i)).draw(g, -viewX, -viewY);
		} else {
			// Reached for GAME_OVER and WON: a 48-pixel-high panel centred vertically, with two
			// lines of text.
			drawPanel(g, 20, screenHeight / 2 - 24, screenWidth - 40, 48, false);
			g.setColor(0);
			g.setFont(menuFont);
			g.drawString(screenState == WON ? "You won the game!" : "Game over", screenWidth / 2, screenHeight / 2 - 18, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Press a key", screenWidth / 2, screenHeight / 2 + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Attack groups of a stage: an actor's attack and the effects that follow it. */
	public void spawnEffect(Actor actor, int x, int y, int pattern) {
		// Each group is appended, and playFrame updates it until its done flag is set.
		groups.addElement(new Monster((byte) 0, actor, this, x, y, pattern));
	}

	public void runEffect(Actor actor, byte effect) {
		// Starts the group at the actor's own position, with the effect byte as its pattern.
		spawnEffect(actor, actor.posX, actor.posY, effect);
	}

	public void vibrate() {
		GameMidlet.display.vibrate(200);
	}

	/** Takes a defeated enemy out of play. */
	public void defeatEnemy(Actor actor, int index) {
		// Once inactive, the enemy is no longer painted or made to attack, but it stays in actors
		// so the indices of the others don't shift.
		actor.active = false;
		actor.dirty = false;
		checkStageEnd();
	}

	/** The player out of health ends the game; no enemy left ends the stage. */
	public void checkStageEnd() {
		// The player's death is checked first, so it ends the game even if the same hit cleared
		// the last enemy.
		if (player.health <= 0) {
			screenState = GAME_OVER;
			return;
		}
		// Starts at 1 because the player is not an enemy.
		for (int i = 1; i < actors.size(); i++)
			if (((Actor) actors.elementAt(i)).active)
				return;
		// A stage whose next map pack is indexed is cleared, and otherwise the game is won; in
		// stage 2, with no /map3 indexed, the result is WON.
		screenState = DataPak.instance.indexOf("/map" + (stage + 1)) >= 0 ? STAGE_CLEARED : WON;
	}

	/** Cuts the sheet at path into w x h frames, row by row, once for each path. */
	public static Image[] loadCachedImages(DataPak pack, String path, int w, int h) {
		// Only the path is the key, so a later call with another w or h gets the frames cut the
		// first time.
		Image[] frames = (Image[]) imageCache.get(path);
		if (frames == null) {
			Image sheet = pack.getImage(path);
			int columns = sheet.getWidth() / w;
			// Frames run row by row: a 64x40 sheet cut into 16x20 gives 4 columns and 8 frames,
			// with frame 5 taken at (16, 20). Pixels left over at the right or bottom are dropped.
			frames = new Image[columns * (sheet.getHeight() / h)];
			for (int i = 0; i < frames.length; i++)
				frames[i] = Image.createImage(sheet, i % columns * w, i / columns * h, w, h, Sprite.TRANS_NONE);
			imageCache.put(path, frames);
		}
		return frames;
	}

	public static void drawImageDirect(Graphics g, Image image, int x, int y, int transform) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws frame number frame of a sheet of w x h frames stacked vertically. */
	public static void drawTile(Graphics g, Image sheet, int x, int y, int frame, int w, int h, int layer) {
		// Only the sheet's first column is used and layer is not read: frame 3 with h 20 is the
		// strip at y 60.
		g.drawRegion(sheet, 0, frame * h, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean pressed) {
		g.setColor(0xE8D8A8);
		g.fillRoundRect(x, y, w, h, 6, 6);
		g.setColor(0x5A3A1A);
		// The outline is one pixel smaller so that it lies on the fill's edge.
		g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
	}

	public static int stringWidth(String s, Font font) {
		return font.stringWidth(s);
	}

	/** SELECT or 5. */
	public static boolean isConfirmKey(int key) {
		return key == -5 || key == Canvas.KEY_NUM5;
	}

	/** Splits text into lines no wider than width in menuFont, at spaces where it can, and at '\n'. */
	public static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int space = -1;
		// i runs up to the length inclusive, so the last line is added by the same branch as a
		// newline.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				// A trailing newline yields a final empty line, and empty text gives one empty
				// line.
				lines.addElement(text.substring(start, i));
				start = i + 1;
				space = -1;
				continue;
			}
			if (text.charAt(i) == ' ')
				space = i;
			// The i > start guard keeps at least one character on a line, so a single glyph wider
			// than width gets a line of its own rather than an empty one.
			if (i > start && menuFont.substringWidth(text, start, i + 1 - start) > width) {
				// Breaks at the last space after start and drops that space, or else breaks before
				// char i, which then starts the next line. With room for five characters, "ab cde"
				// becomes "ab" and "cde".
				int end = space > start ? space : i;
				lines.addElement(text.substring(start, end));
				start = space > start ? space + 1 : i;
				space = -1;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
