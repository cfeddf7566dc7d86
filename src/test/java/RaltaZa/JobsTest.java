/*
 * Drives the game end to end through Host, from a launch or the main menu as a player would. Each
 * test sends key codes resolved from Canvas game actions, or the raw soft-key codes, then polls
 * the game's public fields with Host.await until the expected screen or state shows up. The game
 * acts on its own thread, so waits stand in for fixed delays; where a test checks that something
 * did not change or was saved, Host.ticks gives that thread time first. All tests share one
 * emulator and the statics of TT, so several of them set TT.maxLevel or TT.focusStyle back to 0 at
 * the end.
 */
package RaltaZa;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test a job of ../shared/jobs.md, each from the start as a player reaches it. */
public class JobsTest
{
	/**
	 * Soft keys have no Canvas game action, so their raw codes are sent as they are.
	 */
	static final int LEFT_SOFT = Host.LEFT_SOFT, RIGHT_SOFT = Host.RIGHT_SOFT;

	/**
	 * Casts Host.current() to Canvas, so call it only while a Canvas is shown; the code returned
	 * is whatever the emulated device maps to that action.
	 */
	static int k(int gameAction) { return Host.action(gameAction); }

	/** Record 1 (focus style) or 2 (progress) of "Set", read once the game has saved: open, it would stop the save's delete. */
	static String stored(int record) throws Exception
	{
		// Opening with false throws instead of creating the store, so a missing "Set" fails the
		// test; the record bytes are decoded with the platform's default charset.
		RecordStore store = RecordStore.openRecordStore("Set", false);
		try { return new String(store.getRecord(record)); }
		finally { store.closeRecordStore(); }
	}

	@Test public void startShowsSplashStagesThenMainMenu() throws Exception
	{
		// Launch returns once display exists, possibly before the splash is set, so the first wait
		// checks both that the splash exists and that it is current.
		final TT tt = Host.launch();
		Host.await("splash stage 0", () -> tt.splashScreen != null && Host.current() == tt.splashScreen && tt.splashScreen.sloganImage != null);
		// Captured so that the later waits and the image check keep reading the same splash
		// object.
		final SplashScreen splash = tt.splashScreen;
		Host.await("splash stage 1", () -> splash.stage == 1 && splash.bannerImage != null);
		Host.await("main menu", () -> Host.current() instanceof MenuScreen);
		assertNull("the splash's pictures are dropped", splash.monternetImage);
		assertEquals(0, tt.mode);
	}

	@Test public void mainMenuMovesOverFourItemsAndRunsThem() throws Exception
	{
		final MenuScreen menu = Host.menu();
		final TT tt = Host.tt();
		// Four presses from item 0, one more than item 3 needs.
		for (int i = 0; i < 4; i++) Host.key(k(Canvas.RIGHT));
		Host.await("last item", () -> menu.selectedItem == 3);
		Host.key(k(Canvas.LEFT));
		Host.await("settings item", () -> menu.selectedItem == 2);
		assertNotNull("WZs.png", tt.logoImage);
		// The left soft key runs the selected item (settings here), just as Fire runs help below.
		Host.key(LEFT_SOFT);
		Host.await("settings", () -> Host.current() instanceof SettingsScreen);
		// The later waits read the menu captured first, so they pass only if Host.menu() shows
		// that same MenuScreen object again.
		Host.menu();
		for (int i = 0; i < 3; i++) Host.key(k(Canvas.RIGHT));
		Host.await("help item", () -> menu.selectedItem == 3);
		Host.key(k(Canvas.FIRE));
		Host.await("help", () -> Host.current() instanceof HelpPage);
		Host.menu();
		// Right soft quits; Host.tt() then no longer returns this instance.
		Host.key(RIGHT_SOFT);
		Host.await("quit", () -> Host.tt() != tt);
	}

	@Test public void newGameOpensLevelOneOnTheWholeBoard() throws Exception
	{
		final TT tt = Host.launch();
		Host.menu();
		Host.key(k(Canvas.FIRE));
		Host.await("game", () -> TT.game != null && Host.current() == TT.game);
		final GameScreen game = TT.game;
		// Read as soon as the game screen shows, before a later step can queue another track.
		assertEquals("bg.mid", tt.pendingTrack);
		// phaseFrame > 0 proves phase 0 has actually run a frame, not just been set.
		Host.await("level number", () -> game.phase == 0 && game.phaseFrame > 0);
		Host.await("monkey drops in", () -> game.phase == 1);
		Host.await("play", () -> game.phase == 2);
		assertEquals(0, game.levelNumber);
		assertEquals(4, game.board[game.exitX][game.exitY]);
		assertEquals(2, game.playerX);
		assertEquals(4, game.playerY);
		assertEquals("first column shown", 0, game.scrollCol);
		assertEquals("first row shown", 0, game.scrollRow);
	}

	@Test public void continueReturnsToTheGameOrStartsOne() throws Exception
	{
		Host.launch();
		final MenuScreen menu = Host.menu();
		// Continue with no game yet starts a new one, just as the first item does.
		Host.key(k(Canvas.RIGHT));
		Host.await("continue item", () -> menu.selectedItem == 1);
		Host.key(k(Canvas.FIRE));
		Host.await("new game", () -> TT.game != null && Host.current() == TT.game);
		final GameScreen game = TT.game;
		Host.await("play", () -> game.phase == 2);
		// One step from the start column 2 ends on column 3; the key is released at once so that
		// no second step follows.
		Host.hold(k(Canvas.RIGHT), "a step", () -> game.playerX == 3);
		Host.key(LEFT_SOFT);
		// One Down from where the in-game menu opens lands on 返回.
		Host.key(k(Canvas.DOWN));
		Host.await("返回 shown", () -> game.leftCommand == game.backCommand);
		Host.key(k(Canvas.FIRE));
		Host.await("main menu", () -> Host.current() == menu);
		// selectedItem is still 1, so Fire runs continue again, this time with a game to go back
		// to; column 3 and phase 2 show the game was kept as it was.
		Host.key(k(Canvas.FIRE));
		Host.await("game again", () -> Host.current() == game);
		assertEquals(3, game.playerX);
		assertEquals(2, game.phase);
	}

	@Test public void walkStopsAtWater() throws Exception
	{
		final GameScreen game = Host.play(0);
		Host.hold(k(Canvas.RIGHT), "walk to the water", () -> game.playerX == 6);
		// The condition sleeps two ticks (640 ms) and then returns true, so Right stays held the
		// whole time while column 6 is checked not to change.
		Host.hold(k(Canvas.RIGHT), "two more ticks", () -> { Host.ticks(2); return true; });
		assertEquals(6, game.playerX);
		assertEquals(4, game.playerY);
	}

	@Test public void pushOverMudGoesOnWhileHeld() throws Exception
	{
		// On level index 6, one hold carries the push on until cell (5,4) holds 10, and the monkey
		// stops one cell behind, at column 4.
		final GameScreen game = Host.play(6);
		Host.hold(k(Canvas.RIGHT), "pushes", () -> game.board[5][4] == 10 && !game.pushing);
		assertEquals(4, game.playerX);
		assertEquals("mud under the pushed block is floor", 1, game.board[3][4]);
		assertEquals("push2.mid", Host.tt().pendingTrack);
	}

	@Test public void linkedBlocksClear() throws Exception
	{
		final GameScreen game = Host.play(2);
		// doorOpening must clear before the check, so the whole clearing has played out.
		Host.hold(k(Canvas.RIGHT), "link", () -> game.board[5][4] == 1 && !game.doorOpening);
		assertEquals(1, game.board[4][4]);
		assertEquals("door.mid", Host.tt().pendingTrack);
	}

	@Test public void blockSinksBesideAHoleAndUndoWaits() throws Exception
	{
		final GameScreen game = Host.play(3);
		// While pengPending is set, the right soft key shows blankCommand, so undo cannot run
		// until the sinking ends.
		Host.hold(k(Canvas.RIGHT), "sink", () -> game.pengPending);
		assertSame(game.blankCommand, game.rightCommand);
		Host.await("sunk", () -> !game.pengPending);
		assertEquals(0, game.board[5][4]);
		assertSame(game.undoCommand, game.rightCommand);
		assertEquals("peng.mid", Host.tt().pendingTrack);
	}

	@Test public void undoTakesBackAPush() throws Exception
	{
		final GameScreen game = Host.play(1);
		// From the start column 2, the block begins at column 4 and moves to 5, with the monkey at
		// 4.
		Host.hold(k(Canvas.RIGHT), "push", () -> game.board[5][4] == 10 && !game.pushing);
		Host.key(RIGHT_SOFT);
		// After the undo, the block is back at column 4, cell 5 holds 1 again, and the monkey is
		// at 3; with no history left, undo is hidden.
		Host.await("undone", () -> game.board[4][4] == 10 && game.board[5][4] == 1);
		assertEquals(3, game.playerX);
		assertSame(game.blankCommand, game.rightCommand);
	}

	@Test public void mudSinksTheMonkeyAndRestartPlaysAgain() throws Exception
	{
		final GameScreen game = Host.play(4);
		Host.hold(k(Canvas.RIGHT), "mud", () -> game.phase == 5);
		// The track can be queued after phase 5 begins, so this is a wait and not an assertion.
		Host.await("lose.mid", () -> "lose.mid".equals(Host.tt().pendingTrack));
		Host.key(LEFT_SOFT);
		// Three Ups from where the menu opens reach 重来, the top item.
		for (int i = 0; i < 3; i++) Host.key(k(Canvas.UP));
		Host.await("重来", () -> game.leftCommand == game.restartCommand);
		Host.key(k(Canvas.FIRE));
		Host.await("level again", () -> game.phase == 0 && game.playerX == 2);
		assertEquals(4, game.levelNumber);
		assertFalse(game.menuOpen);
	}

	@Test public void winUnlocksAndSavesTheNextLevel() throws Exception
	{
		final GameScreen game = Host.play(0);
		// Reset after play() so that this win is what raises maxLevel, from 0 to 1.
		TT.maxLevel = 0;
		Host.hold(k(Canvas.RIGHT), "walk", () -> game.playerX == 6);
		Host.hold(k(Canvas.DOWN), "catch", () -> game.phase == 3);
		Host.await("won", () -> game.phase == 4);
		assertSame(game.nextLevelCommand, game.rightCommand);
		Host.await("level 2 unlocked", () -> TT.maxLevel == 1);
		// One tick lets the game finish saving before stored opens "Set".
		Host.ticks(1);
		assertEquals("saved in Set", "1", stored(2));
		Host.key(RIGHT_SOFT);
		Host.await("next level", () -> game.levelNumber == 1 && game.phase == 0);
		// Right soft on nextLevelCommand loads level index 1 at phase 0.
		assertEquals(10, game.board[4][4]);
	}

	@Test public void lastLevelShowsGameOverAndNoNextLevel() throws Exception
	{
		final GameScreen game = Host.play(98);
		// With maxLevel already at the last index, the check below shows that a win on level 98
		// unlocks nothing further.
		TT.maxLevel = 98;
		Host.hold(k(Canvas.RIGHT), "walk", () -> game.playerX == 6);
		Host.hold(k(Canvas.DOWN), "catch", () -> game.phase == 3);
		Host.await("game over shown", () -> game.phase == 4 && game.gameOverImage != null);
		assertSame(game.blankCommand, game.rightCommand);
		// Waits for the blinking to end so that any unlock after it would already have happened.
		Host.await("blinking ends", () -> !game.finalWin);
		assertEquals("no level after the 99th is unlocked", 98, TT.maxLevel);
		TT.maxLevel = 0;
	}

	@Test public void inGameMenuOpensLevelSelect() throws Exception
	{
		final GameScreen game = Host.play(0);
		Host.key(LEFT_SOFT);
		Host.await("menu on 取消", () -> game.menuOpen && game.leftCommand == game.cancelCommand);
		// Two Ups from where the menu opens reach 跳关.
		Host.key(k(Canvas.UP));
		Host.key(k(Canvas.UP));
		Host.await("跳关", () -> game.leftCommand == game.skipCommand);
		Host.key(k(Canvas.FIRE));
		Host.await("level select", () -> Host.current() instanceof LevelSelectCanvas);
		assertFalse(game.menuOpen);
	}

	/**
	 * Opens level select from a game in play by the same keys, then puts the cursor and scroll on
	 * the first level, so callers count key presses from level index 0 wherever the screen first
	 * opened.
	 */
	static LevelSelectCanvas levelSelect(GameScreen game) throws Exception
	{
		Host.key(LEFT_SOFT);
		Host.key(k(Canvas.UP));
		Host.key(k(Canvas.UP));
		Host.await("跳关", () -> game.leftCommand == game.skipCommand);
		Host.key(k(Canvas.FIRE));
		Host.await("level select", () -> Host.current() instanceof LevelSelectCanvas);
		LevelSelectCanvas select = (LevelSelectCanvas)Host.current();
		select.cursorRow = select.cursorCol = select.scrollRow = 0;
		return select;
	}

	@Test public void levelSelectPlaysAnUnlockedLevel() throws Exception
	{
		final GameScreen game = Host.play(0);
		// Unlocks indices 0 to 4; with three levels a row, index 4 is row 1, column 1.
		TT.maxLevel = 4;
		final LevelSelectCanvas select = levelSelect(game);
		Host.key(k(Canvas.DOWN));
		// Three Rights on row 1 would reach column 2 (index 5), but the cursor stops at column 1,
		// the last unlocked level.
		for (int i = 0; i < 3; i++) Host.key(k(Canvas.RIGHT));
		Host.await("on level 5", () -> select.cursorRow == 1 && select.cursorCol == 1);
		Host.key(k(Canvas.FIRE));
		Host.await("level 5", () -> Host.current() == game && game.levelNumber == 4);
		assertEquals(91, game.board[3][4]);
		levelSelect(game);
		// Right soft leaves level select without loading, so levelNumber stays 4.
		Host.key(RIGHT_SOFT);
		Host.await("back to the game", () -> Host.current() == game);
		assertEquals(4, game.levelNumber);
		TT.maxLevel = 0;
	}

	@Test public void settingsPickAStyleAndSoundThenSave() throws Exception
	{
		final MenuScreen menu = Host.menu();
		TT.focusStyle = 0;
		final TT tt = Host.tt();
		Host.key(k(Canvas.RIGHT));
		Host.key(k(Canvas.RIGHT));
		Host.await("settings item", () -> menu.selectedItem == 2);
		Host.key(k(Canvas.FIRE));
		Host.await("settings", () -> Host.current() instanceof SettingsScreen);
		final SettingsScreen settings = (SettingsScreen)Host.current();
		// With style 0 current, the screen opens on row 1, and Fire there picks style 1.
		assertEquals(1, settings.selectedIndex);
		Host.key(k(Canvas.FIRE));
		Host.await("style 1", () -> TT.focusStyle == 1);
		Host.key(k(Canvas.DOWN));
		Host.key(k(Canvas.DOWN));
		// Rows 1 and 2 are skipped to reach row 3, the sound row; Fire toggles sound, so two
		// presses end with it on again.
		Host.await("sound row", () -> settings.selectedIndex == 3);
		Host.key(k(Canvas.FIRE));
		Host.await("sound off", () -> !tt.soundEnabled);
		Host.key(k(Canvas.FIRE));
		Host.await("sound on", () -> tt.soundEnabled);
		Host.key(RIGHT_SOFT);
		Host.await("main menu", () -> Host.current() == menu);
		Host.ticks(1);
		// Record 1 holds focusStyle as text, "1" after the pick above.
		assertEquals("saved in Set", "1", stored(1));
		TT.focusStyle = 0;
	}

	@Test public void helpWrapsAndScrolls() throws Exception
	{
		final MenuScreen menu = Host.menu();
		for (int i = 0; i < 3; i++) Host.key(k(Canvas.RIGHT));
		Host.await("help item", () -> menu.selectedItem == 3);
		Host.key(k(Canvas.FIRE));
		Host.await("help", () -> Host.current() instanceof HelpPage && ((HelpPage)Host.current()).lines.length > 0);
		final HelpPage help = (HelpPage)Host.current();
		help.topLine = help.cursorRow = 0;
		for (int i = 0; i < help.lines.length; i++)
			assertTrue(help.lines[i], help.font.stringWidth(help.lines[i]) <= MenuCanvas.screenWidth);
		for (int i = 0; i < help.visibleLines; i++) Host.key(k(Canvas.DOWN));
		// Down moves the cursor to the last visible row first, then scrolls: with visibleLines 5,
		// four presses reach row 4 and the fifth sets topLine to 1.
		Host.await("scrolled", () -> help.topLine == 1 && help.cursorRow == help.visibleLines - 1);
		Host.key(RIGHT_SOFT);
		Host.await("main menu", () -> Host.current() == menu);
	}

	@Test public void progressAndStyleSurviveARestart() throws Exception
	{
		Host.menu();
		TT.maxLevel = 5;
		TT.focusStyle = 2;
		Host.tt().saveSettings();
		TT.maxLevel = 0;
		TT.focusStyle = 0;
		// Built directly, outside the emulator's launch; the checks need its constructor to read
		// "Set" back into the statics.
		new TT();
		assertEquals(5, TT.maxLevel);
		assertEquals(2, TT.focusStyle);
		TT.maxLevel = 0;
		TT.focusStyle = 0;
	}

	@Test public void musicPlaysAQueuedTrackOrTheAlert() throws Exception
	{
		Host.menu();
		final TT tt = Host.tt();
		tt.soundEnabled = true;
		tt.queueMusic("win.mid");
		// trackPending clears once the game thread takes the queued name; a track it finds leaves
		// midiStream set.
		Host.await("track taken", () -> !tt.trackPending && tt.midiStream != null);
		tt.queueMusic("none.mid");
		Host.await("missing track taken", () -> !tt.trackPending);
		assertNull(tt.midiStream);
	}

	@Test public void timeRecordReadsBack() throws Exception
	{
		Host.menu();
		// Deleting throws if "JL" does not exist; that is ignored, since only an empty start is
		// needed.
		try { RecordStore.deleteRecordStore("JL"); } catch (Exception e) {}
		assertEquals(0, Host.tt().loadTimeRecord());
		Host.tt().saveTimeRecord(98765);
		assertEquals(98765, Host.tt().loadTimeRecord());
	}
}
