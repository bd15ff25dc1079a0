/*
 * Runs the whole game from one full-screen canvas. The constructor reads the text resources that
 * set the game name, logos, links and exit entries, prepares fonts, saved data and the world,
 * loads the splash screen, and then starts a thread that runs a fixed-rate frame loop. Each frame
 * paints, folds the key and pointer events gathered since the last frame into the shared heldKeys
 * bitmask, swaps the active Screen when nextScreen is set, and updates that Screen. The key,
 * pointer and visibility callbacks only record input or pause state for the loop to use.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class MainScreen extends Canvas implements Runnable {

   static boolean sleeping = false;
   /**
    * Index of the Screen the frame loop switches to next (0 the world, 1 the main menu); -1 means
    * stay on the current one.
    */
   public static int nextScreen = -1;
   public static int pendingLoadSlot = -1;
   public static boolean loaded = false;
   public static int scale = 1;
   public String aboutText = "";
   /**
    * Canvas size, replaced with the real full-screen size in the constructor and again by
    * SplashScreen.load.
    */
   int screenHeight = 320;
   int screenWidth = 240;
   static int fontHeight = 0;
   static int cjkCharWidth = 0;
   public static Font font;
   static boolean started = true;
   /**
    * Target frame length in milliseconds. run reads it once when it starts, so a later change does
    * not alter the running loop's pacing.
    */
   static int frameDelay = 40;
   /**
    * Volatile so that stop(), called from another thread, is seen by the frame loop.
    */
   private volatile boolean running = true;
   private Thread gameThread;
   /**
    * One label per slot, written by setTime, so the slot must be 0, 1 or 2.
    */
   public String[] timeLabels = new String[]{"Không", "Không", "Không"};
   static String gameName = "";
   static boolean hasUrl = false;
   static String url = "";
   static String[] imagePaths = null;
   /**
    * Set by the system callbacks and read by the frame thread, hence volatile.
    */
   volatile boolean paused = false;
   boolean inCity = true;
   static boolean hasControlHint = false;
   static String extraText = "";
   static boolean exitUrlsEnabled = true;
   static boolean altFont = false;
   int frameCounter = 0;
   GameMidlet midlet = null;
   private static int lastKeys = 0;
   /**
    * Bitmask of keys held down, rebuilt once per frame in run from pressedKeys and releasedKeys
    * and read by the screens.
    */
   public static int heldKeys = 0;
   /**
    * Key bits pressed and released since the last frame, filled by the input callbacks and zeroed
    * by run after merging.
    */
   private int pressedKeys = 0;
   private int releasedKeys = 0;
   private static int repeatCount = 0;
   /**
    * Times and key masks of the last two presses, newest at index 0, used for repeat counting in
    * mode 1.
    */
   private long[] keyTimes = new long[2];
   private int[] keyHistory = new int[2];
   /**
    * Held keys set aside when the game pauses and restored on resume.
    */
   private int savedKeys = 0;
   /**
    * While true, key and pointer input is dropped, except that the paused branches still resume.
    */
   boolean locked = false;
   int ignoredKeyBit = -1;
   private boolean resumeMusic = false;
   /**
    * Frames painted while not paused, capped at 10; hideNotify needs more than 5 before it pauses.
    */
   private int pauseTicks;
   private Screen currentScreen;


   // Stores the given number of minutes as "hh:mm" in the given slot.
   public final void setTime(int slot, long totalMinutes) {
      int hours = (int)(totalMinutes / 60L);
      int minutes = (int)(totalMinutes % 60L);
      StringBuffer buffer = new StringBuffer();
      // Each part is padded to two digits: 125 minutes gives 2 and 5, so "02:05". Hours are not
      // capped, so 6000 minutes gives "100:00".
      if(hours >= 10) {
         buffer.append(hours);
      } else {
         buffer.append(0);
         buffer.append(hours);
      }
      buffer.append(":");
      if(minutes >= 10) {
         buffer.append(minutes);
      } else {
         buffer.append(0);
         buffer.append(minutes);
      }
      this.timeLabels[slot] = null;
      this.timeLabels[slot] = buffer.toString();
   }

   /**
    * Reads the whole resource in 1 KB chunks into memory and decodes it as UTF-8. A missing
    * resource or any exception yields the empty string, so the result is never null.
    */
   public final String readResource(String path) {
      String text = "";
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      byte[] buffer = new byte[1024];

      try {
         InputStream in;
         if((in = this.getClass().getResourceAsStream(path)) != null) {
            int count;
            while((count = in.read(buffer)) > 0) {
               out.write(buffer, 0, count);
            }

            text = new String(bytes.toByteArray(), "UTF-8");
            in.close();
         }

         out.close();
         bytes.close();
      } catch (Exception e) {
         System.out.println("getTextByUTF Error:" + e.toString());
      }

      return text;
   }

   /**
    * The thread starts only after the splash screen is loaded, because run calls update on
    * currentScreen without a null check. Full-screen mode is set before the size is read, so the
    * size covers the whole display.
    */
   public MainScreen(GameMidlet midlet) {
      this.midlet = midlet;
      this.parseConfig();
      TextUtil.init();
      new GameSaver((GameWorld)null, this);
      this.setFullScreenMode(true);
      this.screenHeight = this.getHeight();
      this.screenWidth = this.getWidth();
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      fontHeight = font.getHeight();
      cjkCharWidth = font.stringWidth("一");
      this.gameThread = new Thread(this);
      GameWorld.musicPlayer = MusicPlayer.getInstance(this);
      GameWorld.screen = this;
      new GameSaver((GameWorld)null, this).loadGame();
      BigMapScreen.loadPoints();
      GameWorld.init();
      this.currentScreen = SplashScreen.getInstance(this);
      this.currentScreen.load();
      this.gameThread.start();
   }

   // Reads "@key=value" lines from the "tt" resource.
   private void parseConfig() {
      String config = this.readResource("tt");
      // Each value is found by locating its key, then the following "=", and taking the text up to
      // the next CRLF. A value line without CRLF makes indexOf return -1 and substring throw.
      int pos = config.indexOf("@gamename=", 0);
      pos = config.indexOf("=", pos);
      gameName = config.substring(pos + 1, config.indexOf("\r\n", pos));
      int valueStart = config.indexOf("@logo=", 0);
      valueStart = config.indexOf("=", valueStart);
      String logos = config.substring(valueStart + 1, config.indexOf("\r\n", valueStart));
      // hasUrl starts true and is cleared only when the url value is empty.
      hasUrl = true;
      pos = config.indexOf("@url=", 0);
      pos = config.indexOf("=", pos);
      url = config.substring(pos + 1, config.indexOf("\r\n", pos));
      if(url == null || url.equals("")) {
         hasUrl = false;
      }

      // Logo image names are separated by "&&".
      Vector names = new Vector();
      // Example: "a.png&&b.png" gives "a.png" and "b.png"; an empty logo value gives a zero-length
      // array.
      if(logos != null && !logos.equals("")) {
         int start;
         int separator;
         for(start = 0; (separator = logos.indexOf("&&", start)) != -1; start = separator + 2) {
            names.addElement(logos.substring(start, separator));
         }

         names.addElement(logos.substring(start, logos.length()));
      }

      imagePaths = new String[names.size()];
      names.copyInto(imagePaths);
      names.removeAllElements();
      // @about is searched from the url position and @control from the about value, so the file
      // must list them in that order after @url.
      valueStart = config.indexOf("=", config.indexOf("@about", pos));
      this.aboutText = config.substring(valueStart + 1, config.indexOf("\r\n", valueStart));
      int controlStart = config.indexOf("=", config.indexOf("@control", valueStart));
      config.indexOf("\r\n", controlStart);
      // The control value runs to the end of the file, and any t or T in it sets hasControlHint.
      String control = config.substring(controlStart + 1, config.length());
      hasControlHint = false;
      if(control.indexOf("t") != -1 || control.indexOf("T") != -1) {
         hasControlHint = true;
      }

      this.parseExitUrls();
   }

   private void parseExitUrls() {
      String config = this.readResource("/exiturl.txt");
      int pos = config.indexOf("@count=", 0);
      pos = config.indexOf("=", pos);
      int count = Integer.parseInt(config.substring(pos + 1, config.indexOf("\r\n", pos)));
      exitUrlsEnabled = false;
      if(count > 0) {
         exitUrlsEnabled = true;
      }

      MainMenu.imagePaths = new String[count];
      MainMenu.urls = new String[count];
      MainMenu.descriptions = new String[count];

      for(int i = 0; i < count; ++i) {
         pos = config.indexOf("@img=", pos);
         pos = config.indexOf("=", pos);
         int lineEnd = config.indexOf("\r\n", pos);
         MainMenu.imagePaths[i] = config.substring(pos + 1, lineEnd);
         pos = config.indexOf("@url=", pos);
         pos = config.indexOf("=", pos);
         lineEnd = config.indexOf("\r\n", pos);
         if(MainMenu.urls[i] == null) {
            MainMenu.urls[i] = config.substring(pos + 1, lineEnd);
         }

         pos = config.indexOf("@intro=", pos);
         pos = config.indexOf("=", pos);
         lineEnd = config.indexOf("\r\n", pos);
         MainMenu.descriptions[i] = config.substring(pos + 1, lineEnd);
      }

   }

   /**
    * When paused it draws only a fixed black prompt screen; otherwise it counts the frame in
    * pauseTicks and lets the current Screen draw.
    */
   protected final void paint(Graphics g) {
      g.setFont(font);
      if(this.paused) {
         g.setColor(0);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(16777215);
         g.drawString("按左软键返回", (this.screenWidth - font.stringWidth("按右件键返回")) / 2, (this.screenHeight - fontHeight) / 2, 0);
         // Anchor 36 is BOTTOM | LEFT, so the text sits in the bottom-left corner.
         g.drawString("返回", 0, this.screenHeight, 36);
      } else {
         if(this.pauseTicks < 10) {
            ++this.pauseTicks;
         }

         if(this.currentScreen != null) {
            this.currentScreen.render(g);
         }

      }
   }

   public final void run() {
      int delay = frameDelay;

      while(true) {
         if(!this.running) {
            break;
         }

         // While paused the loop skips painting, input and updates; hideNotify draws the paused
         // screen itself.
         if(this.paused) {
            continue;
         }

         long frameStart = System.currentTimeMillis();
         this.repaint();
         this.serviceRepaints();
         lastKeys = this.pressedKeys;
         // Counts repeated presses of the same key within 500 ms.
         if(GameWorld.mode == 1) {
            if(lastKeys != 0) {
               this.keyHistory[1] = this.keyHistory[0];
               this.keyHistory[0] = lastKeys;
               this.keyTimes[1] = this.keyTimes[0];
               this.keyTimes[0] = System.currentTimeMillis();
            }

            // Example: the same key pressed at 1000 and 1300 ms raises repeatCount. A later frame
            // with no press, while those two presses are still under 500 ms apart, sets it back to
            // 0.
            if(this.keyTimes[0] - this.keyTimes[1] < 500L) {
               if(this.keyHistory[1] != this.keyHistory[0] || lastKeys == 0) {
                  repeatCount = 0;
               } else {
                  ++repeatCount;
               }
            }
         }

         // Presses are merged before releases are removed, so a key pressed and released within
         // one frame ends up not held: pressed 2 and released 2 give heldKeys 2, then 0.
         heldKeys |= this.pressedKeys;
         heldKeys &= ~this.releasedKeys;
         this.pressedKeys = 0;
         this.releasedKeys = 0;
         ++this.frameCounter;
         // Keeps frameCounter within 0 to 1000.
         if(this.frameCounter > 1000) {
            this.frameCounter = 0;
         }

         // Only 0 and 1 are handled; any value other than -1 leaves currentScreen null when load
         // is called.
         if(nextScreen != -1) {
            if(this.currentScreen != null) {
               this.currentScreen.unload();
               this.currentScreen = null;
            }

            switch(nextScreen) {
            case 0:
               this.currentScreen = GameWorld.create(this);
               break;
            case 1:
               this.currentScreen = MainMenu.create(this);
            }

            this.currentScreen.load();
            nextScreen = -1;
         }

         this.currentScreen.update();
         long frameEnd;
         long elapsed;
         // Sleeps out the rest of the frame: with the 40 ms delay and 15 ms of work it sleeps 25
         // ms. A frame longer than the delay runs the next one at once.
         if((elapsed = (frameEnd = System.currentTimeMillis()) - frameStart) < delay) {
            try {
               Thread.sleep(delay - elapsed);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

      // Reached only after stop() clears running; it ends the MIDlet.
      this.exitApp();
   }

   protected final void pointerPressed(int x, int y) {
      // While paused, any tap resumes, restoring the saved held keys and restarting music if sound
      // was enabled at pause.
      if(this.paused) {
         this.paused = false;
         if(this.savedKeys != 0) {
            heldKeys = this.savedKeys;
            this.savedKeys = 0;
         }

         if(this.resumeMusic) {
            GameWorld.musicPlayer.play((byte)-99, -1);
         }

      } else {
         if(!this.locked) {
            // The bottom corners act as the left and right soft keys.
            if(x > 0 && x < 30 && y < this.getHeight() && y > this.getHeight() - 30) {
               this.addKeys(32);
               return;
            }

            // The bounds are strict, so each corner square spans x 1 to 29 (or width-29 to
            // width-1) and y height-29 to height-1.
            if(x > this.getWidth() - 30 && x < this.getWidth() && y < this.getHeight() && y > this.getHeight() - 30) {
               this.addKeys(64);
               return;
            }

            this.currentScreen.onPointer(x, y);
         }

      }
   }

   /**
    * Every touch ends by clearing all key state. A soft-key tap whose press and release both fall
    * between two frames never reaches heldKeys, because clearKeys also zeroes pressedKeys.
    */
   protected final void pointerReleased(int x, int y) {
      if(!this.locked) {
         this.clearKeys();
      }

   }

   public final void addKeys(int keys) {
      this.pressedKeys |= keys;
   }

   public final void clearKeys() {
      heldKeys = pressedKeys = releasedKeys = 0;
   }

   protected final void keyPressed(int keyCode) {
      // While paused, only the left soft key (mask 32) resumes. clearKeys runs before the saved
      // keys are restored, so the restore is not wiped.
      if(this.paused) {
         if(keyToMask(keyCode) == 32) {
            this.clearKeys();
            if(this.savedKeys != 0) {
               heldKeys = this.savedKeys;
               this.savedKeys = 0;
            }

            this.paused = false;
            if(this.resumeMusic) {
               GameWorld.musicPlayer.play((byte)-99, -1);
            }
         }

      } else {
         // Skips the key whose bit equals 1 << ignoredKeyBit. The default ignoredKeyBit of -1 gives a shift of
         // 31, which none of the mapped bits match.
         if(!this.locked && keyToMask(keyCode) != 1 << this.ignoredKeyBit) {
            this.pressedKeys |= keyToMask(keyCode);
         }

      }
   }

   protected final void keyReleased(int keyCode) {
      if(!this.locked) {
         this.releasedKeys |= keyToMask(keyCode);
         // Unless GameWorld.keepHeld is set, releasing any key drops every held key at once, not
         // just the released one.
         if(!GameWorld.keepHeld) {
            heldKeys = 0;
         }
      }

   }

   // Maps device key codes to key bits; soft keys map to 32 (left) and 64 (right).
   private static int keyToMask(int keyCode) {
      // -999 marks a code not matched yet. Codes -1 to -5 map to bits 1 to 16, and anything still
      // unmatched is passed to GfxUtil.keyToMask.
      int mask = -999;
      switch(keyCode) {
      case -5:
         mask = 16;
         break;
      case -4:
         mask = 8;
         break;
      case -3:
         mask = 4;
         break;
      case -2:
         mask = 2;
         break;
      case -1:
         mask = 1;
      }

      if(mask == -999) {
         if(keyCode != 21 && keyCode != -21 && keyCode != -6) {
            if(keyCode == 22 || keyCode == -22 || keyCode == -7) {
               mask = 64;
            }
         } else {
            mask = 32;
         }
      }

      if(mask == -999) {
         mask = GfxUtil.keyToMask(keyCode);
      }

      return mask;
   }

   public final void addKeysExtra(int keys) {
      this.pressedKeys |= keys;
   }

   public final void exitApp() {
      try {
         // Exceptions from notifyDestroyed are ignored.
         this.midlet.notifyDestroyed();
      } catch (Exception e) {
         ;
      }
   }

   public final void showNotify() {}

   /**
    * Pauses only once at least 6 frames have been painted since the last pause and rewardState is
    * -1. Held keys are saved for resume, and if soundEnabled is set, music is stopped and marked
    * to restart on resume.
    */
   public final void hideNotify() {
      if(this.pauseTicks > 5 && !this.paused && RewardSms.rewardState == -1) {
         this.pauseTicks = 0;
         // Held keys are saved before clearKeys zeroes them.
         this.savedKeys = heldKeys;
         this.clearKeys();
         this.paused = true;
         this.resumeMusic = false;
         if(GameWorld.soundEnabled) {
            this.resumeMusic = true;
            GameWorld.musicPlayer.play((byte)-1, 0);
         }

         // The frame loop stops painting while paused, so the paused screen is drawn here
         // directly.
         this.repaint();
         this.serviceRepaints();
      }

   }

   public final void stop() {
      this.running = false;
   }

   /**
    * Restores the startup values of the static fields and runs from the static initializer after
    * the class registers with Static. font, fontHeight, cjkCharWidth, hasUrl, altFont and
    * hasControlHint are left as they are.
    */
   public static void cinitclone() {
      sleeping = false;
      nextScreen = -1;
      pendingLoadSlot = -1;
      loaded = false;
      scale = 1;
      started = true;
      frameDelay = 40;
      gameName = "";
      url = "";
      imagePaths = null;
      extraText = "";
      exitUrlsEnabled = true;
      lastKeys = 0;
      heldKeys = 0;
      repeatCount = 0;
   }

   static {
      Static.regClass(18);
      cinitclone();
   }

   /**
    * Sets fields to zero or null values, which differ from the startup values that cinitclone
    * restores.
    */
   public static void clears() {
      sleeping = false;
      nextScreen = 0;
      pendingLoadSlot = 0;
      loaded = false;
      scale = 0;
      fontHeight = 0;
      cjkCharWidth = 0;
      font = null;
      started = false;
      frameDelay = 0;
      gameName = null;
      hasUrl = false;
      url = null;
      imagePaths = null;
      hasControlHint = false;
      extraText = null;
      exitUrlsEnabled = false;
      lastKeys = 0;
      heldKeys = 0;
      repeatCount = 0;
   }
}
