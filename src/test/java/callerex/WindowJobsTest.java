/*
 * Runs window scripts in this JVM under an X display. start writes a script and starts the
 * interpreter thread, and await waits until the canvas holds a command mode and is idle. The test
 * then reads pixels from the canvas's back buffer or from the screen, and dispatches mouse and key
 * events straight to the canvas. Clicks are given in the display's own pixels and scaled to the
 * canvas's size. Tests cover cell layout and transparency, every transition effect, text waits and
 * font settings, choice selection in several layouts, cell clicks, the Shift hide and resizing;
 * two cases also run in a child JVM through ScriptRun.
 */
package callerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window jobs under an X display: the interpreter runs in this JVM as main starts it, the test
 * reads the window's back buffer and posts mouse and key events to the canvas.
 */
public class WindowJobsTest {
	private static final String DIR = "target/wt/";

	@BeforeClass
	public static void images() throws Exception {
		new File(DIR).mkdirs();
		// 40x40: left half red, right half magenta (made see-through by the scripts)
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++)
				img.setRGB(x, y, x < 20 ? 0xFF0000 : 0xFF00FF);
		ImageIO.write(img, "png", new File(DIR + "half.png"));
	}

	private static JongScripter start(String name, String... lines) throws Exception {
		Files.write(new File(DIR + name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		JongScripter js = new JongScripter();
		js.getScript(DIR + name, "UTF-8");
		js.start();
		return js;
	}

	private static void end(JongScripter js) throws Exception {
		// Waits up to 20 s for the script thread, which ends only after its last line, so a script
		// left waiting for input fails the test here.
		js.join(20000);
		assertFalse("script still running", js.isAlive());
	}

	/** Waits until the canvas stays in the given command mode and is not busy. */
	private static callerexDisplay await(JongScripter js, int mode) throws Exception {
		long until = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < until) {
			// The mode must hold on two checks 300 ms apart, so a mode the interpreter only passes
			// through is not taken as the waiting state.
			if (ready(js, mode)) {
				Thread.sleep(300);
				if (ready(js, mode))
					return js.dmng.disp;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("mode " + mode + " not reached");
	}

	private static boolean ready(JongScripter js, int mode) {
		return js.dmng != null && js.dmng.disp != null && js.dmng.disp.commandCode == mode && !js.dmng.disp.busy;
	}

	private static int rgb(callerexDisplay d, int x, int y) {
		// Masks off the alpha byte so that values compare with plain 0xRRGGBB constants.
		return d.disp_buf01.getRGB(x, y) & 0xFFFFFF;
	}

	/** The screen's pixel once it shows rgb, or after 10 s whatever it shows then. */
	private static int screen(Robot robot, int x, int y, int rgb) throws Exception {
		long until = System.currentTimeMillis() + 10000;
		int c;
		// Keeps sampling the real screen every 20 ms, because the window is repainted some time
		// after an event.
		while ((c = robot.getPixelColor(x, y).getRGB() & 0xFFFFFF) != rgb && System.currentTimeMillis() < until)
			Thread.sleep(20);
		return c;
	}

	private static int var(JongScripter js, String name) {
		// Script int variables are stored as int arrays, and a plain variable is element 0.
		return ((int[]) js.varIntMap.get(name))[0];
	}

	/** Press and release at a point given in the display's own pixels. */
	private static void click(callerexDisplay d, int x, int y) {
		// Maps the point to the centre of the display pixel on the canvas: with a 200-pixel
		// display shown 400 wide, x = 100 gives (100 x 400 + 200) / 200 = 201.
		int cx = (x * d.getWidth() + d.getWidth() / 2) / d.width, cy = (y * d.getHeight() + d.getHeight() / 2) / d.height;
		long t = System.currentTimeMillis();
		// Press and release carry the same time and point, and dispatchEvent delivers them on the
		// calling thread rather than through the event queue.
		d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, t, 0, cx, cy, 1, false, MouseEvent.BUTTON1));
		d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_RELEASED, t, 0, cx, cy, 1, false, MouseEvent.BUTTON1));
	}

	private static void key(Component c, int id, int code) {
		c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** Bounding box of the pixels that are not black. */
	private static Rectangle drawn(callerexDisplay d) {
		// Stays null when every pixel is black.
		Rectangle r = null;
		for (int y = 0; y < d.height; y++)
			for (int x = 0; x < d.width; x++)
				if (rgb(d, x, y) != 0) {
					if (r == null)
						r = new Rectangle(x, y, 1, 1);
					else
						r.add(new Rectangle(x, y, 1, 1));
				}
		return r;
	}

	private static boolean hasRed(callerexDisplay d) {
		for (int y = 0; y < d.height; y++)
			for (int x = 0; x < d.width; x++) {
				int c = rgb(d, x, y);
				// A pixel counts as red when its red part is above 180 and its green and blue
				// parts are below 60.
				if ((c >> 16) > 180 && (c >> 8 & 0xFF) < 60 && (c & 0xFF) < 60)
					return true;
			}
		return false;
	}

	@Test
	public void cellsAreDrawnWhereAndAsSet() throws Exception {
		JongScripter js = start("cells.txt",
				"display(200,100)",
				"setcellnumber(5)",
				"setcellcanvas(0,200,100,0x0000FF)",
				"setcellimage(1," + DIR + "half.png)",
				"setcelltranscolor(1,0xFF00FF)",
				"setcellposition(1,_center,_lower)",
				"setcellcanvas(2,10,10,0x00FF00)",
				"setcellposition(2,5,6)",
				"setcellsize(2,30,20)",
				"setcellcanvas(3,60,24,0x000000)",
				"setcellposition(3,130,5)",
				"setcelltextparam(3,Dialog,bold,18,0xFFFF00)",
				"setcelltext(3,WW)",
				"setcellcanvas(4,200,100,0xFFFFFF)",
				"viewdisplay(11111)",
				"setcellflag(4,0)",
				"showimage()");
		// Nothing in this script waits for input, so it runs to its end and the back buffer keeps
		// the last picture.
		end(js);
		// Cell 4 is white and covers the whole display, so the colours below show only if
		// setcellflag(4,0) keeps it undrawn.
		callerexDisplay d = js.dmng.disp;
		assertEquals(0xFF0000, rgb(d, 85, 70)); // cell 1 at x (200-40)/2 = 80, y 100-40 = 60
		assertEquals(0x0000FF, rgb(d, 115, 70)); // its magenta half lets the background through
		assertEquals(0x00FF00, rgb(d, 30, 22)); // cell 2 stretched to 30x20 at 5,6
		// x = 38 is past cell 2's right edge at 5 + 30 = 35, so the blue background shows there.
		assertEquals(0x0000FF, rgb(d, 38, 22));
		assertEquals(0x000000, rgb(d, 131, 6)); // cell 3
		// Scans cell 3's 60x24 area for any yellow pixel instead of one fixed point, because where
		// the text falls depends on the font.
		boolean yellow = false;
		for (int y = 5; y < 29; y++)
			for (int x = 130; x < 190; x++) {
				int c = rgb(d, x, y);
				yellow |= (c >> 16) > 200 && (c >> 8 & 0xFF) > 200 && (c & 0xFF) < 80;
			}
		assertTrue("cell text", yellow);
	}

	@Test
	public void everyTransitionEndsOnTheNewPicture() throws Exception {
		// Each effect gets its own script, written to the same file name, and a fresh interpreter.
		for (String effect : new String[] { "_zoomin", "_mosaic", "_fadein", "_wipe", "_hash", "_bookleft", "_bookright", "_noeffect" }) {
			JongScripter js = start("trans.txt",
					"display(160,120)",
					"setcellnumber(2)",
					"setcellcanvas(0,160,120,0xFF0000)",
					"setcellcanvas(1,160,120,0x00FF00)",
					"viewdisplay(10)",
					"transitiondisplay(01," + effect + ")");
			end(js);
			// The corners, the centre and two off-centre points must all show cell 1's green once
			// the transition has ended.
			for (int[] p : new int[][] { { 1, 1 }, { 80, 60 }, { 158, 118 }, { 20, 100 }, { 140, 10 } })
				assertEquals(effect, 0x00FF00, rgb(js.dmng.disp, p[0], p[1]));
		}
	}

	@Test
	public void textWaitsForClickOrKeyAndFollowsSettings() throws Exception {
		JongScripter js = start("text.txt",
				"display(200,100)",
				"setcellnumber(1)",
				"setcellcanvas(0,200,100,0x000000)",
				"viewdisplay(1)",
				"setfontcolor(0xFF0000,0x0000FF)",
				"settextarea(60,30,130,60)",
				"AB",
				"setfont(Dialog,bold,28)",
				"settextinterval(12,0)",
				"AB",
				"setfont(Dialog,plain,10)",
				"I\\n\\nI",
				"waittext(CD, 300)");
		callerexDisplay d = await(js, JongScripter.CMD_text);
		Rectangle small = drawn(d);
		// The drawn box may begin at most 2 pixels before the text area's 60,30 corner.
		assertTrue(small.toString(), small.x >= 58 && small.y >= 28);
		assertTrue("font colour", hasRed(d));
		Thread.sleep(300);
		// Still in text mode 300 ms later, the script is waiting for a click or a key.
		assertTrue("text waits", js.isAlive() && d.commandCode == JongScripter.CMD_text);
		click(d, 100, 50);
		await(js, JongScripter.CMD_text);
		Rectangle big = drawn(d);
		// After setfont at bold 28 and settextinterval(12,0), the same AB must be over 20 pixels
		// wider and over 5 pixels higher.
		assertTrue(small + " " + big, big.width > small.width + 20 && big.height > small.height + 5 && big.x >= 58);
		key(d, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		await(js, JongScripter.CMD_text);
		Rectangle breaks = drawn(d); // one I on the first and one on the third line, none drawn as "\n"
		// The script holds a backslash followed by n, which must break the line: the two I's on
		// lines one and three make a box more than twice as high as it is wide.
		assertTrue(breaks.toString(), breaks.height > 2 * breaks.width);
		key(d, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		end(js); // waittext returns by itself
	}

	@Test
	public void selectByMouseAndKeysInEveryArea() throws Exception {
		JongScripter js = start("select.txt",
				"int r1, r3, r4",
				"str s",
				"display(200,100)",
				"setcellnumber(1)",
				"setcellcanvas(0,200,100,0x000000)",
				"viewdisplay(1)",
				"AB\\nCD",
				"+EF",
				"select(r1, Apple, Banana, Cherry)",
				"setselectarea(10,10,180,80,2,2)",
				"setselectcolor(0x00FF00,0x0000FF,0xFF0000,0x000000)",
				"select(s, Apple, Banana, Cherry)",
				"setselectarea(10,10,180,80)",
				"select(r3, Apple, Banana, Cherry)",
				"setselectarea(10,10,180,80,1,3,0,5)",
				"select(r4, Apple, Banana, Cherry)");
		callerexDisplay d = await(js, JongScripter.CMD_text);
		// top is the y of the first text line, used later to check that the choices are drawn
		// below it.
		int top = drawn(d).y;
		click(d, 100, 50);
		await(js, JongScripter.CMD_text);
		click(d, 100, 50);
		// no setselectarea yet: one row in the default area (20,50,160,20), under all the text
		await(js, JongScripter.CMD_select);
		// The topmost drawn pixel still belongs to the text, so the row of choices did not cover
		// it.
		assertEquals(top, drawn(d).y);
		// The default area's one row, 20..180, holds three choices, and x = 100 falls in the
		// middle one, giving r1 = 1 with choices counted from 0.
		click(d, 100, 60);
		// 2 x 2 grid, keys after hovering button 2 and clicking beside the buttons
		await(js, JongScripter.CMD_select);
		// In the 2 x 2 grid over 10..190 by 10..90, the point 15,45 lies in the upper-left button,
		// 15,85 in the lower-left one and 105,45 in the upper-right one.
		assertEquals(0x00FF00, rgb(d, 15, 45));
		d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
				15 * d.getWidth() / d.width, 80 * d.getHeight() / d.height, 0, false));
		assertEquals(0x0000FF, rgb(d, 15, 85));
		// 195,95 lies outside the 10..190 by 10..90 area, so this click chooses nothing.
		click(d, 195, 95);
		key(d, KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
		assertEquals(0x0000FF, rgb(d, 15, 45));
		assertEquals(0x00FF00, rgb(d, 15, 85));
		key(d, KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
		assertEquals(0x00FF00, rgb(d, 15, 45));
		assertEquals(0x0000FF, rgb(d, 105, 45));
		// Enter takes the choice marked at that moment, and s receives its text, Banana.
		key(d, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER);
		// one button, so the choices are laid out in a row of the area
		await(js, JongScripter.CMD_select);
		// With one button, the area 10..190 is split into three columns 60 wide, so x = 160 is in
		// the third column and r3 = 2.
		click(d, 160, 50);
		// one column of three rows
		await(js, JongScripter.CMD_select);
		// The area 10..90 holds three rows, and y = 75 lies in the bottom one, giving r4 = 2.
		click(d, 100, 75);
		end(js);
		assertEquals(1, var(js, "r1"));
		assertEquals("Banana", ((String[]) js.varStrMap.get("s"))[0]);
		assertEquals(2, var(js, "r3"));
		assertEquals(2, var(js, "r4"));
	}

	@Test
	public void cellclickGivesTopmostOpaqueCell() throws Exception {
		JongScripter js = start("click.txt",
				"int c, d, e",
				"display(200,100)",
				"setcellnumber(3)",
				"cellclick(d)",
				"setcellcanvas(0,200,100,0x000000)",
				"setcellcanvas(1,50,50,0x00FF00)",
				"setcellposition(1,10,10)",
				"setcellimage(2," + DIR + "half.png)",
				"setcelltranscolor(2,0xFF00FF)",
				"setcellposition(2,30,10)",
				"viewdisplay(111)",
				"cellclick(c)",
				"cellclick(e)");
		callerexDisplay d = await(js, JongScripter.CMD_cellClick);
		click(d, 55, 20); // see-through half of cell 2, over cell 1
		await(js, JongScripter.CMD_cellClick);
		click(d, 35, 20); // opaque half of cell 2
		end(js);
		// cellclick(d) ran before viewdisplay and got -1. The click at 55,20 lands 25 pixels into
		// cell 2, in its see-through half, so cell 1 (10..59) is reported.
		assertEquals(-1, var(js, "d"));
		assertEquals(1, var(js, "c"));
		// x = 35 is 5 pixels into cell 2's red half, so cell 2 itself is reported.
		assertEquals(2, var(js, "e"));
	}

	@Test
	public void shiftShowsPictureWithoutHiddenCell() throws Exception {
		JongScripter js = start("shift.txt",
				"int c",
				"display(200,100)",
				"setcellnumber(2)",
				"setcellcanvas(0,200,100,0x0000FF)",
				"setcellcanvas(1,50,40,0xFF0000)",
				"setcellposition(1,0,60)",
				"setshifthide(1)",
				"viewdisplay(11)",
				"Shift",
				"Again",
				"cellclick(c)");
		callerexDisplay d = await(js, JongScripter.CMD_text);
		Robot robot = new Robot();
		Point p = d.getLocationOnScreen();
		// The point 20,80 lies inside cell 1, which covers 0..49 by 60..99, and is converted to
		// screen coordinates through the canvas's scale.
		int sx = p.x + 20 * d.getWidth() / d.width, sy = p.y + 80 * d.getHeight() / d.height;
		// Colours are read from the screen with Robot, not from the back buffer.
		assertEquals(0xFF0000, robot.getPixelColor(sx, sy).getRGB() & 0xFFFFFF);
		key(d, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
		// While Shift is held, the hidden cell 1 gives way to the blue background; after the
		// release, red comes back.
		assertEquals(0x0000FF, screen(robot, sx, sy, 0x0000FF));
		key(d, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);
		assertEquals(0xFF0000, screen(robot, sx, sy, 0xFF0000));
		assertTrue("text waits after Shift", js.isAlive());
		key(d, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		// a click under Shift ends the text; after the release the cell click still takes clicks
		await(js, JongScripter.CMD_text);
		key(d, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
		click(d, 20, 20);
		key(d, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);
		await(js, JongScripter.CMD_cellClick);
		click(d, 20, 20);
		end(js);
		// The click at 20,20 lies above cell 1, which starts at y 60, so cell 0 is reported.
		assertEquals(0, var(js, "c"));
	}

	@Test
	public void setdisplaysizeReplacesTheWindow() throws Exception {
		JongScripter js = start("size.txt", "display(200,100)", "setdisplaysize(300,150)", "Size");
		callerexDisplay d = await(js, JongScripter.CMD_text);
		int showing = 0;
		for (Frame f : Frame.getFrames())
			showing += f.isDisplayable() ? 1 : 0;
		// Only one frame may still be displayable, so the first window must have been disposed
		// when the new one was made.
		assertEquals(1, showing);
		assertEquals(300, d.width);
		// 306 is the frame width the test expects around a display 300 wide.
		assertEquals(306, js.dmng.dispFrame.getWidth());
		key(d, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		end(js);

		// Run again in a child JVM with no input, the same commands must end with status 0 and
		// reach the print.
		ScriptRun r = new ScriptRun().script("display(200,100)\nsetdisplaysize(300,150)\nprint(\"done\")\n");
		assertEquals(r.err, 0, r.code);
		assertTrue(r.out.contains("done"));
	}

	@Test
	public void missingImageStops() throws Exception {
		ScriptRun r = new ScriptRun().script("display(100,80)\nsetcellnumber(1)\nsetcellimage(0,missing.png)\nprint(\"ran on\")\n");
		// A missing image stops the child with status 8 and names the file, and no later line
		// runs.
		assertEquals(8, r.code);
		assertFalse(r.out.contains("ran on"));
		assertTrue(r.err, r.err.contains("画像ファイルmissing.pngが読み込めません"));
	}
}
