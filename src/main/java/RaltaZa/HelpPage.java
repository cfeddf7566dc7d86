/*
 * Shows a fixed help text through TextPage's wrapping and list drawing, and goes back to the main
 * menu on Back. The text is built and wrapped into TextPage.lines only on the first paint; every
 * later paint reuses those lines and the current scroll position.
 */
package RaltaZa;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class HelpPage extends TextPage
{
  /**
   * Set on the first paint so the text is wrapped once. A second wrapText call would reset
   * cursorRow and topLine and jump back to the top on every repaint.
   */
  boolean helpShown = false;

  public HelpPage(TT game)
  {
    super(game);
  }

  public void paint(Graphics g)
  {
    if (!this.helpShown)
    {
      this.helpShown = true;
      StringBuffer buffer = new StringBuffer();
      buffer.append("客服电话：\n");
      buffer.append("010-55550100\n");
      buffer.append("客服E-mail：\n");
      buffer.append("service@support.example\n\n");
      buffer.append("《捉龟记》是一款非常好的益智类游戏。\n");
      buffer.append("猴子用降落伞降落到一座小岛上，在小岛上有一只乌龟，");
      buffer.append("猴子想要抓到这只乌龟。但是，猴子与乌龟之间有很多障碍物，");
      buffer.append("例如，木桩、塑料箱、石头、岩石、淤泥。猴子要设法挪开这些障碍物，");
      buffer.append("同时还不能踏在淤泥上（否则就掉进淤泥坑里了！）。\n\n");
      buffer.append("本游戏共99关，很多关卡是极其精妙的，要动足脑筋才能过关！\n\n");
      buffer.append("上箭头键（操作杆上）：向上\n");
      buffer.append("左箭头键（操作杆左）：向左\n");
      buffer.append("右箭头键（操作杆右）：向右\n");
      buffer.append("下箭头键（操作杆下）：向下\n\n");
      buffer.append("2键：向上\n");
      buffer.append("4键：向左\n");
      buffer.append("6键：向右\n");
      buffer.append("8键：向下\n");
      // wrapText splits at each newline and wherever the next character would pass screenWidth,
      // then replaces lines and resets the cursor.
      this.wrapText(buffer.toString());
      buffer.setLength(0);
    }
    super.paint(g);
  }

  /**
   * The blank left command falls through and does nothing.
   */
  public void onCommand(MenuCommand command, Displayable displayable)
  {
    if (command == null)
    {
      return;
    }
    // Back leads to showMainMenu here, unlike TextPage. Other commands are ignored.
    if (command == super.backButton)
    {
      super.game.showMainMenu();
    }
    return;
  }
}
