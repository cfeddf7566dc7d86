/*
 * Shows a scrollable list of text lines through MenuCanvas.drawSelectableList. A window of
 * visibleLines rows starts at topLine, with cursorRow highlighted inside it. Lines come either
 * ready-split through setLines or from wrapText, which breaks text at newlines and at the screen
 * width. Up and Down move the cursor inside the window first and scroll the window only at its
 * edge. Back returns through game.resumeScreen.
 */
package RaltaZa;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class TextPage extends MenuCanvas
{
  TT game;

  MenuCommand blankButton;
  MenuCommand backButton;

  /**
   * The selected line's index is topLine + cursorRow. The array starts empty so paint always has
   * an array to draw.
   */
  String[] lines = new String[0];
  int topLine = 0;
  int visibleLines = 6;
  int cursorRow = 0;

  public TextPage(TT game)
  {
    this.game = game;
    this.blankButton = new MenuCommand("    ", 4, 1);
    this.backButton = new MenuCommand("返回", 4, 2);
    this.initFont();
    // One line height is held back from the menu area. With menuHeight 180 and lineHeight 20, (180
    // - 20)/20 = 8 rows show.
    this.visibleLines = (menuHeight - this.lineHeight) / this.lineHeight;
    this.setLeftCommand(this.blankButton);
    this.setRightCommand(this.backButton);
  }

  public void setLines(String[] lines)
  {
    this.lines = lines;
    this.cursorRow = 0;
    this.topLine = 0;
  }

  // 将一个较长的字符串拆分成多行，便于显示
  public void wrapText(String text)
  {
    if (text == null)
    {
      return;
    }
    try
    {
      // Collects the finished lines before they are copied into the lines array.
      Vector wrapped = new Vector();
      int lineWidth = 0;
      int length = text.length();
      if (length > 0)
      {
        int lineStart = 0;
        for (int pos = 0; pos < length; ++pos)
        {
          String ch;
          if (pos < length - 1)
          {
            ch = text.substring(pos, pos + 1);
          }
          else
          {
            ch = text.substring(pos);
          }
          if (ch.equals("\n"))
          {
            // A newline straight after the previous break adds an empty line, so "\n\n" keeps its
            // blank line.
            if (pos <= lineStart)
            {
              wrapped.addElement("");
            }
            else
            {
              String line = text.substring(lineStart, pos);
              if (line != null)
              {
                wrapped.addElement(line);
              }
            }
            lineWidth = 0;
            lineStart = pos + 1;
          }
          else
          {
            // A carriage return adds no width but stays inside the substring of its line.
            if (!ch.equals("\r"))
            {
              int charWidth = this.font.stringWidth(ch);
              if (lineWidth + charWidth <= screenWidth)
              {
                lineWidth += charWidth;
              }
              else
              {
                if (pos <= lineStart + 1)
                {
                  wrapped.addElement("");
                }
                else
                {
                  String line = text.substring(lineStart, pos);
                  if (line != null)
                  {
                    wrapped.addElement(line);
                  }
                }
                // The character that overflowed starts the next line and carries its own width.
                lineStart = pos;
                lineWidth = charWidth;
              }
            }
            // At the last character, any remaining text is emitted. A trailing newline was already
            // handled by the newline branch.
            if (pos == length - 1)
            {
              String line = text.substring(lineStart);
              if (line != null && !line.equals(""))
              {
                wrapped.addElement(line);
              }
              break;
            }
          }
        }
      }
      // Copies the result into lines and resets the cursor. An exception leaves the earlier lines
      // in place. Empty text gives an empty array.
      int count = wrapped.size();
      this.cursorRow = 0;
      this.topLine = 0;
      this.lines = new String[count];
      for (int index = 0; index < count; ++index)
      {
        this.lines[index] = (String)wrapped.elementAt(index);
      }
    }
    catch (Exception e) { }
    return;
  }

  public void paint(Graphics g)
  {
    if (this.font != null)
    {
      g.setFont(this.font);
    }
    this.drawSelectableList(g, this.lines, this.topLine, this.visibleLines, this.cursorRow, new int[0]);
    super.paint(g);
  }

  public void onCommand(MenuCommand command, Displayable displayable)
  {
    try
    {
      if (command == this.backButton)
      {
        // Only Back acts; the blank left command is ignored.
        this.game.resumeScreen();
      }
    }
    catch (Exception e) { }
    return;
  }

  protected void keyPressed(int keyCode)
  {
    if (this.handleSoftKey(keyCode))
    {
      return;
    }
    int gameAction = this.getGameAction(keyCode);
    // At cursor row 0 the window scrolls up instead, and at the very top nothing changes.
    if (gameAction == Canvas.UP)
    {
      if (this.lines != null)
      {
        if (this.cursorRow > 0)
        {
          --this.cursorRow;
          this.refresh();
        }
        else if (this.topLine > 0)
        {
          --this.topLine;
          this.refresh();
        }
      }
    }
    else if (gameAction == Canvas.DOWN && this.lines != null && this.topLine + this.cursorRow < this.lines.length - 1)
    {
      // The cursor moves down until the window's last row, after which the window scrolls instead.
      if (this.cursorRow < this.visibleLines - 1)
      {
        ++this.cursorRow;
      }
      else
      {
        ++this.topLine;
      }
      // Keeps topLine + cursorRow at or below the last index; Down on the last line does nothing.
      if (this.topLine + this.cursorRow > this.lines.length - 1)
      {
        this.cursorRow = this.lines.length - 1 - this.topLine;
      }
      this.refresh();
    }
  }
}
