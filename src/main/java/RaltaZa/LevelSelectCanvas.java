/*
 * Shows a scrollable three-column grid with one cell for each level from 0 to TT.maxLevel, and
 * starts the level the player picks. The constructor sizes the cells and the number of visible
 * rows once, from the font. paint recomputes rowCount from maxLevel on every call and draws
 * visibleRows rows starting at scrollRow. The move methods change cursorRow and cursorCol, which
 * are relative to the visible window, or change scrollRow, and then repaint. Fire and the left
 * soft key both pick level (scrollRow+cursorRow)*3+cursorCol. moveDown relies on the rowCount
 * stored by an earlier paint.
 */
package RaltaZa;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

//关卡选择画面
public class LevelSelectCanvas extends MenuCanvas
{
	public TT midlet = null;
	public GameScreen game = null;
	/**
	 * Both stay -1 in this class and are only compared in paint, so no cell matches them and every
	 * plain cell gets the white top-left, grey bottom-right bevel.
	 */
	public int selectedCol = -1;
	public int selectedRow = -1;
	public int columnCount = 3; //3列
	public int rowCount = 0; //行数
	public int cursorRow = 0; //光标的行
	public int cursorCol = 0; //光标的列
	public int scrollRow = 0; //第一行显示第几个关卡
	public int visibleRows = 0; //最多能显示几行
	
	  int listTop = 0;
	  int rowGap   = 2;
	  int firstColumnX = 0;
	  int cellWidth  = 0; //每个格子的宽度，用于描绘红色边框的矩形
	  
	MenuCommand selectButton, backButton;
	
	  //初始化画面数据，进入关卡选择画面后只初始化一次
	  public LevelSelectCanvas(TT midlet,GameScreen game) {
	    this.midlet = midlet;
	    this.game=game;
	    initFont();
	    // Every cell is as wide as the label for level 15 plus 2 px, so all labels fit and are
	    // centred in equal cells.
	    cellWidth=font.stringWidth("第15关")+2;
	    // Spreads the leftover width into four equal gaps: left edge, two between columns, right
	    // edge. For example, with a 40 px cell, (176-120)/4 = 14.
	    firstColumnX=(screenWidth-(3*cellWidth))/(3+1);
	    
	    //列表中一行数据需要的高度
	    int itemHeight = lineHeight+2+rowGap;
	    //最多可以显示的几行数据
	    visibleRows = (menuHeight-lineHeight-(2*3)+rowGap+2)/itemHeight;
	    selectButton = new MenuCommand("选择", 4, 1);
	    backButton = new MenuCommand("返回", 4, 2);
	    setLeftCommand(selectButton);
	    setRightCommand(backButton);
	  }
	  
	  //画面重绘
	  public void paint(Graphics g)
	  {
		  try
		  {
			  g.setFont(font);
			  g.setColor(0, 32, 0);
			  g.fillRect(0, 0, screenWidth, screenHeight);
			  
			  int y = 3;
			  int itemX;
			  g.setColor(255, 255, 255);
	      
	      String titleString="跳关";
	      int titleWidth=font.stringWidth(titleString);
	      g.drawString(titleString,  ((screenWidth-titleWidth)/2), 3, Graphics.LEFT | Graphics.TOP);
	      y+=(3+lineHeight);
	      listTop=y;
	      
	      // This is the number of rows rounded up. With maxLevel 7 there are 8 levels: 8/3 = 2
	      // remainder 2, so there are 3 rows.
	      int allRows=(TT.maxLevel+1)/3;
	      if(((TT.maxLevel+1)%3)!=0) allRows+=1;
	      rowCount = allRows;
	      //箭头，画面右
	      drawScrollArrows(g, scrollRow, visibleRows, rowCount);
	 		//显示格子和数字。
	      int row;
	      int col;
	      // levelIndex rises by one for each cell drawn, so it always equals
	      // (scrollRow+row)*3+col.
	      int levelIndex=scrollRow*columnCount; //从当前画面的第一格开始描绘
	      outerloop:
	      for (row = 0; row < visibleRows; row++)
	      {
	    	  if((scrollRow+row)>=allRows)  break; //格子值数字描绘完毕
	    	  for (col = 0, itemX = firstColumnX; col < 3; col++)
	    	  {
	    		  // The last row can be partial. Drawing stops as soon as the index passes
	    		  // maxLevel.
	    		  if(levelIndex>TT.maxLevel) break outerloop;
	    		  else {
                	g.setColor(255, 255, 0); //关卡数字显示为黄色
                	String levelString="第"+(levelIndex+1)+"关";
                	g.drawString(levelString, (itemX+1)+(cellWidth-font.stringWidth(levelString))/2, y+2, Graphics.LEFT | Graphics.TOP);
	    			//当前图标 红色框子
	    			if (row == cursorRow && col == cursorCol)
	    			{
	    				g.setColor(255, 0, 0);
	    				g.drawRect(itemX, y, cellWidth+1,
	    				           lineHeight+2);
	    			}	    			
	    			else
	    			{
	    				// The level the game currently holds gets a cyan frame, unless the cursor
	    				// is on it.
	    				if(levelIndex==game.levelNumber){
	    					g.setColor(0, 255, 255);
		    				g.drawRect(itemX, y, cellWidth,
		    				           lineHeight+2);
	    				}else{
	    					if (row == selectedRow && col == selectedCol)
	    						g.setColor(128, 128, 128);
	    					else
	    						g.setColor(255, 255, 255);
	    					g.drawLine(itemX, y, (itemX+cellWidth-1), y);
	    					g.drawLine(itemX, y, itemX, y+lineHeight+1);
	    					if (row == selectedRow && col == selectedCol)
	    						g.setColor(255, 255, 255);
	    					else
	    						g.setColor(128, 128, 128);
	    					g.drawLine((itemX+cellWidth-1), (y+lineHeight+1),(itemX+cellWidth-1), y);
	    					g.drawLine((itemX+cellWidth-1), (y+lineHeight+1),itemX, y+lineHeight+1);
	    				}
	    			}
	                levelIndex++;
	    		 }
	    		 itemX+=(cellWidth+firstColumnX);
	    	  }
	    	  y += (lineHeight+2) + rowGap;
	      }
	      // The base class draws the soft-key bar over the bottom of the grid.
	      super.paint(g);
		  }catch(Exception e){}
	  }
	  
	  public void onHide(){
	  }
	  
	  //向上选择
	  public void moveUp() {
	    // On the top visible row the window scrolls up instead. At scrollRow 0 nothing changes and
	    // nothing is repainted.
	    if(cursorRow<=0) {
	      if(scrollRow<=0) return;
	      scrollRow--;
	    }
	    else {
	      cursorRow--;
	    }
	    refresh();
	  }
	  
	  //向左选择
	  public void moveLeft() {
	    // There is no wrap to the previous row.
	    if(cursorCol<=0) {
	      return;
	    }
	    else {
	      cursorCol--;
	    }
	    refresh();
	  }
	  
	  //向下选择
	  public void moveDown() {
	    // Stops on the last row, as counted by the last paint.
	    if((cursorRow+scrollRow)>= rowCount-1) return;
	    if(cursorRow<(visibleRows-1)) {
	      cursorRow++;
	    }
	    else {
	      	scrollRow++;	
	    }
	    // Moving or scrolling into a shorter last row pulls the cursor left onto the last unlocked
	    // level: with maxLevel 7 the last row holds 6 and 7, so column 2 becomes column 1.
	    while(cursorCol>0&&((scrollRow+cursorRow)*columnCount)+cursorCol>TT.maxLevel){
	      cursorCol--;
	    }
	    // Keeps the cursor inside the rows that exist.
	    if((cursorRow+scrollRow)>(rowCount-1)) cursorRow=rowCount-1-scrollRow;
	    refresh();
	  }
	  
	  //向右选择
	  public void moveRight() {
	    if(cursorCol >= (columnCount-1)) return;
	    // Blocks a step past the last level. For example, with maxLevel 7 and the cursor on level
	    // 7 (row 2, column 1), 7>=7 returns.
	    if(((cursorRow+scrollRow)*columnCount)+cursorCol>=TT.maxLevel) return;
        cursorCol++;
	    refresh();
	  }
	  
	  //进入游戏
	  public void enterLevel(int levelNumber) {
		  // The level number is set and the loader reset before the game is shown, so the game
		  // comes back at the chosen level.
		  game.levelNumber = levelNumber;
		  game.levelLoader.reset();
		  game.setRightCommand(game.blankCommand);
		  midlet.returnToGame();
	  }
	  
	  protected void keyPressed(int keyCode) {
	    // Soft keys go through onCommand first, and their key codes are not also read as game
	    // actions.
	    if(handleSoftKey(keyCode)) return;
	    
	    int action = getGameAction(keyCode);
	    if(action==FIRE) {
	      enterLevel((scrollRow+cursorRow)*3+cursorCol);
	      return;
	    }
	    if(action==LEFT) {
	      moveLeft();
	      return;
	    }
	    if(action==RIGHT) {
	      moveRight();
	      return;
	    }
	    if(action==UP) {
	      moveUp();
	      return;
	    }
	    if(action==DOWN) {
	      moveDown();
	      return;
	    }
	  }
	  public void onCommand(MenuCommand cmd, Displayable next) {
	    if(cmd==selectButton) {
	      enterLevel((scrollRow+cursorRow)*3+cursorCol);
	    }
		  else if (cmd == backButton) {
			  // Back returns to the game without changing its level.
			  midlet.returnToGame();
		  }
	  }
}
