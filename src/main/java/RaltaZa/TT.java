/*
 * Manages the MIDlet lifecycle and switches the display between screens that are created lazily
 * and reused: splash, main menu, game, options, level select and help. It tracks currentScreen and
 * mode. It reads level maps from bundled resources, plays MIDI on a worker thread fed by
 * queueMusic, and stores settings and a time value in record stores. The static fields game,
 * menuScreen, focusStyle, maxLevel and the start and goal bytes are read by other screens.
 * startApp builds the display and splash only on its first call and starts the worker; later calls
 * reshow the current screen.
 */
package RaltaZa;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TT extends MIDlet implements Runnable
{
	private Player player;
	public Display display = null;
	
	public static MenuScreen menuScreen = null;
	public static GameScreen game = null; //主游戏画面
	public SettingsScreen optionsScreen; //选项设定画面
	public LevelSelectCanvas levelSelectScreen; //关卡选择画面
	Displayable currentScreen = null; //当前画面类
	public int keyPresses = 0;
	public boolean needsRedraw = false; //画面是否重画

	RecordStore recordStore;
	boolean soundEnabled = true, loaded = false;
	public static int focusStyle = 0;
	
	public Thread worker = null; //播放midi的线程
	Image backgroundImage = null; //背景图
	Image logoImage = null; //主菜单选项图
	public Image monternetImage = null;
	public InputStream midiStream = null; //midi音乐文件流
	public String pendingTrack = null; //要播放的midi文件名
	public boolean quitting = false, trackPending = false; //是否退出和是否有待播放的midi
	public SplashScreen splashScreen = null; //程序启动时显示的第一个画面
	public int mode = 0; //0是主菜单 1是游戏主画面
	public HelpPage hintScreen; //游戏帮助画面
	
	public static int rowLength = 16;  //列数
	private static final int colLength = 10; //行数
	public static int maxLevel = 0; //可以支持的最大关卡
	public static byte startX, startY,startCol,startRow,goalX,goalY;

	/**
	 * Returns a 10x16 grid with the level's 8x14 map in rows 1..8 and columns 1..14, framed by a
	 * one-cell border of 'Z'. Also sets the static start, view and goal bytes from the same entry.
	 */
	public byte[][] loadLevel(int level) {
		InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        // The grid is colLength (10) rows by rowLength (16) columns, despite the field names.
        byte[][] data = new byte[colLength][rowLength];
        int row, column;
        
        //每一个文件有10个关
        int fileNumber = level/10;
        try{
        	inputStream =  (getClass().getResourceAsStream("/DAT"+fileNumber+".dt"));
        	dataInputStream = new DataInputStream(inputStream);
        	int mod = level%10; //关卡号对10取余
        	dataInputStream.readFully(new byte[mod*(8*14+6)]); //跳过前面关卡的数据,每关8*14字节地图加6字节参数
        	for (row = 0; row < 8; row++) {
                for (column = 0; column < 14; column++) {
                	// The map is shifted by one cell so that the border fits around it.
                	data[row + 1][column +1]=dataInputStream.readByte();
                }
            }
        	
        	//四周围边
            for(row=0;row<colLength;row++) {
            	data[row][0]=(byte)'Z';
                data[row][rowLength-1]=(byte)'Z';
            }
            for(column=0;column<rowLength;column++) {
            	data[0][column]=(byte)'Z';
            	data[colLength-1][column]=(byte)'Z';
            }
            // The six parameter bytes follow the map in this order.
            startX=dataInputStream.readByte();
            startY=dataInputStream.readByte();
            startCol=dataInputStream.readByte();
            startRow=dataInputStream.readByte();
            goalX=dataInputStream.readByte();
            goalY=dataInputStream.readByte();
        }catch(Exception e){
        }
        // Each close runs on its own, so a failure to close one stream does not skip closing the
        // other.
        try {
        	dataInputStream.close();
        } catch (Exception e1) {
        }
        try {
        	inputStream.close();
        } catch (Exception e1) {
        }
        return data;
	}
	
	public TT() {
		// Settings are read first, so focusStyle and maxLevel hold stored values before any screen
		// is built.
		loadSettings();
	}
	
	/**
	 * Falls back to the game screen when no screen has been shown yet.
	 */
	public void resumeScreen() {
		needsRedraw = false;
    	if (currentScreen == null)
        	currentScreen = game;
    	if(currentScreen!=null){
    		keyPresses = 0;
    		display.setCurrent(currentScreen);
    	}
	}
	
	//游戏帮助画面
	public void showHint() {
      // The help screen is reused after it is first built and only reactivated.
      if (hintScreen == null)
      	hintScreen = new HelpPage(this);
      else
        hintScreen.active = true;
      currentScreen = hintScreen;
      display.setCurrent(hintScreen);
      keyPresses = 0;
      needsRedraw = false;
	}
	//游戏设置画面
	public void showOptions() {
	    // The options screen is reused, and its soft-key commands are refreshed on each visit.
	    if (optionsScreen == null)
	      optionsScreen = new SettingsScreen(this);
	    else
	      optionsScreen.updateCommands();
	    currentScreen = optionsScreen;
	    display.setCurrent(optionsScreen);
	    keyPresses = 0;
	    needsRedraw = false;
	}
	
	//关卡选择画面
	public void showLevelSelect() {
      // Built once, keeping the game reference that exists at that time.
      if (levelSelectScreen == null)
        levelSelectScreen = new LevelSelectCanvas(this, game);
      currentScreen = levelSelectScreen;
      display.setCurrent(levelSelectScreen);
      keyPresses = 0;
      needsRedraw = false;
    }
	
	public void startApp() {
		if (splashScreen == null) { //第一次才创建启动画面
			display = Display.getDisplay(this);
			splashScreen = new SplashScreen(this);
			display.setCurrent(splashScreen);
			
			if (worker == null) { //midi播放线程未创建,创建之
				worker = new Thread(this);
				worker.start();
			}
		}
		else if (currentScreen == null) { //还没有切换过画面,重新显示启动画面
			keyPresses = 0;
			display.setCurrent(splashScreen);
		}
		else  //否则恢复当前画面
			resume();
	}
	
	public void resume() {
		if (currentScreen == null)
			showMainMenu();
		else { 
			keyPresses = 0; //否则重画当期画面
			display.setCurrent(currentScreen);
		}
		if (worker == null) { //如果播放midi线程没有，激活之
			worker = new Thread(this);
			worker.start();
		}
	}
	
	public void showMainMenu() {
		if (menuScreen == null) //未创建,则创建之
			menuScreen = new MenuScreen(this);
		else
			menuScreen.active = true; //已存在,则直接激活之
			
		currentScreen = menuScreen;
		keyPresses = 0;
		mode=0; //mode = 0为主菜单画面,1为游戏主画面
		display.setCurrent(menuScreen);
		// The splash is not shown after this point, so its images and thread reference are
		// dropped and a collection is requested.
		if (splashScreen != null) { //释放启动画面中使用的资源
			splashScreen.monternetImage = null;
			splashScreen.sloganImage = null;
			splashScreen.boxImage = null;
			splashScreen.bannerImage = null;
			splashScreen.thread = null;
			System.gc();
		}
		needsRedraw = false;
	}
	
	/**
	 * Builds the menu and the game without showing either. Errors from creating the game are
	 * ignored.
	 */
	public void initMainMenu() {
		if (menuScreen == null) { 
			menuScreen = new MenuScreen(this);
			try {
				createGame();
			} catch (Exception e) {
			}
		}
	}
	
	public void createGame() {
		if (game == null) game = new GameScreen(this);
	}
	
	/**
	 * An existing game is reset rather than recreated. Mode 1 marks the game screen, and
	 * background music is queued.
	 */
	public void startGame() { //进入游戏的地方
		try { 
			if (game == null)
				game = new GameScreen(this);
			else {
				game.active = true;
				game.resetLevel();
			}
			currentScreen = game;
			keyPresses = 0;
			backgroundImage = null;
			mode=1; //游戏主画面
			display.setCurrent(game);
			game.active2 = true;
			queueMusic("bg.mid");
			needsRedraw = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike startGame, this keeps the game's state and music and only reshows the game. If no
	 * game exists, it falls back to startGame.
	 */
	public void returnToGame() { //直接回到主窗口
		if (game != null) {
			game.active = true;
			currentScreen = game;
			keyPresses = 0;
			backgroundImage = null;
			mode=1; //游戏主画面
			display.setCurrent(game);
			game.active2 = true;
			needsRedraw = false;
		}
		else startGame();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Stops the game's thread and releases the music before the MIDlet is destroyed.
	 */
	public void exitGame() { //退出游戏，释放GameScreen占有的资源
		if (game != null) {
			game.stopThread();
			game = null;
		}
		stopMusic(); //释放Midi占有的资源
		destroyApp(true);
		notifyDestroyed();
	}

	public void playAlert(boolean force) {
		if (soundEnabled || force)
			AlertType.INFO.playSound(display);
	}

	/**
	 * A null or empty name returns null, which run treats as a failed track and answers with an
	 * alert.
	 */
	public InputStream openResource(String resName) throws Exception {
		if (resName == null || resName.equals("")) return null;
		return getClass().getResourceAsStream(resName);
	}


	public void stopMusic() {
		// The stream is closed before the player. Each reference is cleared even if its close
		// fails.
		if (midiStream != null)	{
			try { midiStream.close(); }
			catch (Exception e) {}
			midiStream = null;
		}
		if (player != null) {
			try { player.close(); }
			catch (Exception e) {}
			player = null;
			System.gc();
		}
	}
	
	/**
	 * Worker loop: sleeps until queueMusic notifies, unless a request is already pending, then
	 * handles at most one pending request per wake-up.
	 */
	public void run() {//播放midi
		while (!quitting) {
			try 
			{ 
				// trackPending is checked under the lock before waiting, so a notify sent earlier
				// is not lost.
				try { synchronized (this) { if (!trackPending) wait(); } }
				catch (Exception e) {}
				
				synchronized (this)	{ 
					if (trackPending) {
						try {
							// An empty name stops the music, and the alert still plays only if
							// sound is on. With sound off, a named track is ignored and the
							// current music keeps playing.
							if (soundEnabled || pendingTrack.equals("")) {
								stopMusic();
								if (pendingTrack.equals("")) playAlert(false);
								else {
									midiStream = openResource("/" + pendingTrack);
									if (midiStream == null) playAlert(false);
									else {
										player = Manager.createPlayer(midiStream, "audio/midi");
										// A loop count of 1 plays the track once.
										player.setLoopCount(1);
										player.start();
									}
								}
							}
						} catch (Exception e) {}
						// Cleared even when playback fails, so queueMusic callers are not held up.
						trackPending=false;
					}
				}
			}
			catch (Exception e) {}
		}
		stopMusic();
	}

	/**
	 * Polls every 20 ms for the previous request to be taken. After 26 polls, about 520 ms, it
	 * overwrites that request anyway.
	 */
	public void queueMusic(String track) {
		try
		{ 
			int count = 0;
			while (trackPending) {
				try { Thread.sleep(20); } catch (Exception e) {}
				if (++count > 25) break;
			}
			synchronized (this) { 
				trackPending = true; 
				pendingTrack = track;
				this.notify();
			}
		} catch (Exception e) {}
	}
	
	//读取记录
	public long loadTimeRecord() {
		long temp = 0;
		try {
			recordStore = RecordStore.openRecordStore("JL", false);
			if(recordStore.getNumRecords() < 1) temp = 0;
			else {
				byte [] buf = recordStore.getRecord(1);
				temp = Long.parseLong(new String(buf));
			}
		} catch (Exception e) {}
		if (recordStore != null)
		{ try { recordStore.closeRecordStore(); } catch (Exception e) {} recordStore = null; }
		return temp;
	}
	
	//保存记录
	public void saveTimeRecord(long time) {
		// Deleting first makes the new value record 1 of a fresh store.
		try { RecordStore.deleteRecordStore("JL"); } catch (Exception e) {}
		try { 
			recordStore = RecordStore.openRecordStore("JL", true);
			byte[] buf = (String.valueOf(time)).getBytes();
			recordStore.addRecord(buf, 0, buf.length);
		} catch (Exception e) {}
		if (recordStore != null)
		{ try { recordStore.closeRecordStore(); } catch (Exception e) {} recordStore = null; }
	}
	
	//保存设定和最大关卡数
	public void saveSettings() {
		try {
			try {
				// Same delete-and-recreate: record 1 is focusStyle and record 2 is maxLevel, both
				// decimal strings, in the order loadSettings reads them.
				RecordStore.deleteRecordStore("Set");
			} catch (Exception ex) {
			}
			recordStore = RecordStore.openRecordStore("Set", true);
			byte[] buf = (""+focusStyle).getBytes();
			recordStore.addRecord(buf, 0, buf.length);
			buf = (""+maxLevel).getBytes();
			recordStore.addRecord(buf, 0, buf.length);
		} catch (Exception e) {}
		if (recordStore != null)
		{ try { recordStore.closeRecordStore(); } catch (Exception e) {} recordStore = null; }
	}
	
	/**
	 * Record 1 is read into focusStyle and record 2 into maxLevel. If record 2 fails, focusStyle
	 * is still updated. A missing store leaves both at their current values. The return value is 0
	 * in every case.
	 */
	public int loadSettings() {//读取设定和最大关卡数
		int result = 0;
		try {
			recordStore = RecordStore.openRecordStore("Set", false);
			byte[] buf = recordStore.getRecord(1);
			String string = new String(buf);
			if (string != null)
				focusStyle = Integer.parseInt(string);
			
			buf = recordStore.getRecord(2);
			string = new String(buf);
			if (string != null)
				maxLevel = Integer.parseInt(string);		
		} catch (Exception e) {}
		if (recordStore != null)
		{ try { recordStore.closeRecordStore(); } catch (Exception e) {} recordStore = null; }
		return result;
	}
}
