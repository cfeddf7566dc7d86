/*
 * Base canvas for full-screen menus on a fixed 176x220 layout, with a 20 px soft-key bar starting
 * at menuHeight. Subclasses call initFont before measuring text and set their left and right
 * commands. They route keys through handleSoftKey, which calls their onCommand. paint draws only
 * the soft-key bar, so subclasses draw their own content and then call super.paint. The class also
 * provides drawing helpers for a pop-up list, a full-screen selectable list and scroll arrows, and
 * the list highlight style comes from the static TT.focusStyle.
 */
package RaltaZa;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends Canvas
{
	Font font;
	int lineHeight;
	boolean active = true;
	static int screenWidth, screenHeight, menuHeight;
	MenuCommand leftCommand;
	MenuCommand rightCommand;
	/**
	 * drawSelectableList compares the title against this default to decide whether to centre a
	 * short list.
	 */
	String title = "提示";

	/**
	 * These are fixed values, not read from the device. menuHeight is 200.
	 */
	static
	{
		screenWidth = 176;
		screenHeight = 220;
		menuHeight = screenHeight-20;
	}

	public void setLeftCommand(MenuCommand command)
	{
		leftCommand = command;
	}

	public void setRightCommand(MenuCommand command)
	{
		rightCommand = command;
	}

	public void clearLeftCommand()
	{
		leftCommand = null;
	}

	public void clearRightCommand()
	{
		rightCommand = null;
	}

	public void onCommand(MenuCommand command, Displayable displayable)
	{
	}

	/**
	 * Codes -6 and -7 count as the left and right soft keys. It returns true even when no command
	 * is set, so the caller drops the key.
	 */
	public boolean handleSoftKey(int keyCode)
	{
		if (keyCode == -6) //左软键
		{
			if (leftCommand != null)
				onCommand(leftCommand, null);
			return true;
		}
		else if (keyCode == -7) //右软键
		{
			if (rightCommand != null)
				onCommand(rightCommand, null);
			return true;
		}
		return false;
	}

	/**
	 * Switches to full-screen mode before reading the font. lineHeight drives all row spacing in
	 * these screens.
	 */
	public void initFont()
	{
		setFullScreenMode(true);

		font = Font.getDefaultFont();
		lineHeight = font.getHeight();
	}

	public void paint(Graphics g)
	{
		// update the soft key text
		if (leftCommand != null || rightCommand != null)
		{
			// Resets the clip so the bar is drawn even after content narrowed it.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(192, 192, 192);
			g.fillRect(0, menuHeight, screenWidth, 20);

			g.setColor(0);
			if (leftCommand != null)
				g.drawString(leftCommand.label, 4, menuHeight+(20-lineHeight)/2, Graphics.LEFT | Graphics.TOP);
			if (rightCommand != null)
			{
				g.drawString(rightCommand.label,
				             screenWidth-5-font.stringWidth(rightCommand.label),
				             menuHeight+(20-lineHeight)/2, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * serviceRepaints blocks until the repaint is done, so the screen is updated before the key
	 * handler returns.
	 */
	public void refresh()
	{
		repaint();
		serviceRepaints();
	}

	/**
	 * Pop-up list anchored bottom-left, just above the soft-key bar. selected counts from first,
	 * not from the start of menuItems. focusStyle picks the highlight: 0 is a blue fill with white
	 * text, 1 is a red frame, 2 is red text.
	 */
	public void drawMenuList(Graphics g, String menuItems[], int first, int visibleCount, int selected, boolean enabled[])
	{
		if (menuItems == null)
			return;
		try
		{
			int len = menuItems.length;
			// The box width depends only on lineHeight, not on the item text.
			int boxWidth = lineHeight*4+15;
			// The box grows by one line per item, capped at menuHeight, and its bottom sits on the
			// soft-key bar. For example, lineHeight 16 and 5 items give height 84 and boxY 116.
			int boxHeight = lineHeight*len+4;
			if (boxHeight > menuHeight)
				boxHeight = menuHeight;
			int boxX = 0;
			int boxY = menuHeight-boxHeight;
			int itemY = boxY+2;
			if (itemY < -1)
				itemY = -1;

			g.setColor(255, 255, 255);
			g.fillRect(boxX, boxY, boxWidth, boxHeight);

			for (int row = 0; row < visibleCount; row++)
			{
				// Indexes past the end of the array are skipped.
				if ((first+row) >= len)
					continue;
				if (row == selected)
				{
					if(TT.focusStyle==0)
					{
						g.setColor(0, 0, 255);
						g.fillRect(boxX+2, itemY, boxWidth-4, lineHeight);
					}
					if(TT.focusStyle==0)
						g.setColor(255, 255, 255);
					else if(TT.focusStyle==	2)
						g.setColor(255,0, 0);					
					else
						g.setColor(0, 0, 0);					

				}
				else
				{
					g.setColor(0, 0, 0);
				}
				// Disabled items are drawn dull red unless they are the selected row.
				if (enabled != null && row != selected)
				{
					if ((first+row) < enabled.length && !enabled[first+row])
					{
						g.setColor(128, 64, 64);
					}
				}
				g.drawString(menuItems[first+row], boxX+9, itemY, Graphics.LEFT | Graphics.TOP);
				if(TT.focusStyle==1)
				{
					if(row==selected)
					{
						g.setColor(255,   0,  0);
						g.drawRect(boxX+2, itemY, boxWidth-5, lineHeight);
					}
				}
				itemY = itemY+lineHeight;
			}
			g.setColor(255, 0, 0);
			boxX += 3;
			// An up arrow near the top-left shows that items lie above first, and a down arrow
			// near the bottom shows that items remain below.
			if (first > 0)
			{
				itemY = boxY+2;
				g.drawLine(boxX, itemY, boxX, itemY+lineHeight);
				g.drawLine(boxX, itemY, boxX-2, itemY+4);
				g.drawLine(boxX, itemY, boxX+2, itemY+4);
			}
			if ((first+visibleCount) < len)
			{
				itemY = boxY+boxHeight-2;
				g.drawLine(boxX, itemY, boxX, itemY-lineHeight);
				g.drawLine(boxX, itemY, boxX-2, itemY-4);
				g.drawLine(boxX, itemY, boxX+2, itemY-4);
			}
			g.setColor(0, 0, 0);
			if (boxY < 0)
			{
				boxY = 0;
				boxHeight = menuHeight;
			}
			// The frame is drawn last, over the rows and arrows.
			g.drawRect(boxX-3, boxY, boxWidth-1, boxHeight-1);
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Fills the whole screen with a title bar and one row per item. Items whose index appears in
	 * marked are drawn red unless they are selected.
	 */
	public void drawSelectableList(Graphics g, String items[], int first, int visibleCount, int selected, int marked[])
	{
		boolean centered = false;

		g.setColor(192, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 255, 0);
		g.fillRect(0, 0, screenWidth, lineHeight);
		g.setColor(0, 0, 0);
		g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);

		int itemY = lineHeight;
		// A short list under the default title is centred vertically and shows no highlight. For
		// example, with lineHeight 16 and 3 items, itemY = 16+(200-48-16)/2 = 84.
		if ((title.equals("提示")) && items.length < visibleCount)
		{
			centered = true;
			itemY = lineHeight+(menuHeight-lineHeight*items.length-lineHeight)/2;
		}

		for (int row = 0; row < visibleCount; row++)
		{
			int index = first+row;
            // A negative first is clamped, so rows above the start repeat item 0.
            if(index<0) index=0;
			if (index > items.length-1)
				break;
			boolean isMarked = false;
			if (row == selected && !centered)
			{
                if(TT.focusStyle==0)
				{
					g.setColor(0, 0, 255); //选中项的背景为蓝色
					g.fillRect(0, itemY, screenWidth, lineHeight);
				}
			}
			else
			{
				for (int m = 0; m < marked.length; m++)//未选中项若在marked中则设为红色
				{
					if (index != marked[m])
						continue;
					isMarked = true;
					break;
				}

				if (isMarked)
				{
					g.setColor(255, 0, 0);
				}
			}
			if (row == selected&&!centered)
			{
                if(TT.focusStyle==0)
                	g.setColor(255, 255, 255);
                else if(TT.focusStyle==2)
					g.setColor(255, 0, 0);
                else
    			g.setColor(0, 0, 0);					

			}
			else if (!isMarked)
			{
				g.setColor(0, 0, 0);
			}
			g.drawString(items[index], 0, itemY, Graphics.TOP | Graphics.LEFT);
            if(TT.focusStyle==1&&row==selected&&!centered)
            {
                g.setColor(255,   0,  0);
                g.drawRect(0, itemY-1, screenWidth-1, lineHeight+1);
            }
			itemY += lineHeight;
		}

		drawScrollArrows(g, first, visibleCount, items.length);
	}

	/**
	 * Draws at the top-right corner an up arrow at x-15 when first > 0 and a down arrow at x-5
	 * when items remain past the window. Each arrow is lineHeight tall.
	 */
	public void drawScrollArrows(Graphics g, int first, int visibleCount, int total)
	{
		g.setColor(255, 0, 0);
		if (first > 0)
		{
			g.drawLine(screenWidth-15, 0, screenWidth-15, lineHeight-1);
			g.drawLine(screenWidth-15, 0, screenWidth-20, 5);
			g.drawLine(screenWidth-15, 0, screenWidth-10, 5);
		}
		if ((first+visibleCount) < total)
		{
			g.drawLine(screenWidth-5, 0, screenWidth-5, lineHeight-1);
			g.drawLine(screenWidth-5, lineHeight-1, screenWidth-10, lineHeight-6);
			g.drawLine(screenWidth-5, lineHeight-1, screenWidth, lineHeight-6);
		}
	}
}
