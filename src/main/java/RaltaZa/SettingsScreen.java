/*
 * Shows a settings list with one row per option, each drawn with a round marker, and applies the
 * chosen row to the shared app object. Up and Down move the selected row, and each move sets the
 * left command to the blank one when the row is already the current focus style, or to the select
 * command otherwise. The select command or Fire runs activateItem. The back command leaves by
 * app.mode and then calls app.saveSettings().
 */
package RaltaZa;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * app.focusStyle holds the focus-row style as an index into options 0 to 2, and option 3 toggles
 * app.soundEnabled instead.
 */
public class SettingsScreen extends MenuCanvas{
	TT app;
	
	String options[] = new String[4];
	int selectedIndex = 0;
	int spare = 0;
	
	MenuCommand backCommand;
	MenuCommand selectCommand;
	MenuCommand blankCommand;

	public SettingsScreen(TT app){
		this.app = app;
		initFont();
		
		options[0] = "焦点行反白";
		options[1] = "焦点行边框";
		options[2] = "焦点行加亮";
		options[3] = "声音：开";
		
		backCommand = new MenuCommand("返回", 4, 2);
		selectCommand = new MenuCommand("选择", 4, 1);
		blankCommand = new MenuCommand("    ", 4, 1);
		
		setRightCommand(backCommand);
		updateCommands();
	}
	
	public void updateCommands(){
		// start on the first option that is not the current focus style
		for(int i = 0; i < options.length; i++){
			if(app.focusStyle != i){
				selectedIndex = i;
				break;
			}
		}
		
		if(app.focusStyle == selectedIndex)
			setLeftCommand(blankCommand);
		else
			setLeftCommand(selectCommand);
	}
	
	public void paint(Graphics g){
		if(font != null)
			g.setFont(font);
		try{
			// fill background
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// draw prompt
			g.setColor(0x008000);
			g.fillRect(0, 0, screenWidth, lineHeight);
			g.setColor(0x000000);
			g.drawString("请设置：", 0, 0, g.LEFT | g.TOP);
			int x = 4;
			// Five rows share menuHeight: the title and four options. For example, menuHeight 200
			// and lineHeight 20 give (200-100)/4 = 25, which is clamped to 10.
			int gap = (menuHeight - 5*lineHeight)/4;
			if(gap < 0) gap = 0;
			if(gap > 10) gap = 10;
			int y = lineHeight + gap;
			for(int i = 0; i < options.length; i++){
				if(selectedIndex == i){
					if(app.focusStyle == 0){
						g.setColor(0x0000ff);
						g.fillRect(0, y, screenWidth, lineHeight);
						g.setColor(0xffffff);
					}
					else if(app.focusStyle == 2){
						g.setColor(0xff0000);
					}
					else{
						g.setColor(0x000000);
					}
				}
				else{
					g.setColor(0x000000);
				}
				
				g.drawString(options[i], x+lineHeight+4, y, g.LEFT | g.TOP);
				
				// The marker is filled red for the active focus style and, on the sound row,
				// whenever sound is on.
				if(app.focusStyle == i || (i == 3 && app.soundEnabled == true)){
					g.setColor(0xff0000);
				} 
				else{
					g.setColor(0xffffff);
				}
				
				g.fillArc(x, y, lineHeight-1, lineHeight-1, 0, 360);
				g.setColor(0x000000);
				g.drawArc(x, y, lineHeight-1, lineHeight-1, 0, 360);
				
				if(app.focusStyle == 1 && selectedIndex == i)
				{
					g.setColor(0xff0000);
					// With x 4 on a 240-wide screen this spans pixels 2 to 237, which leaves an
					// equal 2-pixel margin on each side.
					g.drawRect(x-2, y-2, screenWidth-(x-2)*2-1, lineHeight+3);
				}

				y += lineHeight + gap;
			}
			
		} catch(Exception e){}
		// Runs after the list, so anything the base class draws lands on top of it.
		super.paint(g);
	}

	public void activateItem(){
		if(selectedIndex < 0 || selectedIndex >= options.length) return;
		if(selectedIndex < 3){
			if(app.focusStyle != selectedIndex){
				app.focusStyle = selectedIndex;
				// The selected row is now the current style, so selecting it again would do
				// nothing.
				setLeftCommand(blankCommand);
				refresh();
			}
		}
		else{
			// The sound row keeps the select command, so it can be toggled again and again.
			app.soundEnabled = !app.soundEnabled;
			refresh();
		}		
	}

	public void onCommand(MenuCommand c, Displayable s){
		if(c == null) return;
		if(c == selectCommand)
			activateItem();
		else if(c == backCommand){
			if(app.mode == 0)
				app.showMainMenu();
			else
				app.returnToGame();
			app.saveSettings();
		}
	}

	protected void keyPressed(int keyCode){
		// Soft keys are handled first so that they are not also read as game actions.
		if(handleSoftKey(keyCode)) return;
		int keyAction = this.getGameAction(keyCode);
		if(keyAction == Canvas.UP){
			if(selectedIndex > 0){
				selectedIndex--;
				
				if(app.focusStyle == selectedIndex)
					setLeftCommand(blankCommand);
				else
					setLeftCommand(selectCommand);
				
				refresh();
			}
		} 
		else if(keyAction == Canvas.DOWN){
			if(selectedIndex < options.length - 1){
				selectedIndex++;
				
				if(app.focusStyle == selectedIndex)
					setLeftCommand(blankCommand);
				else
					setLeftCommand(selectCommand);
				
				refresh();
			}
		}
		else if(keyAction == Canvas.FIRE){
			// Fire does nothing while the blank command shows, which matches the soft key.
			if(leftCommand == selectCommand)
				onCommand(leftCommand, null);
		}
	}
}
