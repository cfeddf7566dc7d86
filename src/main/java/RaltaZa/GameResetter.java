package RaltaZa;

public class GameResetter
{
  public GameScreen game;

  public GameResetter(GameScreen game)
  {
    this.game = game;
  }

  /**
   * Clears undo history, push and animation state, then reloads the board.
   */
  public void reset()
  {
    this.game.finalWin = false;
    this.game.pushing = false;
    this.game.pushedTile = 1;
    this.game.fromX = 0;
    this.game.fromY = 0;
    this.game.animX = 0;
    this.game.animY = 0;
    this.game.phase = 0;
    this.game.historyCount = 0;
    this.game.historyPos = 0;
    // The board loads before the start, scroll and goal fields are copied from TT. The
    // scroll adjustments run last, once those fields are set.
    this.game.board = this.game.midlet.loadLevel(this.game.levelNumber);
    this.game.playerX = this.game.lastX = TT.startX;
    this.game.playerY = this.game.lastY = TT.startY;
    this.game.scrollCol = TT.startCol;
    this.game.scrollRow = TT.startRow;
    this.game.exitX = TT.goalX;
    this.game.exitY = TT.goalY;
    this.game.scrollHorizontally();
    this.game.scrollVertically();
  }
}
