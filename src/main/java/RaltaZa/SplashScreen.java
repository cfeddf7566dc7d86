/*
 * Shows a two-stage splash, then hands control back to the game. The first paint starts a thread
 * whose run method waits 1.5 s, switches stage from 0 to 1 and repaints, then waits 1.5 s more and
 * sets finished. After that it calls game.resume(). drawSplash loads each stage's images on demand
 * and works out their centred positions. It only draws when active is set.
 */
package RaltaZa;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends MenuCanvas implements Runnable
{
  /**
   * Created on the first paint. It is set back to null when run ends, but finished is then true,
   * so paint never starts a second thread.
   */
  Thread thread = null;
  TT game;

  Image monternetImage;
  Image sloganImage;
  Image boxImage;
  Image bannerImage;

  /**
   * 0 shows the first pair of images, 1 shows the box and banner, and 2 is set only as the thread
   * finishes.
   */
  int stage = 0;
  boolean finished = false;

  int sloganWidth;
  int sloganHeight;
  int sloganX;
  int sloganY;
  
  int bannerWidth;
  int bannerHeight;
  int bannerX;
  int bannerY;

  public SplashScreen(TT game)
  {
    this.game = game;
    this.initFont();
  }

  private void drawSplash(Graphics g)
  {
    // active gates all drawing and is cleared at the end. A repaint draws again only if paint sets
    // it, which happens only while game.keyPresses < 2.
    if (this.active)
    {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }
    if (this.monternetImage == null)
    {
      try
      {
        this.monternetImage = Image.createImage("/monternet.png");
        this.sloganImage = Image.createImage("/slogan.png");
        this.sloganWidth = this.sloganImage.getWidth();
        this.sloganHeight = this.sloganImage.getHeight();
        this.sloganX = (screenWidth - this.sloganWidth) / 2;
        // Puts the slogan below the first image so the pair is centred in the menu area. With
        // menuHeight 200, a 60 px image and a 20 px slogan, the image is drawn at y 50 and the
        // slogan at y 125, leaving a 15 px gap.
        this.sloganY = (menuHeight + this.monternetImage.getHeight() + 10 - this.sloganHeight) / 2;
      }
      catch (Exception e) { }
    }
    // The second stage's images load only once stage reaches 1, which happens in run just before
    // the refresh.
    if (stage == 1 && this.boxImage == null)
    {
        try
        {
          this.boxImage = Image.createImage("/bbox50.png");
          this.bannerImage = Image.createImage("/zhangShen.png");
          this.bannerWidth = this.bannerImage.getWidth();
          this.bannerHeight = this.bannerImage.getHeight();
          this.bannerX = (screenWidth - this.bannerWidth) / 2;
          // Centres the banner 15 px below the menu area's centre and never lets it start above y
          // 57. With menuHeight 200 and a 120 px banner, (230 - 120)/2 = 55 is raised to 57.
          this.bannerY = (menuHeight + 30 - this.bannerHeight) / 2;
          if (bannerY < 57)
          {
            bannerY = 57;
          }
        }
        catch (Exception e) { }
    }
    if (stage == 0 && this.active)
    {
      g.drawImage(this.monternetImage, (screenWidth - this.monternetImage.getWidth()) / 2, (menuHeight - this.monternetImage.getHeight() - 10 - this.sloganImage.getHeight()) / 2 - 5, 20);
      g.drawImage(this.sloganImage, sloganX, sloganY, 20);
    }
    else if (this.active)
    {
      g.drawImage(this.boxImage, 2, 2, 20);
      g.drawImage(this.bannerImage, bannerX, bannerY, 20);
    }
    this.active = false;
  }

  public void paint(Graphics g)
  {
    g.setFont(this.font);
    try
    {
      // Re-arms drawing for this paint only while game.keyPresses is below 2.
      if (!this.active && this.game.keyPresses < 2)
      {
        this.active = true;
      }
      this.drawSplash(g);
      // Starts the timing thread once, on the first paint.
      if (this.thread == null && !this.finished)
      {
        this.thread = new Thread(this);
        this.thread.start();
      }
    }
    catch (Exception e) { }
  }

  public void run()
  {
    try
    {
      // The else branch only sleeps; stage 1 sets finished in the same pass that sets stage 2, so
      // the loop ends there.
      while (!this.finished)
      {
        if (this.stage == 0)
        {
          Thread.sleep(1500L);
          this.stage = 1;
          this.refresh();
        }
        else if (this.stage == 1)
        {
          Thread.sleep(1500L);
          this.stage = 2;
          this.finished = true;
        }
        else
        {
          Thread.sleep(1000L);
        }
      }
    }
    catch (Exception e) { }
    // Runs after a normal finish and also after an interrupted sleep, so the game resumes either
    // way. The references are then dropped.
    this.game.resume();
    this.game = null;
    this.thread = null;
    return;
  }
}
