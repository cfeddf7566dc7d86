/*
 * Checks the rules the end-to-end jobs depend on, with each case reached through Host by keys, or
 * by calling TT and TextPage directly where no key path isolates the rule. Level indices are
 * chosen for their layouts, and Host.ticks with a key held shows that nothing moves when it should
 * not. Drawing is checked by rendering a list into an off-screen Image and reading a row of pixels
 * back. Tests that change TT.maxLevel or TT.focusStyle set them back to 0.
 */
package RaltaZa;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on, related cases together. */
public class RulesTest
{
	/**
	 * Same as JobsTest.k: needs a Canvas to be current.
	 */
	static int k(int gameAction) { return Host.action(gameAction); }

	@Test public void loadLevelReadsItsEntryInsideARingOf90() throws Exception
	{
		Host.menu();
		TT tt = Host.tt();
		// The grid is indexed [col][row], 10 columns by 16 rows; besides returning it, loadLevel
		// sets the statics goalX, goalY and startX, which the asserts below read.
		byte[][] last = tt.loadLevel(98);
		for (int col = 0; col < 10; col++)
			assertTrue(last[col][0] == 90 && last[col][15] == 90);
		for (int row = 0; row < 16; row++)
			assertTrue(last[0][row] == 90 && last[9][row] == 90);
		assertEquals(4, last[TT.goalX][TT.goalY]);
		assertEquals(2, TT.startX);
		byte[][] eleventh = tt.loadLevel(10);
		assertEquals("DAT1.dt's first entry", 0, eleventh[6][4]);
		assertEquals(6, TT.goalY);
		// Index 99 is past the last level: the grid stays zero and goalY keeps the 6 set by the
		// call for index 10.
		byte[][] none = tt.loadLevel(99);
		assertEquals("no entry: nothing read", 0, none[0][0]);
		assertEquals("no entry: the last goal stays", 6, TT.goalY);
	}

	@Test public void theRingHolesAndOtherBlocksStopTheMonkey() throws Exception
	{
		final GameScreen game = Host.play(5);
		// Up then Left put the monkey at column 1, above the hole the Down hold reaches at row 2.
		Host.key(k(Canvas.UP));
		Host.key(k(Canvas.LEFT));
		Host.hold(k(Canvas.DOWN), "a step down to the hole", () -> game.playerY == 2);
		Host.hold(k(Canvas.DOWN), "two more ticks", () -> { Host.ticks(2); return true; });
		// Right against a cell whose next cell is also filled starts no push, so cell (2,2) keeps
		// 30 and the monkey stays at column 1.
		Host.hold(k(Canvas.RIGHT), "two ticks against a block with a block beyond", () -> { Host.ticks(2); return true; });
		assertEquals(1, game.playerX);
		assertEquals(2, game.playerY);
		assertEquals(30, game.board[2][2]);
		assertFalse(game.pushing);
	}

	@Test public void aBlockStopsAtWater() throws Exception
	{
		final GameScreen game = Host.play(1);
		Host.hold(k(Canvas.RIGHT), "one push", () -> game.board[5][4] == 10 && !game.pushing);
		// The pushed block, now next to water, is not moved further, and the history holds only
		// the one push.
		Host.hold(k(Canvas.RIGHT), "two ticks against it", () -> { Host.ticks(2); return true; });
		assertEquals(10, game.board[5][4]);
		assertEquals(4, game.playerX);
		assertEquals(1, game.historyCount);
	}

	@Test public void undoKeepsTheLastTenPushes() throws Exception
	{
		final GameScreen game = Host.play(5);
		Host.hold(k(Canvas.RIGHT), "walk along the top row", () -> game.playerX == 7);
		// phaseFrame < 4 catches the second push early, so the undo lands while it is still under
		// way.
		Host.hold(k(Canvas.DOWN), "a second push under way", () -> game.historyCount == 1 && game.pushing && game.phaseFrame < 4);
		Host.key(Host.RIGHT_SOFT);
		Host.await("the push ends", () -> !game.pushing);
		int blocks = 0;
		for (int row = 0; row < 16; row++) if (game.board[7][row] == 10) blocks++;
		assertEquals("undo during a push leaves one block", 1, blocks);
		// One block in column 7 and a history of 2 show that the undo pressed mid-push had no
		// effect once the push ended.
		assertEquals(2, game.historyCount);
		Host.hold(k(Canvas.DOWN), "twelve pushes", () -> game.board[7][14] == 10 && !game.pushing);
		// Twelve pushes, yet the history holds only 10.
		assertEquals(10, game.historyCount);
		// Eleven undos, one more than the history holds; the extra one must change nothing.
		for (int i = 0; i < 11; i++) Host.key(Host.RIGHT_SOFT);
		Host.await("ten undone", () -> game.historyCount == 0 && game.board[7][4] == 10);
		Host.ticks(1);
		assertEquals("the eleventh undo does nothing", 10, game.board[7][4]);
		assertEquals(1, game.board[7][14]);
		assertEquals(3, game.playerY);
		assertSame(game.blankCommand, game.rightCommand);
	}

	@Test public void winningAnEarlierLevelKeepsProgress() throws Exception
	{
		final GameScreen game = Host.play(0);
		// Set above index 1, the level a win on index 0 would unlock, so the win must not lower
		// it.
		TT.maxLevel = 50;
		Host.hold(k(Canvas.RIGHT), "walk", () -> game.playerX == 6);
		Host.hold(k(Canvas.DOWN), "catch", () -> game.phase == 3);
		Host.await("won", () -> game.phase == 4 && "win.mid".equals(Host.tt().pendingTrack));
		Host.ticks(2);
		assertEquals(50, TT.maxLevel);
		TT.maxLevel = 0;
	}

	@Test public void inGameMenuRunsEachCommand() throws Exception
	{
		final GameScreen game = Host.play(0);
		Host.hold(k(Canvas.RIGHT), "a step", () -> game.playerX == 3);
		Host.key(Host.LEFT_SOFT);
		// Right while the menu is open does not move the monkey; Fire on 取消 closes the menu and
		// restores menuCommand.
		Host.key(k(Canvas.RIGHT));
		Host.key(k(Canvas.FIRE));
		Host.await("取消", () -> !game.menuOpen && game.leftCommand == game.menuCommand);
		assertEquals("no step while the menu was open", 3, game.playerX);
		Host.key(Host.LEFT_SOFT);
		// The menu opens on index 3 (取消); one Up gives 设置 at 2, as two Ups give 跳关 at 1 and three
		// give 重来 at 0.
		Host.key(k(Canvas.UP));
		Host.await("设置", () -> game.leftCommand == game.settingsCommand);
		Host.key(Host.LEFT_SOFT);
		Host.await("settings", () -> Host.current() instanceof SettingsScreen);
		Host.key(Host.RIGHT_SOFT);
		Host.await("back to the game", () -> Host.current() == game);
		Host.key(Host.LEFT_SOFT);
		// Five Ups from index 3 stop at 0 and do not wrap.
		for (int i = 0; i < 5; i++) Host.key(k(Canvas.UP));
		Host.await("重来 at the top", () -> game.menuIndex == 0);
		Host.key(Host.LEFT_SOFT);
		Host.await("restarted", () -> game.playerX == 2 && game.phase == 0);
		Host.key(Host.LEFT_SOFT);
		// Three Downs from index 3 stop at 4, the last item.
		for (int i = 0; i < 3; i++) Host.key(k(Canvas.DOWN));
		Host.await("返回 at the bottom", () -> game.menuIndex == 4);
		Host.key(k(Canvas.FIRE));
		Host.await("main menu", () -> Host.current() instanceof MenuScreen);
		assertEquals(0, Host.tt().mode);
	}

	@Test public void levelSelectStopsAtTheLastUnlockedLevel() throws Exception
	{
		final GameScreen game = Host.play(0);
		TT.maxLevel = 7;
		final LevelSelectCanvas select = JobsTest.levelSelect(game);
		Host.key(k(Canvas.UP));
		Host.key(k(Canvas.LEFT));
		// From the first level, Up and Left do nothing, and three Rights stop at column 2.
		for (int i = 0; i < 3; i++) Host.key(k(Canvas.RIGHT));
		Host.await("last column", () -> select.cursorCol == 2);
		Host.key(k(Canvas.DOWN));
		Host.key(k(Canvas.DOWN));
		// Indices 0 to 7 fill rows 0 and 1 and half of row 2 (6 and 7); column 2 of row 2 would be
		// index 8, so the cursor is pulled back to column 1.
		Host.await("last row, pulled onto level 8", () -> select.cursorRow == 2 && select.cursorCol == 1);
		Host.key(k(Canvas.RIGHT));
		Host.key(k(Canvas.DOWN));
		Host.ticks(1);
		assertEquals(2, select.cursorRow);
		assertEquals("Down on the last row keeps the column", 1, select.cursorCol);
		assertEquals(0, select.scrollRow);
		assertEquals(3, select.rowCount);
		Host.key(k(Canvas.FIRE));
		Host.await("an unlocked level", () -> Host.current() == game && game.levelNumber >= 6);
		// For example, with visibleRows 4 this is 13: rows 0 to 4, the last holding only indices
		// 12 and 13.
		TT.maxLevel = select.visibleRows * 3 + 1;
		JobsTest.levelSelect(game);
		Host.key(k(Canvas.RIGHT));
		Host.key(k(Canvas.RIGHT));
		// From column 2, Down visibleRows times reaches row visibleRows, one row past the view, so
		// scrollRow becomes 1 and the cursor is pulled to column 1, index visibleRows*3+1.
		for (int i = 0; i < select.visibleRows; i++) Host.key(k(Canvas.DOWN));
		Host.key(k(Canvas.FIRE));
		Host.await("a level", () -> Host.current() == game);
		assertEquals("scrolled into a shorter last row", 1, select.scrollRow);
		assertEquals("pulled onto the last unlocked level", TT.maxLevel, game.levelNumber);
		TT.maxLevel = 0;
	}

	@Test public void theCurrentStyleCannotBePickedAgain() throws Exception
	{
		Host.menu();
		TT.focusStyle = 1;
		Host.tt().showOptions();
		Host.await("settings", () -> Host.current() instanceof SettingsScreen);
		final SettingsScreen settings = (SettingsScreen)Host.current();
		assertEquals(0, settings.selectedIndex);
		assertSame(settings.selectCommand, settings.leftCommand);
		Host.key(k(Canvas.DOWN));
		// The current style's row shows blankCommand on the left soft key, so Fire there leaves
		// focusStyle at 1.
		Host.await("current style's row", () -> settings.selectedIndex == 1 && settings.leftCommand == settings.blankCommand);
		Host.key(k(Canvas.FIRE));
		Host.key(k(Canvas.DOWN));
		Host.await("next row", () -> settings.selectedIndex == 2);
		assertEquals(1, TT.focusStyle);
		Host.key(Host.LEFT_SOFT);
		Host.await("style 2", () -> TT.focusStyle == 2);
		TT.focusStyle = 0;
	}

	/** The colour at (x, y) after a list of five items is drawn, three rows shown, the first selected. */
	static int[] listPixels(int style, int y) throws Exception
	{
		TT.focusStyle = style;
		TextPage page = new TextPage(Host.tt());
		page.title = "跳关";
		Image image = Image.createImage(MenuCanvas.screenWidth, MenuCanvas.screenHeight);
		Graphics g = image.getGraphics();
		g.setFont(page.font);
		page.drawSelectableList(g, new String[] {"WWWW", "b", "c", "d", "e"}, 0, 3, 0, new int[0]);
		int[] row = new int[MenuCanvas.screenWidth];
		// Copies the full-width pixel row at y into row.
		image.getRGB(row, 0, row.length, 0, y, row.length, 1);
		TT.focusStyle = 0;
		return row;
	}

	/**
	 * Red above 0xc0 with green and blue under 0x50: 0xff0000 passes, 0xff8080 does not.
	 */
	static boolean red(int rgb) { return (rgb & 0xff0000) > 0xc00000 && (rgb & 0xff00) < 0x5000 && (rgb & 0xff) < 0x50; }

	@Test public void listsDrawTheFocusRowInTheChosenStyle() throws Exception
	{
		Host.menu();
		// One and a half line heights down, for example 24 with a 16-pixel line, where the
		// selected row is read.
		int y = new TextPage(Host.tt()).lineHeight * 3 / 2;
		int last = MenuCanvas.screenWidth - 1;
		// The focus styles differ at the right edge: 0 fills it blue, 1 frames it in red, 2 leaves
		// the background and draws only the text in red.
		assertEquals("inverted", 0x0000ff, listPixels(0, y)[last] & 0xffffff);
		assertTrue("framed", red(listPixels(1, y)[last]));
		int[] lit = listPixels(2, y);
		boolean redText = false;
		for (int x = 0; x < lit.length; x++) redText |= red(lit[x]);
		assertTrue("red text", redText);
		assertEquals("no fill", 0xc0ffff, lit[last] & 0xffffff);
	}

	@Test public void wrapTextBreaksAtTheScreenAndKeepsBlankLines() throws Exception
	{
		Host.menu();
		TextPage page = new TextPage(Host.tt());
		// A trailing newline adds no empty last line, but the blank line between a and b is kept.
		page.wrapText("a\n\nb\n");
		assertArrayEquals(new String[] {"a", "", "b"}, page.lines);
		// null leaves the previous lines as they were.
		page.wrapText(null);
		assertEquals(3, page.lines.length);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 60; i++) text.append('W');
		// 60 W's are wider than the screen; each piece fits the width, and together they rejoin
		// into the same text, with no character dropped or added.
		page.wrapText(text.toString());
		assertTrue(page.lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < page.lines.length; i++)
		{
			assertTrue(page.font.stringWidth(page.lines[i]) <= MenuCanvas.screenWidth);
			joined.append(page.lines[i]);
		}
		assertEquals(text.toString(), joined.toString());
		page.wrapText("");
		assertEquals(0, page.lines.length);
	}

	@Test public void soundOffPlaysNoTrack() throws Exception
	{
		Host.menu();
		final TT tt = Host.tt();
		// Stopped first so that a stream from an earlier test cannot satisfy the null check.
		tt.stopMusic();
		tt.soundEnabled = false;
		tt.queueMusic("bg.mid");
		// With sound off, the queued name is still taken, but no stream is opened.
		Host.await("track taken", () -> !tt.trackPending);
		assertNull(tt.midiStream);
		tt.soundEnabled = true;
	}
}
