/*
 * Loads the game's sprite images and draws single cells from them. Each draw clips to the
 * destination cell and offsets the whole image so the wanted cell falls under the clip. Cell sizes
 * come from TT.rowLength (the tile size) or from static row heights that loadImages derives from
 * image dimensions. loadImages must therefore run before the draw methods that use those sizes.
 * Character sprites taller than a tile are bottom-aligned: the clip top is y + rowLength -
 * rowHeight, so they stand on the tile's lower edge. Each draw resets the clip afterwards;
 * drawXianJin and drawXianJinH reset it to menuHeight rather than screenHeight.
 */
package RaltaZa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
  public TT game;
  public int tileSize;
    public Image ele0Image = null;
    public Image happyImage = null;
    public Image houJianLImage = null;
    public Image houTuiImage = null;
    public Image houZhanImage = null;
    public Image msImage = null;
    public Image muTouImage = null;
    public Image ttsImage = null;
    public Image waterImage = null;
    public Image winImage = null;
    public Image xianJinImage = null;
    public Image xianJinHImage = null;
    public Image xiaoSImage = null;
    /**
     * drawTile uses this row for tile 4. Nothing in this class changes it.
     */
    public static int spriteFrame = 0;
    /**
     * These static sizes stay 0 until loadImages sets them from the loaded images.
     */
    public static int houJianLWidth;
    public static int houJianLHalfHeight;
    public static int houZhanRowHeight;
    public static int happyWidth;
    public static int happyRowHeight;
    public static int xianJinHRowHeight;

  public SpriteSheet(TT game)
  {
    this.game = game;
    this.tileSize = TT.rowLength;
  }

  /**
   * Each image loads in its own try block. A missing file leaves only that field null and its
   * derived sizes 0, and the other images still load.
   */
  public void loadImages()
  {
    try
    {
      this.ele0Image = Image.createImage("/Ele0.png");
    }
    catch (Exception e) { }
    try
    {
      this.happyImage = Image.createImage("/Happy.png");
      SpriteSheet.happyWidth = this.happyImage.getWidth();
      // Happy.png is split into 16 equal rows spanning its full width.
      SpriteSheet.happyRowHeight = this.happyImage.getHeight() / 16;
    }
    catch (Exception e) { }
    try
    {
      this.houJianLImage = Image.createImage("/HouJianL.png");
      SpriteSheet.houJianLWidth = this.houJianLImage.getWidth();
      SpriteSheet.houJianLHalfHeight = this.houJianLImage.getHeight() / 2;
    }
    catch (Exception e) { }
    try
    {
      this.houTuiImage = Image.createImage("/HouTui.png");
    }
    catch (Exception e) { }
    try
    {
      this.houZhanImage = Image.createImage("/HouZhan.png");
      // HouZhan.png has 4 direction rows. drawMs and drawHouTui use the same row height, so their
      // images share this layout.
      SpriteSheet.houZhanRowHeight = this.houZhanImage.getHeight() / 4;
    }
    catch (Exception e) { }
    try
    {
      this.msImage = Image.createImage("/Ms.png");
    }
    catch (Exception e) { }
    try
    {
      this.muTouImage = Image.createImage("/MuTou.png");
    }
    catch (Exception e) { }
    try
    {
      this.ttsImage = Image.createImage("/TTs.png");
    }
    catch (Exception e) { }
    try
    {
      this.waterImage = Image.createImage("/Water.png");
    }
    catch (Exception e) { }
    try
    {
      this.winImage = Image.createImage("/winI.png");
    }
    catch (Exception e) { }
    try
    {
      this.xianJinImage = Image.createImage("/XianJin.png");
    }
    catch (Exception e) { }
    try
    {
      this.xianJinHImage = Image.createImage("/XianJinH.png");
      // XianJinH.png is split into 6 equal rows.
      SpriteSheet.xianJinHRowHeight = this.xianJinHImage.getHeight() / 6;
    }
    catch (Exception e) { }
    try
    {
      this.xiaoSImage = Image.createImage("/XiaoS.png");
    }
    catch (Exception e) { }
  }

  /**
   * Column is frame, with no clamp. Row is chosen by direction: 0 gives row 0, 2 gives row 1, 1
   * gives row 3, and any other value gives row 2. Direction 1 with frame 2 reads the cell at
   * (2*rowLength, 3*houZhanRowHeight).
   */
  public void drawMs(Graphics g, int direction, int frame, int x, int y)
  {
    int srcX = frame * TT.rowLength;
    int srcY = 0;
    if (direction == 0)
    {
      srcY = 0;
    }
    else if (direction == 2)
    {
      srcY = houZhanRowHeight;
    }
    else if (direction == 1)
    {
      srcY = 3 * houZhanRowHeight;
    }
    else
    {
      srcY = 2 * houZhanRowHeight;
    }
    // Bottom-aligns the sprite on the tile, as described above.
    g.setClip(x, y + TT.rowLength - houZhanRowHeight, TT.rowLength, houZhanRowHeight);
    g.drawImage(this.msImage, x - srcX, y + TT.rowLength - houZhanRowHeight - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  public void drawHappyCentered(Graphics g, int x, int y, int frame)
  {
    // Uses Happy row 10 + frame and centres the sprite across the tile. With rowLength 24 and
    // happyWidth 32, drawX = x - 4.
    int srcY = (10 + frame) * happyRowHeight;
    int drawX = x + (TT.rowLength - happyWidth) / 2;
    g.setClip(drawX, y + TT.rowLength - happyRowHeight, happyWidth, happyRowHeight);
    g.drawImage(this.happyImage, drawX, y + TT.rowLength - happyRowHeight - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  public void drawHappyRow(Graphics g, int x, int y, int frame)
  {
    int srcX = 0;
    int srcY = 0;
    // The frame is capped at 3, so only Happy rows 5 to 8 are used.
    if (frame > 3)
    {
      frame = 3;
    }
    srcY = (5 + frame) * happyRowHeight;
    g.setClip(x, y + TT.rowLength - happyRowHeight, TT.rowLength, happyRowHeight);
    g.drawImage(this.happyImage, x - srcX, y + TT.rowLength - happyRowHeight - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  /**
   * Frames 0 to 3 use the image's upper half and frames 4 and up use its lower half. The clip is
   * as wide as the whole image.
   */
  public void drawHouJianL(Graphics g, int x, int y, int frame)
  {
    int srcX = 0;
    int srcY = 0;
    if (frame >= 4)
    {
      srcY = houJianLHalfHeight;
    }
    g.setClip(x, y + TT.rowLength - houJianLHalfHeight, houJianLWidth, houJianLHalfHeight);
    g.drawImage(this.houJianLImage, x - srcX, y + TT.rowLength - houJianLHalfHeight - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  public void drawHouTui(Graphics g, int direction, int frame, int x, int y)
  {
    // The frame is capped at 1, so there are two columns. The direction-to-row mapping matches
    // drawMs.
    if (frame > 1)
    {
      frame = 1;
    }
    int srcX = frame * TT.rowLength;
    int srcY = 0;
    if (direction == 0)
    {
      srcY = 0;
    }
    else if (direction == 2)
    {
      srcY = houZhanRowHeight;
    }
    else if (direction == 1)
    {
      srcY = 3 * houZhanRowHeight;
    }
    else
    {
      srcY = 2 * houZhanRowHeight;
    }
    g.setClip(x, y + TT.rowLength - houZhanRowHeight, TT.rowLength, houZhanRowHeight);
    g.drawImage(this.houTuiImage, x - srcX, y + TT.rowLength - houZhanRowHeight - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  public void drawHouZhan(Graphics g, int direction, int frame, int x, int y)
  {
    // Same two-column cap and direction mapping as drawHouTui, applied to HouZhan.png.
    if (frame > 1)
    {
      frame = 1;
    }
    int srcX = frame * TT.rowLength;
    int srcY = 0;
    if (direction == 0)
    {
      srcY = 0;
    }
    else if (direction == 2)
    {
      srcY = houZhanRowHeight;
    }
    else if (direction == 1)
    {
      srcY = 3 * houZhanRowHeight;
    }
    else
    {
      srcY = 2 * houZhanRowHeight;
    }
    g.setClip(x, y + TT.rowLength - houZhanRowHeight, TT.rowLength, houZhanRowHeight);
    g.drawImage(this.houZhanImage, x - srcX, y + TT.rowLength - houZhanRowHeight - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  /**
   * The frame is capped at 12 with tile-high rows. The caller's height cuts the clip, so only the
   * top part of a cell may show.
   */
  public void drawTts(Graphics g, int x, int y, int height, int frame)
  {
    g.setClip(x, y, TT.rowLength, height);
    if (frame > 12)
    {
      frame = 12;
    }
    int srcY = TT.rowLength * frame;
    g.drawImage(this.ttsImage, x, y - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  /**
   * Draws Happy row 9 with its corner 4 px up and left of (x, y), with no bottom alignment.
   */
  public void drawHappyAtOrigin(Graphics g, int x, int y)
  {
    g.setClip(x - 4, y - 4, happyWidth, happyRowHeight);
    int srcY = happyRowHeight * 9;
    g.drawImage(this.happyImage, x - 4, y - 4 - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }

  public void drawXianJin(Graphics g, int x, int y, int frame)
  {
    // The frame is capped at 4, over tile-sized rows in one column.
    if (frame > 4)
    {
      frame = 4;
    }
    int srcY = frame * TT.rowLength;
    g.setClip(x, y, TT.rowLength, TT.rowLength);
    g.drawImage(this.xianJinImage, x, y - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.menuHeight);
  }

  public void drawXianJinH(Graphics g, int x, int y, int frame)
  {
    // The frame is not clamped here.
    int srcY = frame * xianJinHRowHeight;
    g.setClip(x, y + TT.rowLength - xianJinHRowHeight, TT.rowLength, xianJinHRowHeight);
    g.drawImage(this.xianJinHImage, x, y + TT.rowLength - xianJinHRowHeight - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.menuHeight);
  }

  /**
   * Tile 90 draws the water image. 91 is drawn as 1, and 3 draws nothing. 1, 0 and 4 use column 10
   * row 0, column 10 row 1 and column 9 row spriteFrame. 10–19, 30–39 and 50–59 map to rows 0, 2 and
   * 1.
   */
  public void drawTile(Graphics g, int tile, int x, int y, int height)
  {
    // Water is drawn at the image's top-left with no cell offset, clipped to the caller's height.
    if (tile == 90)
    {
      g.setClip(x, y, TT.rowLength, height);
      g.drawImage(this.waterImage, x, y, 20);
      g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
    }
    else
    {
      if (tile == 91)
      {
        tile = 1;
      }
      // Any tile of 60 or more other than 90 and 91 keeps column 0, row 0.
      int srcX = 0;
      int srcY = 0;
      if (tile == 3)
      {
        return;
      }
      if (tile == 1)
      {
        srcX = 10 * TT.rowLength;
        srcY = 0;
      }
      else if (tile == 0)
      {
        srcX = 10 * TT.rowLength;
        srcY = TT.rowLength;
      }
      else if (tile == 4)
      {
        srcX = 9 * TT.rowLength;
        srcY = TT.rowLength * spriteFrame;
      }
      else if (tile < 20)
      {
        // For example, tile 35 falls to the next branch and reads column 5, row 2.
        srcX = (tile - 10) * TT.rowLength;
        srcY = 0;
      }
      else if (tile < 40)
      {
        srcX = (tile - 30) * TT.rowLength;
        srcY = 2 * TT.rowLength;
      }
      else if (tile < 60)
      {
        srcX = (tile - 50) * TT.rowLength;
        srcY = TT.rowLength;
      }
      g.setClip(x, y, TT.rowLength, height);
      g.drawImage(this.ele0Image, x - srcX, y - srcY, 20);
      g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
    }
  }

  /**
   * Column is picked by tile: 50 and up gives column 1, 30 to 49 gives column 2, and below 30
   * gives column 0. Row is frame capped at 3, so tile 52 with frame 5 reads column 1, row 3.
   */
  public void drawXiaoS(Graphics g, int x, int y, int tile, int frame, int height)
  {
    int srcX = 0;
    if (frame > 3)
    {
      frame = 3;
    }
    int srcY = TT.rowLength * frame;
 
    if (tile >= 50)
    {
      srcX = TT.rowLength;
    }
    else if (tile >= 30)
    {
      srcX = 2 * TT.rowLength;
    }
    g.setClip(x, y, TT.rowLength, height);
    g.drawImage(this.xiaoSImage, x - srcX, y - srcY, 20);
    g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
  }
}
