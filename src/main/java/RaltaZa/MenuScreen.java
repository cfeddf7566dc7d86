/*
 * Draws a one-row, four-item main menu over a background image and dispatches the chosen item to
 * TT. Left and right (or keys 4 and 6) move selectedItem, and fire, key 5 or the select soft
 * command runs activateSelected. drawMenu loads both images lazily into fields on TT, so they stay
 * loaded between menu screens, and on that first load it recomputes item size and position from
 * the item strip. Item i is cut from column i of the strip, using row 1 when it is selected and
 * row 0 otherwise.
 */
package RaltaZa;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends MenuCanvas
{
  TT game;

  MenuCommand selectButton;
  MenuCommand exitButton;

  /**
   * Index into the strip columns, kept in 0..itemCount-1 by keyPressed.
   */
  int selectedItem = 0;
  int marginTop = 24;
  int marginLeft = 14;
  int itemCount = 4;
  int itemGap = 5;
  /**
   * firstItemX, firstItemY, itemWidth and itemHeight are replaced by values derived from the strip
   * image on the first drawMenu.
   */
  int firstItemX = 60;
  int firstItemY = 60;
  int itemHeight = 20;
  int itemWidth = 81;
  int marginBottom = 22;
  int marginRight = 14;

  public MenuScreen(TT game)
  {
    this.game = game;

    this.selectButton = new MenuCommand("选择", 4, 1);
    this.exitButton = new MenuCommand("退出", 4, 8);
    this.setLeftCommand(this.selectButton);
    this.setRightCommand(this.exitButton);
    this.initFont();
  }

  public void paint(Graphics g)
  {
    if (this.font != null)
    {
      g.setFont(this.font);
    }
    this.drawMenu(g);
    super.paint(g);
  }

  public void drawMenu(Graphics g)
  {
    // Runs only while the background is unloaded, so the item layout is worked out once.
    if (this.game.backgroundImage == null)
    {
      try
      {
        this.game.backgroundImage = Image.createImage("/01.png");
      this.game.logoImage = Image.createImage("/WZs.png");
      }
      catch (Exception e) { }
      // The strip holds 5 columns by 2 rows of cells. A 405 px wide strip gives 81 px items.
      this.itemWidth = this.game.logoImage.getWidth() / 5;
      this.itemHeight = this.game.logoImage.getHeight() / 2;
      // Centres the row (total width itemCount*(itemWidth+itemGap) - itemGap), then shifts it 15
      // px left. With screenWidth 176, itemWidth 30 and itemGap 5: (176 - 140 + 5)/2 - 15 = 5.
      this.firstItemX = (screenWidth - this.itemCount * (this.itemWidth + this.itemGap) + this.itemGap) / 2 - 15;
      if (this.firstItemX < 5)
      {
        this.firstItemX = 5;
      }
      // The row sits 7 px above the bottom of the menu area.
      this.firstItemY = menuHeight - this.itemHeight - 7;
    }
    if (this.game.backgroundImage == null)
    {
      g.setColor(0, 64, 0);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }
    else
    {
      int width = this.game.backgroundImage.getWidth();
      int height = this.game.backgroundImage.getHeight();
      // Centres the background. If it is smaller than the screen in either axis, a border colour
      // fills the screen first. Negative offsets are clamped to 0, so a larger image shows its
      // top-left part.
      int backgroundX = (screenWidth - width) / 2;
      int backgroundY = (menuHeight - height) / 2;
      if (backgroundX > 0 || backgroundY > 0)
      {
        g.setColor(66, 12, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
      }
      if (backgroundX < 0)
      {
        backgroundX = 0;
      }
      if (backgroundY < 0)
      {
        backgroundY = 0;
      }
      // Anchor 20 is Graphics.TOP | LEFT, so the position is the image's top-left corner.
      g.drawImage(this.game.backgroundImage, backgroundX, backgroundY, 20);
    }
    int itemX = this.firstItemX;
    int itemY = this.firstItemY;
    for (int item = 0; item < this.itemCount; ++item)
    {
      int row = 0;
      if (this.selectedItem == item)
      {
        row = 1;
      }
      if(this.game.logoImage!=null)
      {
        // The clip limits drawing to one cell. The strip is shifted so the cell at column item,
        // row row lands inside it. For selected item 2 the strip is drawn at (itemX - 2*itemWidth,
        // itemY - itemHeight).
        g.setClip(itemX, itemY, this.itemWidth, this.itemHeight);
        g.drawImage(this.game.logoImage, itemX - item * this.itemWidth, itemY - row * this.itemHeight, 20);
        // Restores the full-screen clip so later drawing is not cut to the last cell.
        g.setClip(0, 0, screenWidth, screenHeight);
      }
      itemX += this.itemWidth + this.itemGap;
    }
  }

  public void onCommand(MenuCommand command, Displayable displayable)
  {
    // Exceptions from the dispatched TT call are swallowed.
    try
    {
      if (command == this.selectButton)
      {
        this.activateSelected();
      }
      else if (command == this.exitButton)
      {
        this.game.exitGame();
      }
    }
    catch (Exception e) { }
    return;
  }

  /**
   * The four indexes map to TT actions in screen order; any other value does nothing.
   */
  public void activateSelected()
  {
    if (this.selectedItem == 0)
    {
      this.game.startGame();
    }
    else if (this.selectedItem == 1)
    {
      this.game.returnToGame();
    }
    else if (this.selectedItem == 2)
    {
      this.game.showOptions();
    }
    else if (this.selectedItem == 3)
    {
      this.game.showHint();
    }
  }

  protected void keyPressed(int keyCode)
  {
    // Soft keys are handled first and end the key handling here.
    if (this.handleSoftKey(keyCode))
    {
      return;
    }
    int gameAction = this.getGameAction(keyCode);
    // Left refreshes only when the selection moves; right refreshes even on the last item.
    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
    {
      if (this.selectedItem > 0)
      {
        --this.selectedItem;
        this.active = true;
        this.refresh();
      }
    }
    else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
    {
      if (this.selectedItem < this.itemCount - 1)
      {
        ++this.selectedItem;
      }
      this.active = true;
      this.refresh();
    }
    else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
    {
      this.activateSelected();
    }
  }
}
