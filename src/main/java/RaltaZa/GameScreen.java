/*
 * Runs one level of a block-pushing puzzle on a 10 by 16 grid. A background thread in run moves an
 * animation state machine through phase one frame per tick. keyPressed and keyReleased set
 * direction flags and notify that thread, and paint draws whatever the current phase and flags
 * call for. A step goes through handleMove, which changes board and starts a push that run
 * finishes over later ticks, then checks for a vanishing block, a group of matching blocks or a
 * chained push, and records a snapshot in a ten-entry undo ring. The fields are shared between the
 * key and paint callbacks and the animation thread, and only the history copies are synchronized.
 */
package RaltaZa;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameScreen uses from MenuCanvas the fields screenWidth, screenHeight, menuHeight, font,
 * lineHeight and active, the left and right commands, handleSoftKey, refresh and drawMenuList; run
 * is its own animation loop, started from paint.
 */
public class GameScreen extends MenuCanvas implements Runnable {

    /**
     * midlet supplies music through queueMusic, saving through saveSettings, the switches to level
     * select, options and main menu, and the keyPresses counter that keyPressed raises and paint
     * reads.
     */
    TT midlet;

    int phase;          // 游戏阶段：0=关卡号, 1=主角进场, 2=操作, 3=过关动画, 4=过关展示, 5=失败
    /**
     * phaseFrame is set back to 0 on every phase change and is also the counter for the push,
     * vanish and match animations inside phase 2, so those three share it.
     */
    int phaseFrame = 0; // 当前阶段的动画帧
    /**
     * thread is non-null only between startThread and stopThread; stopped is the flag run tests
     * after each wait, so stopThread ends the loop on its next tick, not at once.
     */
    Thread thread;
    boolean stopped = true;
    public boolean active2 = true;
    /**
     * Commands are compared by identity in onCommand and runCommand; the left soft key holds
     * menuCommand, or the command for the selected entry while the menu is open, and the right key
     * holds blankCommand, undoCommand or nextLevelCommand.
     */
    public MenuCommand menuCommand;
    public MenuCommand restartCommand;
    public MenuCommand skipCommand;
    public MenuCommand settingsCommand;
    public MenuCommand cancelCommand;
    public MenuCommand backCommand;
    public MenuCommand undoCommand;
    public MenuCommand blankCommand;    // 空白命令
    public MenuCommand nextLevelCommand;
    SpriteSheet renderer;   // 渲染引擎
    byte[][] board = new byte[10][16]; // [列][行]
    int playerX, playerY;   // 主角当前位置
    int moveDir, stepCount; // 移动方向和动作帧
    int exitX, exitY;       // 关卡出口位置
    int animFrame;          // 推动动画帧（0/1 交替）
    /**
     * boardHistory, historyPlayerX and historyPlayerY form a ring of ten snapshots indexed
     * together; historyPos is the slot the next push writes, and historyCount, at most 10, is how
     * many older slots undo may still read.
     */
    byte[][][] boardHistory = new byte[10][10][16]; // 历史 [步骤]
    int historyCount = 0;   // 历史深度
    int historyPos = 0;     // 历史指针
    int[] historyPlayerX = new int[10]; //历史记录主角x坐标
    int[] historyPlayerY = new int[10]; //历史记录主角y坐标
    boolean pressLeft = false, pressRight = false, pressUp = false, pressDown = false; // 按键状态
    /**
     * paint compares lastX and lastY with playerX and playerY to decide whether to repaint the
     * cells the player left; a finished push and popHistory set them to the new position directly.
     */
    int lastX, lastY;       // 上次绘制的主角位置
    int offsetX = 0, offsetY = 0; // 地图绘制的屏幕偏移
    /**
     * scrollCol and scrollRow are the first board column and row drawn at offsetX and offsetY;
     * starting from 0, the scroll methods keep them between 0 and 10 minus visibleCols, and
     * between 0 and 16 minus visibleRows.
     */
    int scrollCol = 0, visibleCols = 2; // 水平：起始列，可见列数
    int scrollRow = 0, visibleRows = 2; // 垂直：起始行，可见行数
    /**
     * Rows are placed rowLength minus tileInset apart while tiles are rowLength tall, so each row
     * overlaps the one above by tileInset pixels; every board row position in this class uses that
     * pitch.
     */
    int tileInset = 3;                  // 垂直方向的块高度差（3px）
    /**
     * A push is described by fromX and fromY (the player cell before the step), animX and animY
     * (the cell the player steps into) and pushedTile (the value of the moved block, whose old
     * cell holds 1 while it slides); pushing stays true from handleMove until run commits the step
     * at phaseFrame 4.
     */
    boolean pushing = false;
    byte pushedTile = 1;
    int fromX = 0, fromY = 0;
    int animX = 0, animY = 0;
    /**
     * pengPending and doorOpening each block the direction keys and run a short phaseFrame count
     * of their own in run; pengX and pengY name the cell that run will set to 0.
     */
    boolean pengPending = false;        // 推到空位旁的方块消失
    int pendingX, pengX, pengY;
    boolean doorOpening = false;        // 同类方块接触后消除
    int linkTile = 1;                   // 被消除的方块类型
    /**
     * linkX, linkY and linkTile are filled by collectMatching and read both by run, which sets
     * those cells to 1, and by paint, which animates them; they start empty, so paint's loop over
     * them draws nothing before the first match.
     */
    int[] linkX = new int[0], linkY = new int[0]; // 连锁（接触）的棋盘坐标
    String[] menuLabels; // 主菜单文字
    boolean menuOpen = false; // 是否处于菜单模式
    /**
     * menuIndex runs from 0 to 4 in menuLabels order, and applyMenuSelection maps it to a left
     * command; the starting value of -1 maps to none.
     */
    int menuIndex = -1; // 菜单选中项
    GameResetter levelLoader = null; // 地图数据加载器
    public int levelNumber = 0; // 当前关卡
    Image numsImage = null; // 关卡数字图片
    long lastPaintTime = 0L; // 健壮性计时器
    Image gameOverImage = null; // 通关图片
    /**
     * finalWin is set only when phase 4 begins with levelNumber at 98 or more; it makes phase 4
     * blink the final image with full redraws and clears itself on frame 5.
     */
    boolean finalWin = false;

    /**
     * Builds the commands, the loader and the sprites, then sizes the visible part of the board to
     * the screen before resetLevel loads the first level.
     */
    public GameScreen(TT midlet) {
        this.midlet = midlet;
        initFont();
        this.menuCommand = new MenuCommand("菜单", 4, 1);
        this.restartCommand = new MenuCommand("重来", 4, 1);
        this.skipCommand = new MenuCommand("跳关", 4, 1);
        this.settingsCommand = new MenuCommand("设置", 4, 1);
        this.cancelCommand = new MenuCommand("取消", 4, 1);
        this.backCommand = new MenuCommand("返回", 4, 1);
        this.undoCommand = new MenuCommand("回退", 4, 2);
        this.blankCommand = new MenuCommand("    ", 4, 2);
        this.nextLevelCommand = new MenuCommand("下关", 4, 2);
        setLeftCommand(this.menuCommand);
        setRightCommand(this.blankCommand);
        this.menuLabels = new String[]{"重来", "跳关", "设置", "取消", "返回"};
        // levelLoader must exist before resetLevel, which calls its reset; the level is loaded
        // at the end, once visibleCols and visibleRows are known.
        this.levelLoader = new GameResetter(this);
        this.renderer = new SpriteSheet(midlet);
        renderer.loadImages();

        // 可见列数，可能部分可见无法绘制
        this.visibleCols = screenWidth / TT.rowLength;
        // visibleCols is rounded up so that a partly visible column at the right edge is still
        // drawn; for example, screenWidth 176 and rowLength 24 give 7 full columns with 8 pixels
        // left over, so 8 columns, capped at the board's 10.
        if (screenWidth % TT.rowLength != 0) {
            this.visibleCols++;
        }
        if (this.visibleCols > 10) {
            this.visibleCols = 10;
        }

        // 水平方向的偏移
        this.offsetX = (screenWidth - (this.visibleCols * TT.rowLength)) / 2;
        // offsetX centres the columns; when rounding up makes them wider than the screen, as 8
        // times 24 is 192 against 176, the result is -8 and is clamped to 0, so the board starts
        // at the left edge.
        if (this.offsetX < 0) {
            this.offsetX = 0;
        }

        // 可见行数
        this.visibleRows = (menuHeight / (TT.rowLength - this.tileInset));
        // Rows are counted by the overlapping pitch; with menuHeight 180 and rowLength 24 the
        // pitch is 21, giving 8 rows with 12 pixels left over, so 9 rows, capped at the board's
        // 16.
        if (menuHeight % (TT.rowLength - this.tileInset) != 0) {
            this.visibleRows++;
        }
        if (this.visibleRows > 16) {
            this.visibleRows = 16;
        }

        // 垂直方向的偏移
        this.offsetY = ((menuHeight - ((this.visibleRows - 1) * (TT.rowLength - this.tileInset))) - TT.rowLength) / 2;
        // The block of rows is visibleRows minus 1 pitches plus one full tile tall, and offsetY
        // centres it; with the numbers above, 180 minus 168 minus 24 is -12, halved to -6 and
        // clamped to 0.
        if (this.offsetY < 0) {
            this.offsetY = 0;
        }
        resetLevel();
    }

    /* 记录推动前的状态到历史 */
    public void pushHistory() {
        // pushHistory is called by run at phaseFrame 4, before the pushed block is written to its
        // new cell. At that moment board holds 1 where the block started, so the snapshot copies
        // board and then puts pushedTile back at animX, animY. Together with fromX and fromY as
        // the player cell, this rebuilds the position as it was before the step. After ten pushes
        // the ring overwrites the oldest slot: the eleventh push writes slot 0 again while
        // historyCount stays 10.
        synchronized (this) {
            historyPlayerX[historyPos] = fromX;
            historyPlayerY[historyPos] = fromY;
            for (int col = 0; col < 10; col++) {
                for (int row = 0; row < 16; row++) {
                    boardHistory[historyPos][col][row] = board[col][row];
                }
            }
            boardHistory[historyPos][animX][animY] = pushedTile;
            if (historyCount < 10) {
                historyCount++;
            }
            historyPos = (historyPos + 1) % 10;
        }
        if (super.rightCommand != this.undoCommand) {
            setRightCommand(this.undoCommand);
        }
    }

    /* 回退 */
    public void popHistory() {
        // Steps historyPos back one slot and copies that snapshot into board and the player
        // position; adding 10 before the modulo keeps the index at 9 rather than -1 when
        // historyPos is 0. For example, after twelve pushes historyPos is 2 and historyCount is
        // 10, so undo reads slot 1; ten undos in a row end at slot 2, written by push 3, after
        // which historyCount is 0 and further calls change nothing.
        synchronized (this) {
            if (historyCount > 0) {
                int prev = (historyPos + 10 - 1) % 10;
                for (int col = 0; col < 10; col++) {
                    for (int row = 0; row < 16; row++) {
                        board[col][row] = boardHistory[prev][col][row];
                    }
                }
                // lastX and lastY are set to the restored position, so paint skips its
                // moved-player repair and relies on the full redraw that onCommand requests after
                // undo.
                lastX = historyPlayerX[prev];
                playerX = lastX;
                lastY = historyPlayerY[prev];
                playerY = lastY;
                historyPos = prev;
                historyCount--;
            }
        }
    }

    /* 垂直方向滚动 */
    public void scrollVertically() {
        // Shifts the view one row per loop pass until playerY is no greater than scrollRow plus
        // visibleRows minus margin and no less than scrollRow plus margin, unless the view is
        // already at row 0 or at the bottom edge of the board. Each shift sets active, so the next
        // paint redraws everything. With visibleRows 8, margin 4 and scrollRow 0, playerY 6 moves
        // scrollRow to 2, where 6 is no longer above 2 plus 8 minus 4.
        int margin = visibleRows / 2;
        while (playerY > scrollRow + visibleRows - margin && scrollRow + visibleRows < 16) {
            scrollRow++;
            active = true;
        }
        while (playerY < scrollRow + margin && scrollRow > 0) {
            scrollRow--;
            active = true;
        }
    }

    /* 水平方向滚动 */
    public void scrollHorizontally() {
        // Applies the same rule to columns, bounded by the board's 10 columns; handleMove calls
        // only this for left and right steps and only scrollVertically for up and down, while a
        // finished push calls both.
        int margin = visibleCols / 2;
        while (playerX > scrollCol + visibleCols - margin && scrollCol + visibleCols < 10) {
            scrollCol++;
            active = true;
        }
        while (playerX < scrollCol + margin && scrollCol > 0) {
            scrollCol--;
            active = true;
        }
    }

    /**
     * Goes back to the level-number intro at level index 0 and calls levelLoader.reset; here only
     * the constructor calls it, while the next-level and restart commands call levelLoader.reset
     * themselves.
     */
    public void resetLevel() {
        phase = 0;
        moveDir = 0;
        levelNumber = 0;
        levelLoader.reset();
        setRightCommand(this.blankCommand);
    }

    /**
     * Each tick waits up to 300 ms on this object, so the notify in keyPressed starts a move at
     * once; it then advances the current phase by one frame and calls refresh. An interrupt leads
     * to a 200 ms sleep instead of ending the loop, and any exception inside a tick is dropped, so
     * the loop goes on until stopped is set.
     */
    @Override // java.lang.Runnable
    public void run() {
        // moveAnimCount counts phase 2 ticks and wraps from 8 back to 0; the sprite frame advances
        // on the wrap and the idle step toggles when the count is 1, so each changes once every
        // eight ticks.
        int moveAnimCount = 0;
        while (!stopped) {
            try {
                synchronized (this) {
                    wait(300L);
                }
            } catch (InterruptedException e) {
                try {
                    Thread.sleep(200L);
                } catch (Exception e2) {
                }
            }
            try {
                // paint shows the number while phaseFrame mod 4 is 0 or 1, and a drawn number
                // stays on screen until a full redraw; the full redraws come on frames 1, 3, 5 and
                // 7, so frames 3 and 7 wipe it. After frame 8, the next tick moves to phase 1.
                if (phase == 0) {
                    if (phaseFrame < 8) {
                        phaseFrame++;
                        if (phaseFrame % 4 == 1 || phaseFrame % 4 == 3) {
                            active = true;
                        }
                        refresh();
                    } else {
                        moveDir = 0;
                        phaseFrame = 0;
                        phase = 1;
                        active = true;
                        refresh();
                    }
                } else if (phase == 1) {
                    // Three ticks of the entrance animation, which paint draws lowering from
                    // offsetY toward the player's cell; then phase 2 accepts input.
                    if (phaseFrame < 3) {
                        phaseFrame++;
                        active = true;
                        refresh();
                    } else {
                        phaseFrame = 0;
                        phase = 2;
                        active = true;
                        refresh();
                    }
                } else if (phase == 2) {
                    if (++moveAnimCount > 7) {
                        moveAnimCount = 0;
                        SpriteSheet.spriteFrame = (SpriteSheet.spriteFrame + 1) % 3;    // 精灵帧计数
                    }
                    // A push advances phaseFrame from 1, set by handleMove, to 4, so the player
                    // and block slide over three ticks, and frame 4 commits the move.
                    if (pushing) {
                        if (phaseFrame < 4) {
                            phaseFrame++;
                            refresh();
                            if (phaseFrame == 4) {
                                // pushHistory must run while the block's destination still holds
                                // its old value, because the snapshot copies board as it stands;
                                // writing the block first would store it in its new cell as well.
                                pushHistory();
                                try {
                                    Thread.sleep(10L);
                                } catch (Exception e3) {}

                                // 推完后续处理
                                pushing = false;
                                // Setting lastX and lastY together with playerX and playerY means
                                // the next paint skips its moved-player repair of the cell the
                                // player left.
                                lastX = animX;
                                lastY = animY;
                                playerX = animX;
                                playerY = animY;
                                phaseFrame = 0;
                                scrollHorizontally();
                                scrollVertically();

                                // The direction is recovered by comparing animX and animY with
                                // fromX and fromY; each of the four branches writes the block one
                                // cell past the player and then tests, in this order, for a
                                // vanish, a match and a chained push.
                                if (animX > fromX) {
                                    board[animX + 1][animY] = pushedTile;
                                    // Both checks run before branching, so collectMatching
                                    // refreshes linkX, linkY and linkTile even when the vanish
                                    // branch is taken.
                                    boolean canMerge = hasEmptyNeighbor(animX + 1, animY);
                                    boolean canLink = collectMatching(animX + 1, animY);
                                    // A vanish takes priority over a match: pengX and pengY
                                    // remember the cell, and the undo key is hidden until the
                                    // vanish ends, when run restores it if any history remains.
                                    if (canMerge) {
                                        pengX = animX + 1;
                                        pengY = animY;
                                        pengPending = true;
                                        setRightCommand(this.blankCommand);
                                        midlet.queueMusic("peng.mid");
                                    } else if (canLink) {
                                        doorOpening = true;
                                        midlet.queueMusic("door.mid");
                                    } else if (animX < 8) {
                                        byte block = board[animX + 2][animY];
                                        if ((block == 1 || block == 91) && pressRight) {
                                            fromX = animX;
                                            fromY = animY;
                                            pushedTile = board[animX + 1][animY];
                                            board[animX + 1][animY] = 1;
                                            animX++;
                                            phaseFrame++;
                                            pushing = true;
                                        }
                                    }
                                    // Only a stop that starts no further push asks for a full
                                    // redraw; a chained push keeps drawing only the changed cells.
                                    if (!pushing) {
                                        active = true;
                                    }
                                    refresh();
                                } else if (animX < fromX) {
                                    board[animX - 1][animY] = pushedTile;
                                    boolean canMerge = hasEmptyNeighbor(animX - 1, animY);
                                    boolean canLink = collectMatching(animX - 1, animY);
                                    if (canMerge) {
                                        pengX = animX - 1;
                                        pengY = animY;
                                        pengPending = true;
                                        setRightCommand(this.blankCommand);
                                        midlet.queueMusic("peng.mid");
                                    } else if (canLink) {
                                        doorOpening = true;
                                        midlet.queueMusic("door.mid");
                                    } else if (animX > 2) {
                                        // The test animX above 2 keeps animX minus 2 at column 1
                                        // or more, the same left limit that handleMove uses for a
                                        // push.
                                        byte block = board[animX - 2][animY];
                                        if ((block == 1 || block == 91) && pressLeft) {
                                            fromX = animX;
                                            fromY = animY;
                                            pushedTile = board[animX - 1][animY];
                                            board[animX - 1][animY] = 1;
                                            animX--;
                                            phaseFrame++;
                                            pushing = true;
                                        }
                                    }
                                    if (!pushing) {
                                        active = true;
                                    }
                                    refresh();
                                } else if (animY > fromY) {
                                    board[animX][animY + 1] = pushedTile;
                                    boolean canMerge = hasEmptyNeighbor(animX, animY + 1);
                                    boolean canLink = collectMatching(animX, animY + 1);
                                    if (canMerge) {
                                        pengX = animX;
                                        pengY = animY + 1;
                                        pengPending = true;
                                        setRightCommand(this.blankCommand);
                                        midlet.queueMusic("peng.mid");
                                    } else if (canLink) {
                                        doorOpening = true;
                                        midlet.queueMusic("door.mid");
                                    } else if (animY < 14) {
                                        // The test animY below 14 keeps animY plus 2 at row 15 or
                                        // less.
                                        byte block = board[animX][animY + 2];
                                        if ((block == 1 || block == 91) && pressDown) {
                                            fromX = animX;
                                            fromY = animY;
                                            pushedTile = board[animX][animY + 1];
                                            board[animX][animY + 1] = 1;
                                            animY++;
                                            phaseFrame++;
                                            pushing = true;
                                        }
                                    }
                                    if (!pushing) {
                                        active = true;
                                    }
                                    refresh();
                                } else if (animY < fromY) {
                                    board[animX][animY - 1] = pushedTile;
                                    boolean canMerge = hasEmptyNeighbor(animX, animY - 1);
                                    boolean canLink = collectMatching(animX, animY - 1);
                                    if (canMerge) {
                                        pengX = animX;
                                        pengY = animY - 1;
                                        pengPending = true;
                                        setRightCommand(this.blankCommand);
                                        midlet.queueMusic("peng.mid");
                                    } else if (canLink) {
                                        doorOpening = true;
                                        midlet.queueMusic("door.mid");
                                    } else if (animY > 2) {
                                        // The test animY above 2 keeps animY minus 2 at row 1 or
                                        // more.
                                        byte block = board[animX][animY - 2];
                                        if ((block == 1 || block == 91) && pressUp) {
                                            fromX = animX;
                                            fromY = animY;
                                            pushedTile = board[animX][animY - 1];
                                            board[animX][animY - 1] = 1;
                                            animY--;
                                            phaseFrame++;
                                            pushing = true;
                                        }
                                    }
                                    if (!pushing) {
                                        active = true;
                                    }
                                    refresh();
                                }
                            }
                        }
                    } else if (pengPending) {
                        // The vanish lasts five ticks: frame 1 sets the cell to 0, paint grows the
                        // drawn cell over frames 1 to 5, and the tick after frame 5 ends it,
                        // brings back undo if history exists, and redraws everything.
                        if (phaseFrame < 5) {
                            phaseFrame++;
                            if (phaseFrame == 1) {
                                board[pengX][pengY] = 0;
                            }
                            refresh();
                        } else {
                            pengPending = false;
                            if (historyCount > 0) {
                                setRightCommand(this.undoCommand);
                            }
                            active = true;
                            refresh();
                        }
                    } else if (doorOpening) {
                        // The match lasts three ticks: frame 1 sets every cell in linkX and linkY
                        // to 1, and the tick after frame 3 ends it with a full redraw.
                        if (phaseFrame < 3) {
                            phaseFrame++;
                            if (phaseFrame == 1) {
                                for (int i = 0; i < linkX.length; i++) {
                                    board[linkX[i]][linkY[i]] = 1;
                                }
                            }
                            refresh();
                        } else {
                            doorOpening = false;
                            active = true;
                            refresh();
                        }
                    } else if (!pressLeft && !pressRight && !pressUp && !pressDown) {
                        // With no direction held, stepCount toggles between 0 and 1 once every
                        // eight ticks for the standing sprite; with one held, handleMove tries a
                        // step on every tick, so holding a key walks one cell per tick.
                        if (moveAnimCount == 1) {
                            stepCount = (stepCount + 1) % 2;
                            refresh();
                        }
                    } else {
                        handleMove();
                    }
                } else if (phase == 3) {
                    // The level-clear animation runs to frame 12, with a sound at frame 10 when
                    // paint switches from the thrown piece to the flying one. Then phase 4 shows
                    // nextLevelCommand, unless levelNumber is 98 or more, in which case finalWin
                    // starts instead.
                    if (phaseFrame < 12) {
                        phaseFrame++;
                        active = true;
                        refresh();
                        if (phaseFrame == 10) {
                            midlet.queueMusic("beat2.mid");
                        }
                    } else {
                        phaseFrame = 0;
                        phase = 4;
                        if (levelNumber < 98) {
                            setRightCommand(this.nextLevelCommand);
                        } else {
                            finalWin = true;
                            setRightCommand(this.blankCommand);
                        }
                        active = true;
                        refresh();
                        midlet.queueMusic("win.mid");

                        // 更新进度
                        if (levelNumber + 1 > TT.maxLevel && levelNumber < 98) {
                            // TT.maxLevel is raised and saved only when the next index is greater:
                            // clearing level index 4 with TT.maxLevel at 3 stores 5, replaying an
                            // earlier level leaves it unchanged, and levelNumber 98 never changes
                            // it.
                            TT.maxLevel = levelNumber + 1;
                            midlet.saveSettings();
                        }
                    }
                } else if (phase == 4) {
                    // phaseFrame cycles from 0 to 5 for the resting animation; with finalWin, the
                    // full redraws on frames 1, 3 and 5 erase the image that paint draws on even
                    // frames, so it shows three times and stays off once finalWin clears on frame
                    // 5.
                    phaseFrame = (phaseFrame + 1) % 6;
                    if (finalWin) {
                        if (phaseFrame % 2 == 1) {
                            active = true;
                        }
                        if (phaseFrame == 5) {
                            finalWin = false;
                        }
                    }
                    refresh();
                } else if (phase == 5 && phaseFrame < 6) {
                    Thread.sleep(250L);
                    phaseFrame++;
                    active = true;
                    refresh();
                }
            } catch (Exception e4) {
            }
        }
    }

    /* 检测是否可以消除 */
    public boolean hasEmptyNeighbor(int col, int row) {
        // Returns true if any of the four neighbours of the cell holds 0. The bounds tests are col
        // below 9, col above 1, row below 15 and row above 1, so column 0 and row 0 are never read
        // as a left or upper neighbour; for a block at column 2, row 5 it reads columns 3 and 1 of
        // row 5 and rows 6 and 4 of column 2.
        if (col < 9 && board[col + 1][row] == 0) {
            return true;
        }
        if (col > 1 && board[col - 1][row] == 0) {
            return true;
        }
        if (row < 15 && board[col][row + 1] == 0) {
            return true;
        }
        return row > 1 && board[col][row - 1] == 0;
    }

    /* 获取上下左右相邻的同类元素 */
    public boolean collectMatching(int col, int row) {
        // Counts the cell plus any neighbours with the same value, using the same bounds tests as
        // hasEmptyNeighbor. When at least one neighbour matches, it replaces linkX, linkY and
        // linkTile with the cells in the order up, left, centre, right, down and returns true. For
        // a block at 4,6 that matches 3,6 and 4,7, count is 3 and the lists hold (3,6), (4,6),
        // (4,7). With no match, the previous lists are kept and it returns false.
        int count = 1;
        byte tile = board[col][row];
        if (col < 9 && board[col + 1][row] == tile) {
            count++;
        }
        if (col > 1 && board[col - 1][row] == tile) {
            count++;
        }
        if (row < 15 && board[col][row + 1] == tile) {
            count++;
        }
        if (row > 1 && board[col][row - 1] == tile) {
            count++;
        }
        // The second pass repeats the tests of the counting pass, so index ends exactly at count
        // and the new arrays are filled.
        if (count > 1) {
            linkTile = tile;
            linkX = new int[count];
            linkY = new int[count];
            int index = 0;
            if (row > 1 && board[col][row - 1] == tile) {
                linkX[index] = col;
                linkY[index] = row - 1;
                index++;
            }
            if (col > 1 && board[col - 1][row] == tile) {
                linkX[index] = col - 1;
                linkY[index] = row;
                index++;
            }
            linkX[index] = col;
            linkY[index] = row;
            index++;
            if (col < 9 && board[col + 1][row] == tile) {
                linkX[index] = col + 1;
                linkY[index] = row;
                index++;
            }
            if (row < 15 && board[col][row + 1] == tile) {
                linkX[index] = col;
                linkY[index] = row + 1;
                index++;
            }
            return true;
        }
        return false;
    }

    /* 处理主角移动 */
    public void handleMove() {
        // Tries one step in the held direction, checking left, right, up and down in that order,
        // so only one direction is used. The target cell decides the result: 1 moves the player
        // and advances stepCount mod 3; 0 and 90 block; 91 moves the player and starts phase 5; 4
        // starts phase 3 without moving; any other value is a block, pushed when the cell beyond
        // it is 1 or 91.
        if (pressLeft) {
            // playerX above 1 keeps the target at column 1 or more, and a push further needs
            // playerX above 2, so the cell beyond is at column 1 or more.
            if (playerX > 1) {
                byte block = board[playerX - 1][playerY];
                if (block == 1) {
                    playerX--;
                    stepCount = (stepCount + 1) % 3;
                    scrollHorizontally();
                    refresh();
                } else if (block == 0 || block == 90) {
                } else if (block == 91) {
                    playerX--;
                    phaseFrame = 0;
                    phase = 5;
                    setRightCommand(this.blankCommand);
                    active = true;
                    refresh();
                    midlet.queueMusic("lose.mid");
                } else if (block == 4) {
                    phaseFrame = 0;
                    phase = 3;
                    setRightCommand(this.blankCommand);
                    active = true;
                    refresh();
                    midlet.queueMusic("door.mid");
                } else if (playerX > 2) {
                    byte beyond = board[playerX - 2][playerY];
                    // Among byte values, beyond % 90 == 1 holds only for 1 and 91: for example 91
                    // % 90 is 1, while 90 % 90 is 0 and negative values give 0 or less.
                    if (beyond % 90 == 1) {
                        // The push only starts here and run finishes it: the block's cell is set
                        // to 1 at once, phaseFrame starts at 1, and the player stays in place
                        // until run moves playerX at frame 4.
                        pushedTile = block;
                        fromX = playerX;
                        fromY = playerY;
                        animX = playerX - 1;
                        animY = playerY;
                        phaseFrame = 1;
                        board[playerX - 1][playerY] = 1;
                        pushing = true;
                        refresh();
                        midlet.queueMusic("push2.mid");
                    }
                }
            }
        } else if (pressRight) {
            // playerX below 8 limits the target to column 8, and playerX below 7 keeps the cell
            // beyond at column 8 or less.
            if (playerX < 8) {
                byte block = board[playerX + 1][playerY];
                if (block == 1) {
                    playerX++;
                    stepCount = (stepCount + 1) % 3;
                    scrollHorizontally();
                    refresh();
                } else if (block == 0 || block == 90) {
                } else if (block == 91) {
                    playerX++;
                    phaseFrame = 0;
                    phase = 5;
                    setRightCommand(this.blankCommand);
                    active = true;
                    refresh();
                    midlet.queueMusic("lose.mid");
                } else if (block == 4) {
                    phaseFrame = 0;
                    phase = 3;
                    setRightCommand(this.blankCommand);
                    active = true;
                    refresh();
                    midlet.queueMusic("door.mid");
                } else if (playerX < 7) {
                    byte beyond = board[playerX + 2][playerY];
                    if (beyond % 90 == 1) {
                        pushedTile = block;
                        fromX = playerX;
                        fromY = playerY;
                        animX = playerX + 1;
                        animY = playerY;
                        phaseFrame = 1;
                        board[playerX + 1][playerY] = 1;
                        pushing = true;
                        refresh();
                        midlet.queueMusic("push2.mid");
                    }
                }
            }
        } else if (pressUp) {
            if (playerY > 1) {
                byte block = board[playerX][playerY - 1];
                if (block == 1) {
                    playerY--;
                    stepCount = (stepCount + 1) % 3;
                    scrollVertically();
                    refresh();
                } else if (block == 0 || block == 90) {
                } else if (block == 91) {
                    playerY--;
                    phaseFrame = 0;
                    phase = 5;
                    setRightCommand(this.blankCommand);
                    active = true;
                    refresh();
                    midlet.queueMusic("lose.mid");
                } else if (block == 4) {
                    phaseFrame = 0;
                    phase = 3;
                    setRightCommand(this.blankCommand);
                    active = true;
                    refresh();
                    midlet.queueMusic("door.mid");
                } else if (playerY > 2) {
                    byte beyond = board[playerX][playerY - 2];
                    if (beyond % 90 == 1) {
                        pushedTile = block;
                        fromX = playerX;
                        fromY = playerY;
                        animX = playerX;
                        animY = playerY - 1;
                        phaseFrame = 1;
                        board[playerX][playerY - 1] = 1;
                        pushing = true;
                        refresh();
                        midlet.queueMusic("push2.mid");
                    }
                }
            }
        } else if (pressDown && playerY < 14) {
            // The down branch puts its row limit in the branch test itself: playerY below 14 keeps
            // the target at row 14 or less, and playerY below 13 keeps the cell beyond at row 14
            // or less.
            byte block = board[playerX][playerY + 1];
            if (block == 1) {
                playerY++;
                stepCount = (stepCount + 1) % 3;
                scrollVertically();
                refresh();
            } else if (block == 0 || block == 90) {
            } else if (block == 91) {
                playerY++;
                phaseFrame = 0;
                phase = 5;
                setRightCommand(this.blankCommand);
                active = true;
                refresh();
                midlet.queueMusic("lose.mid");
            } else if (block == 4) {
                phaseFrame = 0;
                phase = 3;
                setRightCommand(this.blankCommand);
                active = true;
                refresh();
                midlet.queueMusic("door.mid");
            } else if (playerY < 13) {
                if (board[playerX][playerY + 2] % 90 == 1) {
                    pushedTile = block;
                    fromX = playerX;
                    fromY = playerY;
                    animX = playerX;
                    animY = playerY + 1;
                    phaseFrame = 1;
                    board[playerX][playerY + 1] = 1;
                    pushing = true;
                    refresh();
                    midlet.queueMusic("push2.mid");
                }
            }
        }
    }

    /**
     * Starts the animation thread only when none is recorded; paint calls this whenever thread is
     * null, so the loop starts with the first paint and again with the first paint after
     * stopThread.
     */
    public void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            stopped = false;
            thread.start();
        }
    }

    /**
     * Clears thread and sets stopped; the old loop notices stopped only after its current wait,
     * which can last up to 300 ms.
     */
    public void stopThread() {
        if (thread != null) {
            stopped = true;
            thread = null;
        }
    }

    /**
     * menuCommand opens the menu on entry 3, which is cancel; nextLevelCommand loads levelNumber
     * plus one and empties the undo ring; undoCommand restores one snapshot when no push or vanish
     * is running; any other command goes to runCommand.
     */
    public void onCommand(MenuCommand menuCommand, Displayable displayable) {
        if (menuCommand == this.menuCommand) {
            menuOpen = true;
            menuIndex = 3;
            applyMenuSelection();
            refresh();
        } else if (menuCommand != this.undoCommand) {
            // levelNumber stops at 98, the same bound phase 3 uses to choose between
            // nextLevelCommand and finalWin.
            if (menuCommand == this.nextLevelCommand && levelNumber < 98) {
                closeMenu(false);
                levelNumber++;
                levelLoader.reset();
                phaseFrame = 0;
                phase = 0;
                historyCount = 0;
                historyPos = 0;
                setRightCommand(this.blankCommand);
                active = true;
                refresh();
            } else {
                runCommand(menuCommand);
            }
        } else if (!pengPending && !pushing) {
            // Undo is ignored mid-push or mid-vanish because run is still writing the pushed block
            // or the cleared cell into board at those times.
            if (historyCount > 0) {
                closeMenu(false);
                popHistory();
                if (historyCount <= 0) {
                    setRightCommand(this.blankCommand);
                }
                active = true;
                refresh();
            } else {
                // If the undo key is showing but no history is left, it is replaced by the blank
                // command.
                setRightCommand(this.blankCommand);
                refresh();
            }
        }
    }

    /**
     * Puts the command for the selected menu entry on the left soft key, with indexes 0 to 4
     * matching menuLabels and the branches of runCommand; FIRE in keyPressed then runs that
     * command.
     */
    public void applyMenuSelection() {
        if (menuIndex == 0) {
            setLeftCommand(this.restartCommand);
        } else if (menuIndex == 1) {
            setLeftCommand(this.skipCommand);
        } else if (menuIndex == 2) {
            setLeftCommand(this.settingsCommand);
        } else if (menuIndex == 3) {
            setLeftCommand(this.cancelCommand);
        } else if (menuIndex == 4) {
            setLeftCommand(this.backCommand);
        }
    }

    /**
     * Carries out a menu entry; every branch closes the menu, and skip, settings and back then
     * hand off to screens on midlet.
     */
    public void runCommand(MenuCommand menuCommand) {
        if (menuCommand == this.restartCommand) {
            levelLoader.reset();
            closeMenu(false);
            active = true;
            refresh();
        } else if (menuCommand == this.skipCommand) {
            closeMenu(false);
            midlet.showLevelSelect();
        } else if (menuCommand == this.settingsCommand) {
            closeMenu(false);
            midlet.showOptions();
        } else if (menuCommand == this.cancelCommand) {
            closeMenu(true);
        } else if (menuCommand == this.backCommand) {
            closeMenu(false);
            midlet.showMainMenu();
        }
    }

    /**
     * Puts menuCommand back on the left key and sets active, so the next paint redraws the board
     * without the menu list; only cancel asks for that paint here, because the other callers
     * either refresh themselves or switch screens.
     */
    private void closeMenu(boolean resetLabel) {
        if (menuOpen) {
            setLeftCommand(this.menuCommand);
            menuOpen = false;
            active = true;
            if (resetLabel) {
                refresh();
            }
        }
    }

    @Override
    protected void keyPressed(int keyCode) {
        // Soft keys consumed by handleSoftKey stop here. Direction keys, matched by game action or
        // by keypad 4, 6, 2 and 8, set moveDir and a press flag and notify the run loop. They do
        // so only in phase 2 or 5, with no push, vanish or match running and the menu closed;
        // while the menu is open, up and down move the selection instead.
        if (handleSoftKey(keyCode)) {
            return;
        }
        // Each key press raises keyPresses, capped at 20; paint forces full redraws while it is
        // below 2.
        if (midlet.keyPresses < 20) {
            midlet.keyPresses++;
        }
        int gameAction = getGameAction(keyCode);
        if (gameAction == LEFT || keyCode == KEY_NUM4) {
            if (!menuOpen && !pushing && !pengPending && !doorOpening && (phase == 2 || phase == 5)) {
                // moveDir is 3 for left, 1 for right, 2 for up and 0 for down, and is passed to
                // the renderer's player drawing calls.
                moveDir = 3;
                pressLeft = true;
                // notify wakes run from its 300 ms wait, so the key is handled on the next tick
                // straight away.
                synchronized (this) {
                    notify();
                }
            }
        } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            if (!menuOpen && !pushing && !pengPending && !doorOpening && (phase == 2 || phase == 5)) {
                moveDir = 1;
                pressRight = true;
                synchronized (this) {
                    notify();
                }
            }
        } else if (gameAction == UP || keyCode == KEY_NUM2) {
            if (menuOpen) {
                if (menuIndex > 0) {
                    menuIndex--;
                    applyMenuSelection();
                    refresh();
                }
            } else if (!pushing && !pengPending && !doorOpening && (phase == 2 || phase == 5)) {
                moveDir = 2;
                pressUp = true;
                synchronized (this) {
                    notify();
                }
            }
        } else if (gameAction == DOWN || keyCode == KEY_NUM8) {
            if (menuOpen) {
                if (menuIndex < menuLabels.length - 1) {
                    menuIndex++;
                    applyMenuSelection();
                    refresh();
                }
            } else if (!pushing && !pengPending && !doorOpening && (phase == 2 || phase == 5)) {
                moveDir = 0;
                pressDown = true;
                synchronized (this) {
                    notify();
                }
            }
        } else if ((gameAction == FIRE || keyCode == KEY_NUM5) && super.leftCommand != this.menuCommand) {
            // FIRE or keypad 5 runs the left command only when it is a menu entry, so with the
            // menu open it selects the highlighted entry; with the menu closed the left key holds
            // menuCommand and FIRE does nothing.
            runCommand(super.leftCommand);
        }
    }

    /**
     * Any key release clears all four direction flags, which stops walking, stops chained pushes
     * and switches paint to the standing sprite.
     */
    @Override
    protected void keyReleased(int keyCode) {
        pressLeft = false;
        pressRight = false;
        pressUp = false;
        pressDown = false;
    }

    public void idle() {
    }

    /**
     * Draws in layers: a full background and board redraw when active is set, then the current
     * phase's animation on top, the final image, the menu list, and super.paint last. Frames
     * without active redraw only the cells that changed. An exception ends the frame without the
     * later layers.
     */
    @Override // javax.microedition.lcdui.Canvas
    public void paint(Graphics g) {
        // While midlet.keyPresses is below 2, every paint is a full redraw.
        if (!active && midlet.keyPresses < 2) {
            active = true;
        }

        try {
            // 长时间未整屏重绘时强制重绘
            if (active) {
                lastPaintTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                if (now > lastPaintTime + 7000) {
                    active = true;
                    lastPaintTime = now;
                }
            }

            if (active) {
                active = false;
                drawBackground(g);      // 背景
            }
            if (phase == 0) {
                if (phaseFrame % 4 < 2) {
                    // The digit image is loaded on first use and kept; if loading fails, it is
                    // tried again on each paint and the text fallback is drawn instead.
                    if (numsImage == null) {
                        try {
                            numsImage = Image.createImage("/nums.png");
                        } catch (Exception e2) {
                        }
                    }
                    if (numsImage == null) {
                        g.setColor(255, 0, 0);
                        String str = "第" + (levelNumber + 1) + "关";
                        g.drawString(str, (screenWidth - super.font.stringWidth(str)) / 2, (menuHeight - this.lineHeight) / 2, 20);
                    } else {
                        // 图片中每个字宽 27 像素：先画“第”，再画数字，最后画“关”
                        int num = levelNumber + 1;
                        // Each glyph is a 27-pixel cell of nums.png, picked by clipping a 27 by 27
                        // square and shifting the image left by that cell's x. The width 81 covers
                        // the two characters and one digit, and a second digit adds 27. For level
                        // index 11, num is 12 and totalWidth is 108; the tens digit comes from x
                        // 54 and the units digit from x 81.
                        int totalWidth = 81;
                        if (num > 9) {
                            totalWidth += 27;
                        }
                        int nx = (screenWidth - totalWidth) / 2;
                        int ty = (menuHeight - 27) / 2;
                        int glyphX = 0;
                        g.setClip(nx, ty, 27, 27);
                        g.drawImage(numsImage, nx - glyphX, ty, 20);
                        nx += 27;
                        int tens = num / 10;
                        int units = num % 10;
                        if (tens > 0) {
                            int tensX = 54 + (27 * (tens - 1));
                            g.setClip(nx, ty, 27, 27);
                            g.drawImage(numsImage, nx - tensX, ty, 20);
                            nx += 27;
                        }
                        int unitsX;
                        // Digits 1 to 9 start at x 54 and digit 0 comes after 9, at 54 plus 9
                        // times 27, which is 297.
                        if (units == 0) {
                            unitsX = 297;
                        } else {
                            unitsX = 54 + (27 * (units - 1));
                        }
                        g.setClip(nx, ty, 27, 27);
                        g.drawImage(numsImage, nx - unitsX, ty, 20);
                        nx += 27;
                        int lastGlyphX = 27;
                        g.setClip(nx, ty, 27, 27);
                        g.drawImage(numsImage, nx - lastGlyphX, ty, 20);
                    }
                }
            } else if (phase == 1) {
                // The entrance sprite is centred on the player's column and lowered over frames 0
                // to 3, from offsetY to ey2; ey2 is ty2 minus SpriteSheet.houJianLHalfHeight, but
                // never above offsetY plus 10. With offsetY 0 and ey2 60, frame 1 draws at 20 and
                // frame 3 at 60.
                int cx = offsetX + ((playerX - scrollCol) * TT.rowLength);
                int ty2 = offsetY + (((playerY + 1) - scrollRow) * (TT.rowLength - this.tileInset)) - 2;
                int ey = ty2 - SpriteSheet.houJianLHalfHeight;
                int ey2 = ey < offsetY + 10 ? offsetY + 10 : ey;
                renderer.drawHouJianL(g, cx - ((SpriteSheet.houJianLWidth - TT.rowLength) / 2), offsetY + (((ey2 - offsetY) * phaseFrame) / 3), phaseFrame);
            } else if (phase == 2) {
                // animFrame alternates between 0 and 1 on every phase 2 paint and selects the push
                // sprite frame.
                animFrame = (animFrame + 1) % 2;
                if (pushing) {
                    // While pushing, paint first restores the source cell, the target cell and the
                    // cell the block slides into, then draws the player and block shifted by ofs,
                    // then redraws the non-floor cells of the row below that the moving sprites
                    // overlap.
                    drawColumn(g, fromX, fromY);
                    drawColumn(g, animX, animY);        // 重绘源列和目标列
                    int fx = offsetX + ((fromX - scrollCol) * TT.rowLength);
                    int fy = offsetY + ((fromY - scrollRow) * (TT.rowLength - this.tileInset));
                    int dx = offsetX + ((animX - scrollCol) * TT.rowLength);
                    int dy = offsetY + ((animY - scrollRow) * (TT.rowLength - this.tileInset));
                    if (animX > fromX) {                // 向右
                        drawColumn(g, animX + 1, animY);
                        // ofs grows by a quarter tile per frame, for example 12 pixels at
                        // phaseFrame 2 with rowLength 24, and is a full tile at frame 4.
                        int ofs = (phaseFrame * TT.rowLength) / 4;   // 推动位移
                        if (phaseFrame >= 4) {
                            ofs = TT.rowLength;
                        } else if (ofs > TT.rowLength) {
                            ofs = TT.rowLength;
                        }
                        renderer.drawHouTui(g, moveDir, animFrame, fx + ofs, fy);
                        renderer.drawTile(g, pushedTile, fx + TT.rowLength + ofs, fy, TT.rowLength);
                        int belowY = dy + (TT.rowLength - this.tileInset);       // 重绘下一行的方块
                        // The row below is redrawn only while row fromY plus 1 is within the
                        // visible rows; the loop covers columns animX minus 1 to animX plus 1 and
                        // skips floor cells and values of 90 or more.
                        if (fromY < scrollRow + visibleRows) {
                            for (int xi = -1; xi < 2; xi++) {
                                if (board[animX + xi][fromY + 1] != 1 && board[animX + xi][fromY + 1] < 90) {
                                    renderer.drawTile(g, 1, dx + (xi * TT.rowLength), belowY, TT.rowLength - this.tileInset);
                                    renderer.drawTile(g, board[animX + xi][fromY + 1], dx + (xi * TT.rowLength), belowY, TT.rowLength - this.tileInset);
                                }
                            }
                        }
                    } else if (animX < fromX) {     // 向左
                        drawColumn(g, animX - 1, animY);
                        int ofs = (phaseFrame * TT.rowLength) / 4;
                        if (phaseFrame >= 4) {
                            ofs = TT.rowLength;
                        } else if (ofs > TT.rowLength) {
                            ofs = TT.rowLength;
                        }
                        renderer.drawHouTui(g, moveDir, animFrame, fx - ofs, fy);
                        renderer.drawTile(g, pushedTile, (fx - TT.rowLength) - ofs, fy, TT.rowLength);
                        int belowY = dy + (TT.rowLength - this.tileInset);
                        if (fromY < scrollRow + visibleRows) {
                            for (int xi = -1; xi < 2; xi++) {
                                if (board[animX + xi][fromY + 1] != 1 && board[animX + xi][fromY + 1] < 90) {
                                    renderer.drawTile(g, 1, dx + (xi * TT.rowLength), belowY, TT.rowLength - this.tileInset);
                                    renderer.drawTile(g, board[animX + xi][fromY + 1], dx + (xi * TT.rowLength), belowY, TT.rowLength - this.tileInset);
                                }
                            }
                        }
                    } else if (animY > fromY) {    // 向下
                        drawColumn(g, animX, animY + 1);
                        // Vertical slides move by the row pitch rather than the tile width, so
                        // with rowLength 24 the block moves 5 pixels at frame 1 and 21 at frame 4.
                        int ofs = (phaseFrame * (TT.rowLength - this.tileInset)) / 4;
                        if (phaseFrame >= 4) {
                            ofs = TT.rowLength - this.tileInset;
                        } else if (ofs > TT.rowLength) {
                            ofs = TT.rowLength - this.tileInset;
                        }
                        renderer.drawHouTui(g, moveDir, animFrame, fx, fy + ofs);
                        renderer.drawTile(g, pushedTile, fx, ofs + (fy + (TT.rowLength - this.tileInset)), TT.rowLength);
                        int belowY = dy + (TT.rowLength - this.tileInset);
                        int farY = belowY + (TT.rowLength - this.tileInset);
                        if (animY + 1 < scrollRow + visibleRows && board[animX][animY + 2] != 1) {
                            if (board[animX][animY + 2] < 90) {
                                renderer.drawTile(g, 1, dx, farY, TT.rowLength - this.tileInset);
                                renderer.drawTile(g, board[animX][animY + 2], dx, farY, TT.rowLength - this.tileInset);
                            }
                        }
                    } else if (animY < fromY) {    // 向上
                        drawColumn(g, animX, animY - 1);
                        int ofs = (phaseFrame * (TT.rowLength - this.tileInset)) / 4;
                        if (phaseFrame >= 4) {
                            ofs = TT.rowLength - this.tileInset;
                        } else if (ofs > TT.rowLength) {
                            ofs = TT.rowLength - this.tileInset;
                        }
                        // Moving up, the block is drawn before the player; moving down, the player
                        // is drawn first. In both cases the lower of the two is drawn last, so it
                        // overlaps the one above.
                        renderer.drawTile(g, pushedTile, fx, (fy - (TT.rowLength - this.tileInset)) - ofs, TT.rowLength);
                        renderer.drawHouTui(g, moveDir, animFrame, fx, fy - ofs);
                        int belowY = dy + (TT.rowLength - this.tileInset);
                        if (animY < scrollRow + visibleRows && board[animX][animY + 1] != 1) {
                            if (board[animX][animY + 1] < 90) {
                                renderer.drawTile(g, 1, dx, belowY, TT.rowLength - this.tileInset);
                                renderer.drawTile(g, board[animX][animY + 1], dx, belowY, TT.rowLength - this.tileInset);
                            }
                        }
                    }
                } else if (doorOpening) {
                    // Each matched cell gets a floor tile and then the drawXiaoS frame; the height
                    // is a full tile when the cell below is floor or 90 and above, and one pitch
                    // otherwise.
                    for (int i = 0; i < linkX.length; i++) {
                        int cx = offsetX + ((linkX[i] - scrollCol) * TT.rowLength);
                        int ty = offsetY + ((linkY[i] - scrollRow) * (TT.rowLength - this.tileInset));
                        int th = TT.rowLength - this.tileInset;
                        byte below = board[linkX[i]][linkY[i] + 1];
                        if (below == 1 || below >= 90) {
                            th = TT.rowLength;
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                        renderer.drawTile(g, 1, cx, ty, th);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        renderer.drawXiaoS(g, cx, ty, linkTile, phaseFrame, th);
                    }
                } else if (pengPending) {
                    // The vanishing cell is drawn as floor, then as value 0, both cut to the
                    // growing height eh.
                    int th = TT.rowLength - this.tileInset;
                    if (board[pengX][pengY] == 1 || board[pengX][pengY] >= 90) {
                        th = TT.rowLength;
                    }
                    int cx = offsetX + ((pengX - scrollCol) * TT.rowLength);
                    int ty = offsetY + ((pengY - scrollRow) * (TT.rowLength - this.tileInset));
                    // The height grows from 0 to full over 5 frames; for example, th 21 gives 4,
                    // 8, 12, 16, 21.
                    int eh = (th * phaseFrame) / 5;
                    if (eh > th) {
                        eh = th;
                    }
                    renderer.drawTile(g, 1, cx, ty, eh);      // 方块消失动画
                    renderer.drawTile(g, 0, cx, ty, eh);
                }
                // The exit is redrawn on every phase 2 frame, after the cells repainted above, so
                // those repaints leave it on top.
                drawExit(g, exitX, exitY);
                if (!pushing) {
                    // When the player has moved since the last paint, rows lastY minus 2 to lastY
                    // plus 1 of the old column are repainted, since drawColumn covers a cell
                    // together with its neighbours above and below.
                    if (lastX != playerX || lastY != playerY) {
                        if (lastY > 0) {
                            drawColumn(g, lastX, lastY - 1);
                        }
                        drawColumn(g, lastX, lastY);
                    }
                    drawPlayerTile(g, playerX, playerY);
                    lastX = playerX;
                    lastY = playerY;
                }
            } else if (phase == 3) {
                drawExitOpen(g, exitX, exitY, phaseFrame);
                drawPlayerPiece(g, playerX, playerY, phaseFrame);
                if (phaseFrame > 0 && phaseFrame < 10) {
                    drawPengEffect(g, playerX, playerY, exitX, exitY, phaseFrame);
                }
                if (phaseFrame > 9 && phaseFrame < 12) {
                    drawFlyingGift(g, exitX, exitY, phaseFrame);
                }
            } else if (phase == 4) {
                drawExitOpen(g, exitX, exitY, 12);
                drawTileWithStack(g, playerX, playerY, phaseFrame);
            } else if (phase == 5) {
                drawPlayer(g, playerX, playerY, phaseFrame);
                drawDust(g, playerX, playerY, phaseFrame);
            }
            // The final image needs levelNumber 98, phase 4 and finalWin, and is drawn on even
            // frames only; it is loaded once and skipped if loading fails.
            if (levelNumber == 98 && phase == 4 && finalWin && phaseFrame % 2 == 0) {
                if (gameOverImage == null) {
                    try {
                        gameOverImage = Image.createImage("/gameOver.png");
                    } catch (Exception e3) {
                    }
                }
                if (gameOverImage != null) {
                    int gx = (screenWidth - gameOverImage.getWidth()) / 2;
                    int gy = (menuHeight - gameOverImage.getHeight()) / 2;
                    g.drawImage(gameOverImage, gx, gy, 20);
                }
            }
            if (menuOpen) {
                // The menu list is drawn after the board and the animations, so it sits on top of
                // them.
                drawMenuList(g, this.menuLabels, 0, 10, menuIndex, new boolean[0]);
            }
            super.paint(g);
        } catch (Exception exc) {
        }
        // The first paint starts the animation thread, and the first paint after stopThread starts
        // a new one.
        if (thread == null) {
            startThread();
        }
    }

    /* 绘制失败时的主角 */
    public void drawPlayer(Graphics g, int playerX, int playerY, int frame) {
        // Cell x, y maps to the pixel offsetX plus (x minus scrollCol) times rowLength and offsetY
        // plus (y minus scrollRow) times the row pitch, the same mapping the cell helpers below
        // use; with offsetX 0, scrollCol 2 and rowLength 24, column 5 starts at x 72.
        renderer.drawXianJin(g, offsetX + ((playerX - scrollCol) * TT.rowLength), offsetY + ((playerY - scrollRow) * (TT.rowLength - this.tileInset)), frame);
    }

    /* 失败动画的附加效果（前 6 帧） */
    public void drawDust(Graphics g, int playerX, int playerY, int frame) {
        // The extra layer stops after frame 5, while drawPlayer still draws frame 6.
        if (frame < 6) {
            renderer.drawXianJinH(g, offsetX + ((playerX - scrollCol) * TT.rowLength), offsetY + ((playerY - scrollRow) * (TT.rowLength - this.tileInset)), frame);
        }
    }

    /* 绘制移动的主角和底部方块 */
    public void drawPlayerTile(Graphics g, int playerX, int playerY) {
        // Draws the walking sprite while any direction flag is set and the standing sprite
        // otherwise. It then redraws the cell below the player when that cell is not floor and is
        // below 90, because its top overlaps the player's row by tileInset.
        int cx = offsetX + ((playerX - scrollCol) * TT.rowLength);
        int ty = offsetY + ((playerY - scrollRow) * (TT.rowLength - this.tileInset));
        if (pressLeft || pressRight || pressUp || pressDown) {
            renderer.drawMs(g, moveDir, stepCount, cx, ty);
        } else {
            renderer.drawHouZhan(g, moveDir, stepCount, cx, ty);
        }
        if (playerY < scrollRow + visibleRows && board[playerX][playerY + 1] != 1 && board[playerX][playerY + 1] < 90) {
            renderer.drawTile(g, board[playerX][playerY + 1], cx, ty + (TT.rowLength - this.tileInset), TT.rowLength - this.tileInset);
        }
    }

    /* 绘制主角和底部方块 */
    public void drawPlayerPiece(Graphics g, int playerX, int playerY, int frame) {
        // Used by phase 3 for the player on every clear frame, with the same redraw of the cell
        // below as drawPlayerTile.
        int cx = offsetX + ((playerX - scrollCol) * TT.rowLength);
        int ty = offsetY + ((playerY - scrollRow) * (TT.rowLength - this.tileInset));
        renderer.drawHappyRow(g, cx, ty, frame);
        if (playerY < scrollRow + visibleRows && board[playerX][playerY + 1] != 1 && board[playerX][playerY + 1] < 90) {
            renderer.drawTile(g, board[playerX][playerY + 1], cx, ty + (TT.rowLength - this.tileInset), TT.rowLength - this.tileInset);
        }
    }

    /* 绘制出口 */
    public void drawExit(Graphics g, int exitX, int exitY) {
        // The exit is drawn a full tile tall unless the cell below is visible, not floor and below
        // 90; then it is shortened by tileInset, so it does not cover that cell's top.
        int cx = offsetX + ((exitX - scrollCol) * TT.rowLength);
        int ty = offsetY + ((exitY - scrollRow) * (TT.rowLength - this.tileInset));
        int th = TT.rowLength;
        if (exitY < (scrollRow + visibleRows) - 1 && board[exitX][exitY + 1] != 1 && board[exitX][exitY + 1] < 90) {
            th = TT.rowLength - this.tileInset;
        }
        renderer.drawTile(g, 4, cx, ty, th);
    }

    /* 过关动画中木块的运动轨迹：先从主角处抛起，再落向出口 */
    public void drawPengEffect(Graphics g, int playerX, int playerY, int exitX, int exitY, int frame) {
        // Frames 1 to 5 lift muTouImage from above the player: 15 and 20 pixels up on frames 1 and
        // 2, then vy more per frame, with vy at least 25. With pcy 60 and tileInset 3, vy is 27,
        // so frame 3 is at y 16 and frame 4 at y -11. Frames 6 to 9 drop it above the exit column:
        // y -25 on frame 6, then ey times 2, 3 and 4; with ecy 96, ey is 20, giving 40, 60 and 80.
        int pcx = offsetX + ((playerX - scrollCol) * TT.rowLength);
        int pcy = offsetY + ((playerY - scrollRow) * (TT.rowLength - this.tileInset));
        int ecx = offsetX + ((exitX - scrollCol) * TT.rowLength);
        int ecy = offsetY + ((exitY - scrollRow) * (TT.rowLength - this.tileInset));
        int mx;
        int my;
        if (frame >= 1 && frame < 6) {
            mx = pcx + 16 - 3;
            if (frame == 1) {
                my = pcy + this.tileInset - 15;
            } else if (frame == 2) {
                my = pcy + this.tileInset - 20;
            } else {
                int vy = (pcy + this.tileInset + 20) / 3;
                if (vy < 25) {
                    vy = 25;
                }
                my = pcy + this.tileInset - 20 - vy * (frame - 2);
            }
        } else {
            if (frame > 9) {
                frame = 9;
            }
            int ey = (ecy - 16) / 4;
            mx = ecx + ((TT.rowLength - 16) / 2);
            my = ey * (frame - 5);
            if (frame == 6) {
                my = -25;
            }
        }
        if (frame > 0) {
            g.drawImage(renderer.muTouImage, mx, my, 20);
        }
    }

    /* 绘制打开的出口 */
    public void drawExitOpen(Graphics g, int exitX, int exitY, int frame) {
        // Phase 3 passes its own frame, and phase 4 passes 12, the last frame of phase 3, so the
        // exit stays as it looked when that animation ended.
        int cx = offsetX + ((exitX - scrollCol) * TT.rowLength);
        int ty = offsetY + ((exitY - scrollRow) * (TT.rowLength - this.tileInset));
        int th = TT.rowLength;
        if (exitY < scrollRow + visibleRows && board[exitX][exitY + 1] != 1 && board[exitX][exitY + 1] < 90) {
            th = TT.rowLength - this.tileInset;
        }
        renderer.drawTts(g, cx, ty, th, frame);
    }

    /* 过关动画中从出口飞向屏幕边缘的部分 */
    public void drawFlyingGift(Graphics g, int exitX, int exitY, int frame) {
        // Called for frames 10 and 11. The sprite moves a third of the way to the right edge per
        // frame when the exit is within 20 pixels of it, otherwise a third of the way to the left
        // edge, and a third of the way to the top. With cx 60 and ty 90, frame 10 draws at (60,
        // 90) and frame 11 at (40, 60).
        int cx = offsetX + ((exitX - scrollCol) * TT.rowLength);
        int ty = offsetY + ((exitY - scrollRow) * (TT.rowLength - this.tileInset));
        int xv = (screenWidth - cx) / 3;
        if (cx < screenWidth - 20) {
            xv = (-cx) / 3;
        }
        int yv = ty / 3;
        renderer.drawHappyAtOrigin(g, cx + (xv * (frame - 10)), ty - (yv * (frame - 10)));
    }

    /* 绘制主角和底部方块 */
    public void drawTileWithStack(Graphics g, int tileX, int tileY, int frame) {
        // Draws the phase 4 resting player with frames 0 to 5 and redraws the cell below, here
        // only when that row is visible and is not the last visible row.
        int cx = offsetX + ((tileX - scrollCol) * TT.rowLength);
        int ty = offsetY + ((tileY - scrollRow) * (TT.rowLength - this.tileInset));
        renderer.drawHappyCentered(g, cx, ty, frame);
        if (tileY < (scrollRow + visibleRows) - 1 && board[tileX][tileY + 1] != 1 && board[tileX][tileY + 1] < 90) {
            renderer.drawTile(g, board[tileX][tileY + 1], cx, ty + (TT.rowLength - this.tileInset), TT.rowLength - this.tileInset);
        }
    }

    /* 重绘一格及其上下相邻的方块 */
    public void drawColumn(Graphics g, int col, int row) {
        // Repaints one column around a cell: the cell above when row is above 0, the cell itself,
        // and the cell below when row is below 14 and within the visible rows. A floor cell, value
        // 1 or 91, lying under a non-floor cell is drawn tileInset pixels lower and that much
        // shorter, so the block above keeps its bottom edge. The centre cell is drawn a full tile
        // tall when the cell under it is floor or 90 and above.
        int cx = offsetX + ((col - scrollCol) * TT.rowLength);
        int ty = offsetY + ((row - scrollRow) * (TT.rowLength - this.tileInset));
        if (row > 0) {
            int ty2 = ty - (TT.rowLength - this.tileInset);
            int aboveY = ty2;
            if ((board[col][row - 1] == 1 || board[col][row - 1] == 91) && row > 1 && board[col][row - 2] != 1 && board[col][row - 2] != 91) {
                aboveY += this.tileInset;
            }
            renderer.drawTile(g, board[col][row - 1], cx, aboveY, TT.rowLength - (aboveY - ty2));
            ty = ty2 + (TT.rowLength - this.tileInset);
        }
        int th = TT.rowLength - this.tileInset;
        if (board[col][row + 1] == 1 || board[col][row + 1] >= 90) {
            th = TT.rowLength;
        }
        int tileY = ty;
        if ((board[col][row] == 1 || board[col][row] == 91) && row > 0 && board[col][row - 1] != 1 && board[col][row - 1] != 91) {
            tileY += this.tileInset;
            th -= this.tileInset;
        }
        renderer.drawTile(g, board[col][row], cx, tileY, th);
        if (row < 14 && row < scrollRow + visibleRows) {
            int ey = ty + (TT.rowLength - this.tileInset);
            int th2 = TT.rowLength - this.tileInset;
            int belowY = ey;
            if ((board[col][row + 1] == 1 || board[col][row + 1] == 91) && board[col][row] != 1 && board[col][row] != 91) {
                belowY += this.tileInset;
                th2 -= this.tileInset;
            }
            renderer.drawTile(g, board[col][row + 1], cx, belowY, th2);
        }
    }

    /* 绘制背景 */
    public void drawBackground(Graphics g) {
        // Full redraw: fills the margins around the board with renderer.waterImage tiles, then
        // paints every visible cell. The top and bottom bands have topRows rows, offsetY rounded
        // up to whole tiles, and the side bands are offsetX rounded up; offsetY 10 with rowLength
        // 24 gives one row of tiles at the top and one below the board.
        int topRows;
        if (this.offsetY > 0) {
            topRows = this.offsetY / TT.rowLength;
            if (this.offsetY % TT.rowLength != 0) {
                topRows++;
            }
            int fillCols = screenWidth / TT.rowLength;
            if (screenWidth % TT.rowLength != 0) {
                fillCols++;
            }
            // 绘制顶部
            int y1 = 0;
            for (int r = 0; r < topRows; r++) {
                int x1 = 0;
                for (int c = 0; c < fillCols; c++) {
                    g.drawImage(renderer.waterImage, x1, y1, 20);
                    x1 += TT.rowLength;
                }
                y1 += TT.rowLength;
            }
            // 绘制底部
            int startY = this.offsetY + ((visibleRows - 1) * (TT.rowLength - this.tileInset)) + TT.rowLength;
            for (int r2 = 0; r2 < topRows; r2++) {
                int x2 = 0;
                for (int c2 = 0; c2 < fillCols; c2++) {
                    g.drawImage(renderer.waterImage, x2, startY, 20);
                    x2 += TT.rowLength;
                }
                startY += TT.rowLength;
            }
        }
        // 绘制左侧
        if (this.offsetX > 0) {
            int sideCols = this.offsetX / TT.rowLength;
            if (this.offsetX % TT.rowLength != 0) {
                sideCols++;
            }
            int sideRows = menuHeight / TT.rowLength;
            if (menuHeight % TT.rowLength != 0) {
                sideRows++;
            }
            int x = 0;
            for (int r3 = 0; r3 < sideCols; r3++) {
                int y = 0;
                for (int c3 = 0; c3 < sideRows; c3++) {
                    g.drawImage(renderer.waterImage, x, y, 20);
                    y += TT.rowLength;
                }
                x += TT.rowLength;
            }
            // 绘制右侧
            int rightX = this.offsetX + (visibleCols * TT.rowLength);
            for (int r4 = 0; r4 < sideCols; r4++) {
                int y3 = 0;
                for (int c4 = 0; c4 < sideRows; c4++) {
                    g.drawImage(renderer.waterImage, rightX, y3, 20);
                    y3 += TT.rowLength;
                }
                rightX += TT.rowLength;
            }
        }
        // 绘制可见区域的主块
        int blockX = this.offsetX;
        // Each visible column draws up to visibleRows plus 1 rows, stopping at row 15. Every cell
        // except 90 first gets a floor tile, the first row full height and the later rows starting
        // tileInset lower and that much shorter. Any cell that is not 1 or 91 is then drawn a full
        // tile tall at the row's position, with row 15 moved tileInset lower.
        for (int sc = 0; sc < visibleCols; sc++) {
            int blockY = this.offsetY;
            int ac = scrollCol + sc;
            if (ac < 10) {
                for (int sr = 0; sr < visibleRows + 1; sr++) {
                    int ar = scrollRow + sr;
                    int blockY2 = blockY;
                    if (sr != 0) {
                        blockY2 += this.tileInset;
                    }
                    if (ar < 16) {
                        if (board[ac][ar] != 90) {
                            renderer.drawTile(g, 1, blockX, blockY2, TT.rowLength - (blockY2 - blockY));
                        }
                        if (board[ac][ar] != 1 && board[ac][ar] != 91) {
                            if (ar == 15) {
                                blockY += this.tileInset;
                            }
                            renderer.drawTile(g, board[ac][ar], blockX, blockY, TT.rowLength);
                        }
                    }
                    // blockY advances by the row pitch whether or not the row was drawn, so with
                    // rowLength 24 the rows start at offsetY, offsetY plus 21, offsetY plus 42,
                    // and so on.
                    blockY += TT.rowLength - this.tileInset;
                }
            }
            blockX += TT.rowLength;
        }
    }
}
