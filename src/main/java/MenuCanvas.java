/*
 * Runs the title menu and the map picker on one canvas. Flags decide what paint shows. Without
 * mapSelectMode it draws a six-entry main menu with optional About or Help overlays; with it, a
 * 2x2 map grid; while loading, a Please wait line. keyPressed and pointerPressed change
 * selectedIndex and the flags, then repaint. Choosing a map writes GameMIDlet.selectedMap and
 * calls midlet.next("start"); score and options also go through midlet.next. The shared
 * GameMIDlet.landscape flag replaces the whole view with a rotate prompt and mutes keys and taps,
 * and GameMIDlet.maxUnlocked decides which maps can be entered.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuCanvas extends Canvas
{

  //Images

  private boolean mapSelectMode;
  /**
   * Set just before handing off to the midlet. It shows Please wait and makes pointerPressed
   * ignore further taps, but keyPressed still handles keys.
   */
  private boolean loading;
  private boolean aboutVisible;
  /**
   * Shown for one paint only, because paint clears it after drawing the unlock text.
   */
  private boolean unlockMessageVisible;
  private boolean helpVisible;
  /**
   * On the main menu this runs 1 to 6: play, score, options, help, about, quit. In the map grid it
   * runs 1 to 4. Leaving the grid keeps the value, so the main menu selector lands on the entry
   * with that number.
   */
  private int selectedIndex;
  private GameMIDlet midlet;
  Image titleImage;
  Image aboutImage;
  Image backButtonImage;
  Image lockedImage;
  Image shieldImage;
  Image backgroundImage;
  Image helpImage;
  Image selectorImage;

  /**
   *Construct Menu Canvas
   */
  public MenuCanvas(GameMIDlet p_MIDlet)
  {
    loading = false;
    // Landscape means a width of exactly 320 pixels; sizeChanged keeps the flag current after
    // construction.
    if (this.getWidth() == 320)
    {
      GameMIDlet.landscape = true;
    }
    else
    {
      GameMIDlet.landscape = false;
    }

    selectedIndex = 1;
    mapSelectMode = false;
    midlet = p_MIDlet;

    // Any image that fails to load stops the application through ErrorQuit with code Error3903, so
    // all eight resources must be packaged.
    try
    {

      titleImage = Image.createImage(getClass().getResourceAsStream("/menu.png"));
      aboutImage = Image.createImage(getClass().getResourceAsStream("/aboutScreen.png"));
      helpImage = Image.createImage(getClass().getResourceAsStream("/helpScreen.png"));
      backButtonImage = Image.createImage(getClass().getResourceAsStream("/back_button.png"));
      lockedImage = Image.createImage(getClass().getResourceAsStream("/locked.png"));
      shieldImage = Image.createImage(getClass().getResourceAsStream("/shield.png"));
      backgroundImage = Image.createImage(getClass().getResourceAsStream("/aa.PNG"));
      selectorImage = Image.createImage(getClass().getResourceAsStream("/selector.png"));
    }
    catch (final Exception e)
    {
      e.printStackTrace();
      midlet.ErrorQuit("Error3903:" + e);
    }


    setFullScreenMode(true);
  }

  /**
   *Paint Menu
   *
   *Canvas Image size is 240x320
   */
  public final void paint(Graphics graphics)
  {


    // The same rotate prompt as the ad screen: three lines centred on a 10-pixels-per-character
    // estimate, with a 1-pixel gap between glyphs.
    if (GameMIDlet.landscape)
    {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      String string = "Please switch";
      int stringWidth = string.length() * 10;

      Image[] string_img = GlyphFont.renderText(string);
      int offset = 0;
      for (int i = 0; i < string_img.length; i++)
      {
        graphics.drawImage(string_img[i], getWidth() / 2 - stringWidth / 2 - 20 + offset, getHeight() / 2 - 30, Graphics.TOP | Graphics.LEFT);
        offset += string_img[i].getWidth();
        ++offset;
      }
      string = "to";
      stringWidth = string.length() * 10;
      string_img = GlyphFont.renderText(string);
      offset = 0;
      for (int i = 0; i < string_img.length; i++)
      {
        graphics.drawImage(string_img[i], getWidth() / 2 - stringWidth / 2 - 20 + offset, getHeight() / 2 - 5, Graphics.TOP | Graphics.LEFT);
        offset += string_img[i].getWidth();
        ++offset;
      }
      string = "portrait view.";
      stringWidth = string.length() * 10;
      string_img = GlyphFont.renderText("portrait view.");
      offset = 0;
      for (int i = 0; i < string_img.length; i++)
      {
        graphics.drawImage(string_img[i], getWidth() / 2 - stringWidth / 2 - 20 + offset, getHeight() / 2 + 20, Graphics.TOP | Graphics.LEFT);
        offset += string_img[i].getWidth();
        ++offset;
      }

    }
    else
    {


      // Main menu view. The title is drawn over the background, and About or Help, when set,
      // covers it with a back button at (5,140).
      if (!mapSelectMode)
      {
        //*****************//
        // TitleImage
        //*****************//
        graphics.drawImage(backgroundImage, 0, 0, 0);

        graphics.drawImage(titleImage, 0, 0, 0);


        //*****************//
        //About/Help Screen
        //*****************//

        if (aboutVisible)
        {
          graphics.drawImage(aboutImage, 0, 0, 0);
          graphics.drawImage(backButtonImage, 5, 140, 0);

        }
        else if (helpVisible)
        {
          graphics.drawImage(helpImage, 0, 0, 0);
          graphics.drawImage(backButtonImage, 5, 140, 0);
        }
        else
        {
          //*****************//
          //Normal Menu      //
          //*****************//
          graphics.drawImage(selectorImage, 25, 50 + (selectedIndex * 10), 0);

          // The selector above sits at y = 50 + 10 per index, e.g. y = 80 for index 3 (options).
          // The select label is laid out glyph by glyph with a 1-pixel gap.
          String string = "select";
          int offset = 0;

          Image[] string_img = GlyphFont.renderText(string);
          for (int i = 0; i < string_img.length; i++)
          {
            graphics.drawImage(string_img[i], offset + 2, 150, Graphics.TOP | Graphics.LEFT);
            offset += string_img[i].getWidth();
            ++offset;
          }
        }


      }
      else
      {

        //*********************//
        //Main Menu Layout     //
        //*********************//
        graphics.drawImage(backgroundImage, 0, 0, 0);
        // Map grid view: background, back button, heading, then the optional unlock hint, the four
        // tiles and the selector.
        graphics.drawImage(backButtonImage, 5, 140, 0);


        //*********************//
        //Map Selection Text   //
        //*********************//
        String string = "select Map";
        int offset = 0;

        Image[] string_img = GlyphFont.renderText(string);
        for (int i = 0; i < string_img.length; i++)
        {
          graphics.drawImage(string_img[i], offset + 30, 5, Graphics.TOP | Graphics.LEFT);
          offset += string_img[i].getWidth();
          ++offset;
        }
        //*********************//
        //Draw unlock maps + text //
        //*********************//
        if (unlockMessageVisible)
        {
          string = "to unlock score";
          offset = 0;
          string_img = GlyphFont.renderText(string);
          for (int i = 0; i < string_img.length; i++)
          {
            graphics.drawImage(string_img[i], offset, 100, 0);
            offset += string_img[i].getWidth();
            ++offset;
          }

          // Prints the number before selectedIndex, e.g. a tap on locked map 3 prints map 2. The
          // line is drawn at y 109, under the first line at y 100.
          string = "2000 in map " + (selectedIndex - 1);
          offset = 0;
          string_img = GlyphFont.renderText(string);
          for (int i = 0; i < string_img.length; i++)
          {
            graphics.drawImage(string_img[i], offset, 109, 0);
            offset += string_img[i].getWidth();
            ++offset;
          }
          unlockMessageVisible = false;
        }

        // Tiles are numbered row by row: 1 and 2 on top, 3 and 4 below. Positions are computed on
        // a doubled grid and then halved. Column 1 lands at x = (150 - 130) / 2 = 10 and column 2
        // at 85; row 1 lands at y = 15 and row 2 at 65.
        int mapNumber = 1;
        for (int y = 1; y <= 2; ++y)
        {
          for (int x = 1; x <= 2; ++x)
          {

            graphics.drawImage(shieldImage, (x * 150 - 85 - 45) / 2, (y * 100 - 70) / 2, 0);
            string = String.valueOf(mapNumber);
            offset = 0;
            string_img = GlyphFont.renderText(string);
            for (int i = 0; i < string_img.length; i++)
            {
              // Maps above GameMIDlet.maxUnlocked get the lock image instead of their number,
              // drawn once for each glyph of that number.
              if (mapNumber > GameMIDlet.maxUnlocked)
              {
                graphics.drawImage(lockedImage, (x * 150 - 85 + 18 - 45) / 2, (y * 100 - 70 + 15) / 2, 0);
              }
              else
              {
                // A number with several glyphs uses larger offsets than a single digit. The offset
                // advances only when number glyphs are drawn.
                if (string_img.length > 1)
                {
                  graphics.drawImage(string_img[i], (x * 150 - 85 + 35 - 45 + offset) / 2, (y * 100 - 70 + 34) / 2, 0);
                }
                else
                {
                  graphics.drawImage(string_img[i], (x * 150 - 85 + 21 - 45 + offset) / 2, (y * 100 - 70 + 18) / 2, 0);
                }
                offset += string_img[i].getWidth();
                ++offset;
              }
            }

            ++mapNumber;
          }

        }

        // Each map index has a fixed selector spot: (0,20), (75,20), (0,70) and (75,70) for maps 1
        // to 4. Any other index draws no selector.
        if (selectedIndex == 1)
        {
          graphics.drawImage(selectorImage, 0, 20, 0);
        }
        else if (selectedIndex == 2)
        {
          graphics.drawImage(selectorImage, 75, 20, 0);
        }
        else if (selectedIndex == 3)
        {
          graphics.drawImage(selectorImage, 0, 70, 0);
        }
        else if (selectedIndex == 4)
        {
          graphics.drawImage(selectorImage, 75, 70, 0);
        }
        string = "select";
        offset = 0;

        string_img = GlyphFont.renderText(string);
        for (int i = 0; i < string_img.length; i++)
        {
          graphics.drawImage(string_img[i], offset + 85, 150, Graphics.TOP | Graphics.LEFT);
          offset += string_img[i].getWidth();
          ++offset;
        }
      }

      // Drawn after either view, so it overlays both.
      if (loading)
      {


        String string = "Please wait...";
        int offset = 0;

        Image[] string_img = GlyphFont.renderText(string);
        for (int i = 0; i < string_img.length; i++)
        {
          graphics.drawImage(string_img[i], offset + 40, 140, 0);
          offset += string_img[i].getWidth();
          ++offset;
        }
      }
    }
  }

  protected final void keyRepeated(int keyCode)
  {
    // Forwarding repeats lets a held key keep moving the selection.
    keyPressed(keyCode);
  }

  /**
   *What happens when a key has been pressed
   */
  protected final void keyPressed(int keyCode)
  {

    if (GameMIDlet.landscape)
    {
      //While in landscape, we don't need to know about key events.
      return;
    }
    else
    {


      // Stays -1 if getGameAction throws, so only the raw key-code checks below can match.
      int key = -1;
      try
      {
        key = getGameAction(keyCode);
      }
      catch (Exception exp)
      {
        //GameAction does not work on some phones
      }
      //--- If we're currently on Map Select Screen
      if (mapSelectMode)
      {

        //--- Move up on Map Selection Screen
        if ((key == Canvas.UP) || (key == Canvas.LEFT))
        {
          // Up and left step back through maps 1 to 4, wrapping from 1 to 4; down and right wrap
          // from 4 to 1.
          if (selectedIndex == 1)
          {
            selectedIndex = 4;
          }
          else
          {
            --selectedIndex;
          }
        }

        //--- Move down on Map Selection Screen
        else if ((key == Canvas.DOWN) || (key == Canvas.RIGHT))
        {

          //--- From last index back to first index
          if (selectedIndex == 4)
          {
            selectedIndex = 1;
          }
          //--- Or just an index higher if not last index
          else
          {
            ++selectedIndex;
          }

        }

        //--- Move Back from Map Selection
        //--- Notice: we have 3 different keycodes to be able to go back to main menu.
        else if ((keyCode == Canvas.KEY_NUM5) || (keyCode == -10) || (keyCode == -6))
        {
          // KEY_NUM5 and key codes -10 and -6 leave the grid while keeping selectedIndex.
          mapSelectMode = false;
          repaint();

        }
        //--- Otherwise, pick the selected map
        else
        {
          // Only key codes -7 and -5 choose a map; any other key ends with just a repaint.
          if ((keyCode == -7) || (keyCode == -5))
          {
            //--- If this map is locked
            if (selectedIndex > GameMIDlet.maxUnlocked)
            {
              unlockMessageVisible = true;
              repaint();
            }
            //--- If this map is unlocked
            else
            {
              loading = true;
              repaint();
              // serviceRepaints makes Please wait appear before midlet.next runs, so it shows
              // while the switch is under way.
              serviceRepaints();
              GameMIDlet.selectedMap = selectedIndex;
              midlet.next("start");
            }
          }
        }
      }

      //--- If we're on the main menu screen

      else
      {
        // The main menu wraps over its six entries, 1 to 6.
        if (key == Canvas.UP)
        {
          //--- From first index to last index
          if (selectedIndex == 1)
          {
            selectedIndex = 6;
          }
          //--- Or just one index up
          else
          {
            --selectedIndex;
          }
        }

        else if (key == Canvas.DOWN)
        {
          //--- From last index to first index
          //--- Notice: there are 6 selectable menu options, starting from index 1.
          if (selectedIndex == 6)
          {
            selectedIndex = 1;
          }
          //--- Or just one index down
          else
          {
            ++selectedIndex;
          }
        }

        //--- Most likely called if the player pressed fire "5"
        else if ((keyCode == Canvas.KEY_NUM5) || (keyCode == -5) || (keyCode == -6) || (keyCode == -10))
        {

          //--- Return from About Screen to Menu
          if (aboutVisible)
          {
            // Confirm keys first close an open About or Help screen, so the entry behind it is not
            // acted on by the same press.
            aboutVisible = false;
          }
          //--- Return from Help Screen to Menu
          else if (helpVisible)
          {
            helpVisible = false;
          }
          //--- Quit the game
          else if (selectedIndex == 6)
          {

            midlet.quitApp();
          }
          //--- Play game, goes directly to Map Selection Screen first
          else if (selectedIndex == 1)
          {
            // Play is index 1 here, so the grid opens with map 1 selected.
            mapSelectMode = !mapSelectMode;
            repaint();
          }
          //--- High Score
          else if (selectedIndex == 2)
          {
            loading = true;
            repaint();
            serviceRepaints();
            midlet.next("score");
          }
          //--- Options
          else if (selectedIndex == 3)
          {
            loading = true;
            repaint();
            serviceRepaints();
            midlet.next("options");
          }
          //--- Help
          else if (selectedIndex == 4)
          {
            helpVisible = true;
          }
          //--- About
          else if (selectedIndex == 5)
          {
            aboutVisible = true;
          }


        }
      }
      // Repaints after every handled key, including keys that matched nothing.
      repaint();
    }
  }

  public final void hideNotify()
  {
  }

  public final void showNotify()
  {
  }

  protected final void sizeChanged(int w, int h)
  {
    // Same 320-pixel width test as the constructor; unlike the ad screen, it calls no visibility
    // hooks.
    if (w == 320)
    {
      GameMIDlet.landscape = true;
    }
    else
    {
      GameMIDlet.landscape = false;
    }
    repaint();
  }

  public final void pointerPressed(int x, int y)
  {
    //--- While in landscape only the prompt shows: taps are ignored, as keys are.
    if (loading || GameMIDlet.landscape)
    {
      return;
    }
    if (mapSelectMode)
    {
      //--- Anywhere but the back button: check the map tiles
      if ((x > 65) || (y < 280))
      {
        // Tile hit ranges: column 1 spans x 15 to 103 and column 2 spans x 165 to 253; row 1 spans
        // y 30 to 113 and row 2 spans y 130 to 213. A hit gives map ((yi - 1) << 1) + xi, e.g. row
        // 2, column 1 is map 3.
        for (int yi = 1; yi <= 2; ++yi)
        {
          for (int xi = 1; xi <= 2; ++xi)
          {
            if ((x >= (xi * 150 - 85 - 5 - 45)) && (y >= (yi * 100 - 70)) && (x <= (xi * 150 - 85 + 83 - 45)) && (y <= (yi * 100 - 70 + 83)))
            {
              int mapNumber = ((yi - 1) << 1) + xi;
              if (mapNumber > GameMIDlet.maxUnlocked)
              {
                // A locked tile becomes the selection so the unlock hint can be shown, and nothing
                // is loaded.
                selectedIndex = mapNumber;
                unlockMessageVisible = true;
                repaint();
              }
              else
              {
                loading = true;
                repaint();
                serviceRepaints();
                GameMIDlet.selectedMap = mapNumber;
                midlet.next("start");
              }
            }
          }
        }
        // Every tap outside the back-button corner returns here, hit or not, and skips the final
        // repaint.
        return;
      }

      // Only a tap with x <= 65 and y >= 280 gets here, and it leaves the grid.
      mapSelectMode = false;
    }
    else
    {
      //--- The About or Help screen hides the menu: only its back button answers.
      if ((aboutVisible || helpVisible) && ((x > 80) || (y < 280)))
      {
        // While About or Help is open, only taps with x <= 80 and y >= 280 get through.
        return;
      }
      // For taps at x >= 70, menu rows are bands of y: play 112-136, score 136-156, options
      // 158-178, help 178-198, about 198-220, quit 221-244. Bands are checked in the order
      // written, so a shared edge goes to the earlier test: y 198 picks about and y 136 picks
      // play.
      if ((x >= (70)) && (y >= (221)) && (y <= (244)))
      {
        midlet.quitApp();
      }

      else if ((x >= (70)) && (y >= (198)) && (y <= (220)))
      {
        aboutVisible = true;
      }
      else if ((x >= (70)) && (y >= (178)) && (y <= (198)))
      {
        helpVisible = true;
      }

      else if ((x <= 80) && (y >= 280))
      {
        if (aboutVisible)
        {
          aboutVisible = false;
        }
        else if (helpVisible)
        {
          helpVisible = false;
        }
      }
      else if ((x >= (70)) && (y >= (112)) && (y <= (136)))
      {
        // Enters the grid with map 1 selected.
        mapSelectMode = true;
        selectedIndex = 1;
      }

      else if ((x >= (70)) && (y >= (136)) && (y <= (156)))
      {
        loading = true;
        repaint();
        serviceRepaints();
        midlet.next("score");
      }

      else if ((x >= (70)) && (y >= (158)) && (y <= (178)))
      {
        loading = true;
        repaint();
        serviceRepaints();
        midlet.next("options");
      }
    }
    repaint();
  }
}
