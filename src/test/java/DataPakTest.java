/*
 * Checks DataPak against the packaged data once the game has started. The common pack gives images
 * by path and null for a path it lacks, the sprite table's length matches its header, and the help
 * text comes back whole. A map pack's stage entry has the size its enemy count implies. The second
 * test feeds decompress a hand-built stream whose copies overlap the bytes they write and reach
 * into the zeroed window.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** data.pak: its nested packs and their entries. */
@RunWith(EmulatorRunner.class)
public class DataPakTest {

	@Test
	public void nestedPackGivesImagesUnpackedBytesAndText() throws Exception {
		GameTest.start();
		DataPak common = MainCanvas.commonPack;
		Image player = common.getImage("/p.i");
		assertEquals(32, player.getWidth());
		assertEquals(40, player.getHeight());
		assertNull(common.getImage("/boss1.i"));

		byte[] sprites = common.getBytes("/sprites");
		assertEquals(2 + sprites[0] * sprites[1], sprites.length);
		// The second 44-byte record holds, at its byte 20, an 8-byte name that trim strips of its
		// padding.
		assertEquals("d1.i", new String(sprites, 2 + 44 + 20, 8).trim());

		String help = common.getString("/help");
		assertTrue(help.startsWith("How to play\n"));
		assertTrue(help.endsWith("back to the menu."));

		// An entry without the packed header comes back as it is stored.
		byte[] stage = new DataPak("/map1", true).getBytes("/stage");
		assertEquals(9 + 5 * stage[8], stage.length);
	}

	@Test
	public void decompressCopiesOverlappingAndZeroWindowReferences() throws Exception {
		GameTest.start();
		// Flags 0b00000111: three literals, then a 7-byte copy from 4078 where they were written,
		// then a 3-byte copy from the zeroed start of the window.
		byte[] packed = {7, 'a', 'b', 'c', (byte) 0xEE, (byte) 0xF4, 0, 0};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int written = MainCanvas.commonPack.decompress(new ByteArrayInputStream(packed), out, 0, 1);
		// 3 literals plus 7 and 3 copied bytes.
		assertEquals(13, written);
		assertArrayEquals("abcabcabca\0\0\0".getBytes(), out.toByteArray());
	}
}
