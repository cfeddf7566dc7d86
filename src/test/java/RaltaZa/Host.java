package RaltaZa;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Hosts TT in MicroEmulator's Headless emulator and drives it with keys through the emulator's
 * event queue, as a player's key presses arrive.
 */
class Host
{
	interface Cond { boolean ok() throws Exception; }

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static TT tt()
	{
		Object m = MIDletBridge.getCurrentMIDlet();
		return m instanceof TT ? (TT)m : null;
	}

	/** Starts TT afresh, as a phone does after the game quit; the JVM's statics are cleared as a new VM's would be. */
	static TT launch() throws Exception
	{
		TT.menuScreen = null;
		TT.game = null;
		TT.maxLevel = 0;
		TT.focusStyle = 0;
		final TT old = tt();
		Headless.main(new String[] {"--appclassloader", "system", "RaltaZa.TT"});
		await("TT started", () -> tt() != null && tt() != old && tt().display != null);
		return tt();
	}

	/** The main menu of a running TT, with the first item selected. */
	static MenuScreen menu() throws Exception
	{
		if (tt() == null || tt().display == null) launch();
		await("splash over", () -> tt().splashScreen != null && tt().splashScreen.game == null);
		tt().showMainMenu();
		await("main menu", () -> current() instanceof MenuScreen);
		MenuScreen menu = (MenuScreen)current();
		menu.selectedItem = 0;
		return menu;
	}

	/** A new game from the main menu, then level n (0-based) loaded as 下关 and 跳关 load it, in play. */
	static GameScreen play(int level) throws Exception
	{
		menu();
		key(action(Canvas.FIRE));
		await("game", () -> current() instanceof GameScreen);
		GameScreen game = TT.game;
		if (level != 0)
		{
			game.levelNumber = level;
			game.levelLoader.reset();
		}
		await("play phase", () -> game.phase == 2);
		return game;
	}

	static Displayable current()
	{
		return tt() == null ? null : tt().display.getCurrent();
	}

	static int action(int gameAction)
	{
		return ((Canvas)current()).getKeyCode(gameAction);
	}

	static void key(int code)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		display.keyReleased(code);
	}

	/** Holds a key until cond holds, then lets it go. */
	static void hold(int code, String what, Cond cond) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		try { await(what, cond); }
		finally { display.keyReleased(code); }
	}

	static void await(String what, Cond cond) throws Exception
	{
		long end = System.currentTimeMillis() + 40000;
		while (!cond.ok())
		{
			if (System.currentTimeMillis() > end) Assert.fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Lets the game thread run a few more ticks, for checks that something did not happen. */
	static void ticks(int n) throws Exception
	{
		Thread.sleep(n * 320L);
	}
}
