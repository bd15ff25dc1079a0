/*
 * Runs the game's main menu as one shared instance. load() builds the images and a field of
 * drifting flowers, update() is called each tick to act on MainScreen.heldKeys and advance the
 * animation, and render(Graphics) draws the view that the state fields pick. A fade-in (state 0)
 * leads to the item menu (state 99). Choosing an item sets active and opens a dialog chosen by
 * selected. The exit item can instead open a scrolling info page with a link, built from static
 * tables that clears() wipes.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Screen {

   /**
    * The one instance handed out by create(); cinitclone() and clears() set it back to null so the
    * next create() builds a new one.
    */
   private static MainMenu instance;


   /**
    * load, update and render all read this, so they expect an instance made through create(); the
    * public no-argument constructor leaves it null.
    */
   private MainScreen canvas = null;
   private String url = "";
   /**
    * Screen phase: -1 after unload(), 0 during the fade-in started by load(), 99 once the fade
    * ends and the item menu takes keys.
    */
   private byte state = -1;
   /**
    * Index of the highlighted menu item; while active it also picks which dialog update and render
    * handle (1 slot rows, 2 volume, 3 and 4 text lists, 5 exit, 6 game-center prompt).
    */
   private int selected;
   /**
    * Cursor inside the open dialog: a row 0 to 2 for item 1, a choice of 0 or 1 for item 2, a list
    * position for items 3 and 4.
    */
   private int slot;
   /**
    * Number of equal rows in the menutext image; rowHeight is that image's height divided by this.
    */
   private int itemCount = 7;
   /**
    * Highest index the menu selection can reach, set by load().
    */
   private int maxIndex;
   private Image menuText = null;
   private Image menuBackground = null;
   private AnimationData flowerBig = null;
   private AnimationData flowerSmall = null;
   /**
    * Twelve flowers, each stored as {x, y, animation frame 0 to 8, 0 for the big animation or 1
    * for the small one}.
    */
   private int[][] flowers = null;
   private Image volumeBar = null;
   private Image tgImage = null;
   private int rowHeight;
   private int rowWidth;
   /**
    * True while a dialog for the selected item is open; keys then go to that dialog instead of
    * moving the selection.
    */
   private boolean active = false;
   /**
    * Lines the open dialog shows; activateItem() builds them, and closing the slot or volume
    * dialog sets them back to null.
    */
   private String[] items = null;
   /**
    * Counts update() calls across the class; only cinitclone() and clears() reset it.
    */
   private static int tickCount;
   private boolean musicOn;
   /**
    * Working volume from 0 to 100, copied from MusicPlayer.volume when the instance is built and
    * pushed back only when the volume dialog is confirmed.
    */
   private int volume = MusicPlayer.volume;
   /**
    * Fade countdown; load() sets it to 24 and update() takes 4 from it on every fourth frame.
    */
   private int timer = 2;
   /**
    * Top y of the first info text line; it starts at the screen height and moves up one pixel per
    * update.
    */
   private int scrollY;
   private Image infoImage = null;
   /**
    * urls, descriptions and imagePaths are parallel tables read at the same infoIndex, so they
    * need equal lengths.
    */
   static String[] urls;
   static String[] descriptions;
   static String[] imagePaths;
   private String[] wrappedLines;
   private boolean showingInfo = false;
   private int infoIndex;
   /**
    * While true, the slot dialog shows a message and ignores moves and the close key; a second
    * confirm hides it.
    */
   private boolean saveMessageShown = false;
   /**
    * Picks the right-hand label of the info page and what key 64 does there: exit the app when
    * true, return to the menu when false.
    */
   private boolean showBackLabel = true;

   static {
      // Registers with Static.regClass(26), then resets the instance and tick count so a fresh
      // class load starts with no menu.
      Static.regClass(26);
      cinitclone();
   }


   public MainMenu() {}

   /**
    * Builds the menu on the first call only; later calls keep the first canvas and ignore the
    * argument.
    */
   public static MainMenu create(MainScreen canvas) {
      if(instance == null) {
         instance = new MainMenu(canvas);
      }

      return instance;
   }

   private MainMenu(MainScreen canvas) {
      this.canvas = canvas;
   }

   /**
    * Drops the images and state so they can be garbage-collected. load() must be called again
    * before the next update or render.
    */
   public final void unload() {
      this.slot = 0;
      this.selected = 0;
      this.state = -1;
      this.items = null;
      this.tgImage = null;
      this.menuText = null;
      this.active = false;
      this.menuBackground = null;
      this.flowerBig = null;
      this.flowerSmall = null;
      this.volumeBar = null;
      this.flowers = null;
   }

   /**
    * Places the flowers using the canvas's current screenWidth and screenHeight, and only
    * refreshes those two fields near the end, so the placement assumes they are already right.
    */
   public final void load() {
      this.showingInfo = false;
      this.state = 0;
      this.selected = 0;
      MainScreen.sleeping = false;
      this.flowerBig = new AnimationData("/menu/flowerB.ani");
      this.flowerSmall = new AnimationData("/menu/flowerS.ani");
      this.flowers = new int[12][4];

      for(int index = 0; index < 12; ++index) {
         // x is drawn below one and a half screen widths, so some flowers start past the right
         // edge. Those on screen start near the top (30 minus a random value below 60); those to
         // the right get a random height shifted up by 50.
         this.flowers[index][0] = GfxUtil.randomBelow(this.canvas.screenWidth + this.canvas.screenWidth / 2);
         if(this.flowers[index][0] < this.canvas.screenWidth) {
            this.flowers[index][1] = 30 - GfxUtil.randomBelow(60);
         } else {
            this.flowers[index][1] = GfxUtil.randomBelow(this.canvas.screenHeight) - 50;
         }

         // A random start frame below 9 keeps the flowers from animating in step, and a second
         // random value picks big or small.
         this.flowers[index][2] = GfxUtil.randomBelow(9);
         this.flowers[index][3] = GfxUtil.randomBelow(2);
      }

      this.volumeBar = GfxUtil.loadImage(this.volumeBar, "/ui/value.png");
      if(MainScreen.hasUrl) {
         this.maxIndex = this.itemCount;
      } else {
         this.maxIndex = this.itemCount - 1;
      }

      // With hasUrl this is 7 - 1 = 6, so all seven rows 0 to 6 are reachable. Without it, 6 - 1 =
      // 5 and row 6, the game-center prompt, is skipped.
      --this.maxIndex;
      this.menuText = GfxUtil.loadImage(this.menuText, "/menu/menutext.png");
      // Each label occupies one rowWidth by rowHeight cell of the image, and render draws the cell
      // numbered by selected.
      this.rowHeight = this.menuText.getHeight() / this.itemCount;
      this.rowWidth = this.menuText.getWidth();
      if(MainScreen.exitUrlsEnabled) {
         this.tgImage = GfxUtil.loadImage(this.tgImage, "/tg.png");
      }

      this.menuBackground = GfxUtil.loadImage(this.menuBackground, "/menu/menubg.png");
      this.canvas.screenWidth = this.canvas.getWidth();
      this.canvas.screenHeight = this.canvas.getHeight();
      // 24 is a multiple of 4, so after six steps the countdown lands exactly on 0 and the timer
      // == 0 test in update() fires.
      this.timer = 24;
   }

   /**
    * First the held key goes to the info page, the open dialog or the menu. Then the info page
    * scrolls and returns early; otherwise the fade, the flowers and the volume dialog's ranges
    * advance.
    */
   public final void update() {
      ++tickCount;
      // Key codes are matched in groups: one group moves back, another moves forward, a third
      // confirms, and 64 backs out of most dialogs, as the branches below show.
      if(MainScreen.heldKeys != 0) {
         if(this.showingInfo) {
            this.handleInfoKey();
         } else if(this.active) {
            // In the game-center prompt the confirm group only closes it, while 64 stops the
            // canvas and asks the platform to open the GameCenterUrl app property. A failed stop
            // or an unknown URL is ignored.
            if(this.selected == 6) {
               switch(MainScreen.heldKeys) {
               case 16:
               case 32:
               case 4096:
                  this.active = false;
                  this.canvas.clearKeys();
                  break;
               case 64:
                  try {
                     this.canvas.stop();
                  } catch(Exception e) {
                     ;
                  }

                  try {
                     this.canvas.midlet.platformRequest(this.canvas.midlet.getAppProperty("GameCenterUrl"));
                  } catch(ConnectionNotFoundException e) {
                     ;
                  }
               }

               this.canvas.clearKeys();
            } else if(this.selected == 5) {
               switch(MainScreen.heldKeys) {
               case 32:
               case 4096:
                  // With exit URLs off the app exits at once. Otherwise a random info page is
                  // picked, its image loaded, its description wrapped to the screen width less 20,
                  // and the scroll started at the bottom edge.
                  if(!MainScreen.exitUrlsEnabled) {
                     this.canvas.exitApp();
                  } else {
                     // pick a random info page to show before leaving
                     this.infoIndex = GfxUtil.randomBelow(imagePaths.length);
                     this.scrollY = this.canvas.getHeight();
                     this.infoImage = null;
                     this.infoImage = GfxUtil.loadImage(this.infoImage, imagePaths[this.infoIndex]);
                     this.url = urls[this.infoIndex];
                     this.wrappedLines = GfxUtil.wrapText(descriptions[this.infoIndex], this.canvas.getWidth() - 20, GameWorld.screen);
                     this.showingInfo = true;
                  }
               // The confirm keys fall through to here as well, so opening the info page also
               // closes the exit dialog.
               case 64:
                  this.active = false;
                  break;
               }

               this.canvas.clearKeys();
            } else if(this.selected == 1 || this.selected == 3 || this.selected == 4) {
               switch(MainScreen.heldKeys) {
               case 1:
               case 4:
               case 512:
               case 2048:
                  // Moves are ignored while the save message is up. Only the slot dialog (item 1)
                  // wraps its three rows here; for items 3 and 4 render passes slot to
                  // drawScrollableList and stores what it returns.
                  if(!this.saveMessageShown) {
                     --this.slot;
                     if(this.selected == 1 && this.slot < 0) {
                        this.slot = 2;
                     }

                     this.canvas.clearKeys();
                  }
                  break;
               case 2:
               case 8:
               case 8192:
               case 32768:
                  if(!this.saveMessageShown) {
                     ++this.slot;
                     if(this.selected == 1 && this.slot > 2) {
                        this.slot = 0;
                     }

                     this.canvas.clearKeys();
                  }
                  break;
               case 16:
               case 32:
               case 4096:
                  if(this.selected == 1) {
                     // If timeLabels[slot] ends with "Không", the first confirm shows the message
                     // and the second hides it. Any other slot sets nextScreen to 0 and records
                     // the slot in pendingLoadSlot.
                     if(this.canvas.timeLabels[this.slot].endsWith("Không")) {
                        this.saveMessageShown = !this.saveMessageShown;
                        this.canvas.clearKeys();
                        break;
                     }

                     MainScreen.nextScreen = 0;
                     MainScreen.pendingLoadSlot = this.slot;
                  }

                  // For items 3 and 4, confirm only clears the keys.
                  this.canvas.clearKeys();
                  break;
               case 64:
                  if(!this.saveMessageShown) {
                     this.active = false;
                     this.items = null;
                     this.slot = 0;
                     this.canvas.clearKeys();
                  }
                  break;
               default:
                  this.canvas.clearKeys();
               }
            } else if(this.selected == 2) {
               switch(MainScreen.heldKeys) {
               case 4:
               case 2048:
                  // Steps of 10, with no range check here: the end of update() cuts the value
                  // back, so 100 + 10 becomes 100 in the same call. musicOn goes off once the
                  // volume reaches 0 and on once it rises above 0.
                  this.volume -= 10;
                  if(this.volume <= 0) {
                     this.musicOn = false;
                  }
                  break;
               case 8:
               case 8192:
                  this.volume += 10;
                  if(this.volume > 0) {
                     this.musicOn = true;
                  }
                  break;
               case 16:
               case 32:
               case 4096:
                  // Falls through to close the dialog after the volume is applied. musicOn
                  // chooses whether the music plays or stops.
                  MusicPlayer.setVolume(this.volume);
                  if(this.musicOn) {
                     GameWorld.musicPlayer.play((byte)0, -1);
                  } else {
                     GameWorld.musicPlayer.play((byte)-1, -1);
                  }
               case 64:
                  this.active = false;
                  this.items = null;
               }

               this.canvas.clearKeys();
            } else {
               this.canvas.clearKeys();
            }
         } else {
            // Menu moves are taken only in state 99, so keys pressed during the fade are cleared
            // without effect.
            switch(this.state) {
            case 99:
               switch(MainScreen.heldKeys) {
               case 1:
               case 4:
               case 512:
               case 2048:
                  --this.selected;
                  // The selection wraps: below 0 it goes to maxIndex, and past maxIndex it goes
                  // back to 0.
                  if(this.selected < 0) {
                     this.selected = this.maxIndex;
                  }
                  break;
               case 2:
               case 8:
               case 8192:
               case 32768:
                  ++this.selected;
                  if(this.selected > this.maxIndex) {
                     this.selected = 0;
                  }
                  break;
               case 16:
               case 32:
               case 4096:
                  // activateItem() runs first, so for item 0 unload() clears active and this line
                  // sets it again. State is then -1, so the flower update below is skipped.
                  this.activateItem();
                  this.active = true;
               }
            }

            this.canvas.clearKeys();
         }
      }

      // The info page owns the tick: it scrolls and returns, so the fade, the flowers and the
      // range checks pause while it is shown.
      if(this.showingInfo) {
         this.scrollY -= 1;
         int lineHeight = MainScreen.font.getHeight();
         // Restarts the scroll once the whole text block has passed under the image. Example: an
         // image 60 high and 10 lines with a 15 px font give 10 * 18 = 180; at scrollY -121 the
         // block ends at 59, above 60, so scrollY jumps back to the canvas height.
         if(this.scrollY < this.infoImage.getHeight() - this.wrappedLines.length * (lineHeight + 3)) {
            this.scrollY = this.canvas.getHeight();
         }
         return;
      }

      switch(this.state) {
      case 0:
         if(this.canvas.frameCounter % 4 == 0) {
            this.timer -= 4;
         }

         if(this.timer == 0) {
            this.state = 99;
         }
         break;
      }

      // Flowers keep drifting behind open dialogs, because this runs whether or not active is set;
      // after unload() the state is -1 and the null flowers array is never reached.
      if(this.state == 99 || this.state == 4 || this.state == 3 || this.state == 2 || this.state == 0) {
         for(int index = 0; index < this.flowers.length; ++index) {
            // Each tick a flower moves left by 1 plus a random value below 4, and down by a random
            // value below 5.
            this.flowers[index][0] -= 1 + GfxUtil.randomBelow(4);
            this.flowers[index][1] += GfxUtil.randomBelow(5);
            // A flower that drifts off the left or bottom edge is placed again with the same rules
            // load() uses.
            if(this.flowers[index][0] < 0 || this.flowers[index][1] > this.canvas.screenHeight) {
               this.flowers[index][0] = GfxUtil.randomBelow(this.canvas.screenWidth + this.canvas.screenWidth / 2);
               if(this.flowers[index][0] < this.canvas.screenWidth) {
                  this.flowers[index][1] = 30 - GfxUtil.randomBelow(60);
               } else {
                  this.flowers[index][1] = GfxUtil.randomBelow(this.canvas.screenHeight) - 50;
               }
            }

            // Frames advance on one frame in three and wrap from 9 to 0, matching the 0 to 8 range
            // that load() draws from.
            if(this.canvas.frameCounter % 3 == 1) {
               ++this.flowers[index][2];
            }

            if(this.flowers[index][2] == 9) {
               this.flowers[index][2] = 0;
            }
         }
      }

      // Runs after the volume keys, so the slot is kept at 0 or 1 and the volume within 0 to 100.
      if(this.active && this.selected == 2) {
         if(this.slot < 0) {
            this.slot = 1;
         } else if(this.slot > 1) {
            this.slot = 0;
         }

         if(this.volume < 0) {
            this.volume = 0;
         } else if(this.volume > 100) {
            this.volume = 100;
         }
      }

   }

   /**
    * Checks the info page first, then an open dialog, then the menu by state; a state with no
    * case, such as -1, draws nothing.
    */
   public final void render(Graphics g) {
      if(this.showingInfo) {
         int color = g.getColor();
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         g.setColor(255, 255, 255);
         int lineHeight = MainScreen.font.getHeight();

         // Text is drawn first and then covered by a black band as high as the image, so lines
         // scroll up and vanish behind the image banner.
         for(int line = 0; line < this.wrappedLines.length; ++line) {
            g.drawString(this.wrappedLines[line], 5, this.scrollY + line * (lineHeight + 3), 0);
         }

         g.setColor(0, 0, 0);
         g.fillRect(0, 0, this.canvas.screenWidth, this.infoImage.getHeight());
         if(this.infoImage != null) {
            g.drawImage(this.infoImage, (this.canvas.screenWidth - this.infoImage.getWidth()) / 2, 0, 0);
         }

         // A black bottom bar one font height tall holds the two corner labels.
         g.fillRect(0, this.canvas.screenHeight - lineHeight, this.canvas.getWidth(), lineHeight);
         g.setColor(255, 255, 255);
         g.drawString("để xem", 0, this.canvas.screenHeight - lineHeight, 0);
         String label = "Quay trở lại";
         if(this.showBackLabel) {
            label = "bỏ thuốc lá";
         }

         g.drawString(label, this.canvas.screenWidth - MainScreen.font.stringWidth(label), this.canvas.screenHeight - lineHeight, 0);
         g.setColor(color);
      } else if(this.active) {
         // Items 5 and 2 draw their own smaller panel and item 0 draws nothing, so the full-screen
         // panel is skipped for them.
         if(this.selected != 5 && this.selected != 2 && this.selected != 0) {
            GfxUtil.drawPanel(g, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
         }

         switch(this.selected) {
         case 1:
            // Three rows 45 px high and 60 px apart, centered as a 165 px block and as wide as the
            // "AutoArchive" text plus 70. Example: on a 320 px screen the block starts at (320 -
            // 165) / 2 = 77, so rows sit at 77, 137 and 197. The row at slot gets its own fill
            // color.
            for(int row = 0; row < 3; ++row) {
               if(row == this.slot) {
                  g.setColor(16510136);
                  g.fillRect((this.canvas.screenWidth - MainScreen.font.stringWidth("AutoArchive") - 70) / 2, (this.canvas.screenHeight - 135 - 30) / 2 + row * 60, MainScreen.font.stringWidth("AutoArchive") + 70, 45);
                  g.setColor(4091784);
                  g.drawRect((this.canvas.screenWidth - MainScreen.font.stringWidth("AutoArchive") - 70) / 2, (this.canvas.screenHeight - 135 - 30) / 2 + row * 60, MainScreen.font.stringWidth("AutoArchive") + 70, 45);
               } else {
                  g.setColor(8891081);
                  g.fillRect((this.canvas.screenWidth - MainScreen.font.stringWidth("AutoArchive") - 70) / 2, (this.canvas.screenHeight - 135 - 30) / 2 + row * 60, MainScreen.font.stringWidth("AutoArchive") + 70, 45);
                  g.setColor(4091784);
                  g.drawRect((this.canvas.screenWidth - MainScreen.font.stringWidth("AutoArchive") - 70) / 2, (this.canvas.screenHeight - 135 - 30) / 2 + row * 60, MainScreen.font.stringWidth("AutoArchive") + 70, 45);
               }

               if(!this.items[row].equals("Không") && row != 0) {
                  String[] slotNames = new String[]{"Một", "hai"};
                  TextUtil.drawText(g, "Lưu Trữ" + slotNames[row - 1], (this.canvas.screenWidth - MainScreen.font.stringWidth("Lưu Trữ" + slotNames[row - 1])) / 2, (this.canvas.screenHeight - 135 - 30) / 2 + row * 60 + 5, 4091784);
                  TextUtil.drawText(g, this.items[row], (this.canvas.screenWidth - MainScreen.font.stringWidth(this.items[row])) / 2, (this.canvas.screenHeight - 135 - 30) / 2 + row * 60 + 5 + MainScreen.fontHeight, 4091784);
               } else {
                  TextUtil.drawText(g, this.items[row], (this.canvas.screenWidth - TextUtil.width(this.items[row])) / 2, (this.canvas.screenHeight - 135 - 30) / 2 + row * 60 + 15, 4091784);
               }
            }

            GameWorld.drawSoftKey(g, 0, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            // The message panel is drawn last so it covers the rows.
            if(this.saveMessageShown) {
               GfxUtil.drawPanel(g, 0, (this.canvas.screenHeight - (MainScreen.fontHeight + 10)) / 2, this.canvas.screenWidth, MainScreen.fontHeight + 10);
               g.setColor(0);
               g.drawString("Lưu Trữ không", (this.canvas.screenWidth - MainScreen.font.stringWidth("Lưu Trữ không")) / 2, (this.canvas.screenHeight - MainScreen.fontHeight) / 2, 0);
            }
            break;
         case 2:
            String volumeTitle = "Thoát khỏi trò chơi?";
            // Shift binds after subtraction, so this is (screenWidth - titleWidth - 70) / 2: a 130
            // px panel, centered and sized from a title this dialog never draws.
            GfxUtil.drawPanel(g, this.canvas.screenWidth - MainScreen.font.stringWidth(volumeTitle) - 70 >> 1, this.canvas.screenHeight - 130 >> 1, MainScreen.font.stringWidth(volumeTitle) + 70, 130);
            g.setColor(10797777);
            g.fillRect((this.canvas.screenWidth - 102) / 2, (this.canvas.screenHeight - 42) / 2, 102, 42);
            // Cell 1 of the bar image is drawn as the backdrop, then the left barWidth pixels of
            // the same image over it.
            GfxUtil.drawGridCell(g, this.volumeBar, (this.canvas.screenWidth - 102) / 2 + 56, (this.canvas.screenHeight - 42) / 2 + 9, 41, 22, 1);
            GfxUtil.drawOutlinedTextMode(g, "Điều khiển âm lượng", (this.canvas.screenWidth - 102) / 2 + 54 - TextUtil.width("Điều khiển âm lượng"), (this.canvas.screenHeight - 42) / 2 + 19, 16773188, 3741961, true);
            // four pixels of bar per ten volume steps
            int barWidth = (this.volume / 10) << 2;
            // Example: volume 70 gives 7 << 2 = 28 px and volume 100 gives 40; any width larger
            // than the image is cut to the image's width.
            if(barWidth > this.volumeBar.getWidth()) {
               barWidth = this.volumeBar.getWidth();
            }

            GfxUtil.drawImageRegion(g, this.volumeBar, 0, 0, barWidth, 22, 0, (this.canvas.screenWidth - 102) / 2 + 56, (this.canvas.screenHeight - 42) / 2 + 9, 0);
            GameWorld.drawSoftKey(g, 0, this.canvas.screenWidth - MainScreen.font.stringWidth(volumeTitle) - 70 >> 1, this.canvas.screenHeight - 130 >> 1, MainScreen.font.stringWidth(volumeTitle) + 70, 130);
            GameWorld.drawSoftKey(g, 1, this.canvas.screenWidth - MainScreen.font.stringWidth(volumeTitle) - 70 >> 1, this.canvas.screenHeight - 130 >> 1, MainScreen.font.stringWidth(volumeTitle) + 70, 130);
            break;
         case 3:
         case 4:
            g.setColor(0);
            // The list draws from slot, and its return value replaces slot as the cursor.
            this.slot = GfxUtil.drawScrollableList(this.canvas, g, this.items, this.slot, 10, 10, this.canvas.screenWidth - 20, this.canvas.screenHeight - 20, false, this.selected);
            GameWorld.drawSoftKey(g, 1, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            break;
         case 5:
            String exitTitle = "Thoát khỏi trò chơi?";
            GfxUtil.drawPanel(g, this.canvas.screenWidth - MainScreen.font.stringWidth(exitTitle) - 70 >> 1, this.canvas.screenHeight - 130 >> 1, MainScreen.font.stringWidth(exitTitle) + 70, 130);
            GfxUtil.drawOutlinedText(g, exitTitle, this.canvas.screenWidth - MainScreen.font.stringWidth(exitTitle) >> 1, this.canvas.screenHeight - MainScreen.fontHeight >> 1, 16773188, 3741961, 0);
            GameWorld.drawSoftKey(g, 0, this.canvas.screenWidth - MainScreen.font.stringWidth(exitTitle) - 70 >> 1, this.canvas.screenHeight - 130 >> 1, MainScreen.font.stringWidth(exitTitle) + 70, 130);
            GameWorld.drawSoftKey(g, 1, this.canvas.screenWidth - MainScreen.font.stringWidth(exitTitle) - 70 >> 1, this.canvas.screenHeight - 130 >> 1, MainScreen.font.stringWidth(exitTitle) + 70, 130);
            break;
         case 6:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            g.setColor(255, 255, 255);
            int lineHeight = MainScreen.font.getHeight();
            // Anchor 17 is HCENTER | TOP, so both lines are centered on the screen's middle
            // column.
            g.drawString("Có hay không để bỏ các trò chơi", this.canvas.screenWidth >> 1, (this.canvas.screenHeight >> 1) - 20, 17);
            g.drawString("Và kết nối vào mạng", this.canvas.screenWidth >> 1, (this.canvas.screenHeight >> 1) + 5, 17);
            g.drawString("không", 0, this.canvas.screenHeight - lineHeight, 0);
            g.drawString("Hãy", this.canvas.screenWidth - MainScreen.font.stringWidth("Hãy"), this.canvas.screenHeight - lineHeight, 0);
         }
      } else {
         switch(this.state) {
         case 0:
            g.drawImage(this.menuBackground, 0, 0, 0);
            // The fade draws the background, the selected label cell and the flowers, then a dark
            // overlay on top.
            GfxUtil.drawGridCell(g, this.menuText, (this.canvas.screenWidth - this.menuText.getWidth()) / 2 + 10, this.canvas.screenHeight - 35 + 2, this.rowWidth, this.rowHeight, this.selected);

            for(int index = 0; index < this.flowers.length; ++index) {
               if(this.flowers[index][3] == 0) {
                  AnimationData.draw(this.flowerBig, g, this.flowers[index][0], this.flowers[index][1], 0, this.flowers[index][2], false);
               } else {
                  AnimationData.draw(this.flowerSmall, g, this.flowers[index][0], this.flowers[index][1], 0, this.flowers[index][2], false);
               }
            }

            // fade-in overlay, alpha shrinks with the timer
            int tint = this.timer * 10 << 24;
            // Example: timer 24 puts 240 in the top byte and timer 4 puts 40; at 0 the state has
            // already become 99, so this view is never drawn without the overlay.
            GfxUtil.fillTintedRect(g, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight, tint);
            break;
         case 99:
            // Same picture as the fade without the overlay; the label cell follows selected as the
            // user moves.
            g.drawImage(this.menuBackground, 0, 0, 0);
            GfxUtil.drawGridCell(g, this.menuText, (this.canvas.screenWidth - this.menuText.getWidth()) / 2 + 10, this.canvas.screenHeight - 35 + 2, this.rowWidth, this.rowHeight, this.selected);

            for(int index = 0; index < this.flowers.length; ++index) {
               if(this.flowers[index][3] == 0) {
                  AnimationData.draw(this.flowerBig, g, this.flowers[index][0], this.flowers[index][1], 0, this.flowers[index][2], false);
               } else {
                  AnimationData.draw(this.flowerSmall, g, this.flowers[index][0], this.flowers[index][1], 0, this.flowers[index][2], false);
               }
            }
         }
      }

   }

   /**
    * The confirm group stops the canvas and opens url through the platform, ignoring failures. Key
    * 64 exits or returns to the menu depending on showBackLabel, and resets the page state when it
    * returns.
    */
   private void handleInfoKey() {
      switch(MainScreen.heldKeys) {
      case 16:
      case 32:
      case 4096:
         {
            try {
               this.canvas.stop();
            } catch(Exception e) {
               ;
            }

            try {
               this.canvas.midlet.platformRequest(this.url);
            } catch(ConnectionNotFoundException e) {
               ;
            }

            return;
         }
      case 64:
         if(this.showBackLabel) {
            this.canvas.exitApp();
         } else {
            this.infoImage = null;
            this.active = false;
            this.showingInfo = false;
            this.showBackLabel = true;
            this.canvas.clearKeys();
         }
      default:
      }
   }

   /**
    * Prepares the dialog for the item just chosen; update() sets active right after this returns.
    */
   private void activateItem() {
      switch(this.selected) {
      case 0:
         // Item 0 leaves the menu: it sets nextScreen to 0 and drops all resources.
         MainScreen.nextScreen = 0;
         this.unload();
         return;
      case 1:
         this.items = null;
         // Row 0 is the fixed AutoArchive entry; rows 1 and 2 copy the canvas's time labels, which
         // render compares with "Köông".
         this.items = new String[3];
         this.items[0] = "AutoArchive";
         this.items[1] = this.canvas.timeLabels[1];
         this.items[2] = this.canvas.timeLabels[2];
         return;
      case 2:
         // The volume dialog starts with music on or off as GameWorld.soundEnabled says, while the
         // volume keeps its last value.
         this.musicOn = GameWorld.soundEnabled;
         return;
      case 3:
         String help = this.canvas.readResource("/help");
         MainScreen.sleeping = false;
         // The help text loses its first character and is wrapped to the screen width less 40.
         this.items = GfxUtil.wrapText(help.substring(1, help.length()), this.canvas.screenWidth - 40, this.canvas);
         return;
      case 4:
         MainScreen.sleeping = false;
         // altMarkup is set before the about text is wrapped and is not reset here; case 4 then
         // falls into case 5's return.
         GfxUtil.altMarkup = true;
         this.items = GfxUtil.wrapText(this.canvas.aboutText, this.canvas.screenWidth - 40, this.canvas);
      case 5:
         return;
      }

   }

   public final void onPointer(int x, int y) {}

   /**
    * Resets the instance and the tick count; the static block calls this when the class loads.
    */
   public static void cinitclone() {
      instance = null;
      tickCount = 0;
   }

   /**
    * Also nulls the three info tables, so when exit URLs are enabled they must be set again before
    * the exit dialog picks an info page.
    */
   public static void clears() {
      instance = null;
      tickCount = 0;
      urls = null;
      descriptions = null;
      imagePaths = null;
   }

}
