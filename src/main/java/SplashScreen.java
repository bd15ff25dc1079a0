/*
 * Shows up to two logo images in turn, then asks whether to play music, and switches to the main
 * menu once the player answers. stage drives both update and render: values up to 1 show a logo,
 * and 2 shows the prompt. Time and key presses move the stage forward. The instance is shared
 * through getInstance, and the static fields are reset by cinitclone and clears.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {

   private static SplashScreen instance = null;
   private MainScreen canvas = null;
   private Image[] images = null;
   private Image musicPromptImage = null;
   private byte stage = -1;
   private static int introTicks = 0;
   private int textHeight;
   private int textWidth;
   private String label;


   public SplashScreen() {}

   public final void load() {
      this.canvas.screenHeight = this.canvas.getHeight();
      this.canvas.screenWidth = this.canvas.getWidth();
      if(MainScreen.imagePaths != null && MainScreen.imagePaths.length != 0) {
         this.images = new Image[MainScreen.imagePaths.length];

         for(int i = 0; i < MainScreen.imagePaths.length; ++i) {
            this.images[i] = GfxUtil.loadImage(this.images[i], new StringBuffer().append("/").append(MainScreen.imagePaths[i]).toString());
         }

         // stage starts at 2 minus the logo count. Two logos start at 0, and one logo starts at 1
         // with introTicks moved to 50, so it gets about 50 frames before the prompt. No logos go
         // straight to stage 2.
         this.stage = (byte)(2 - this.images.length);
         if(this.images.length == 1) {
            introTicks = 50;
         }
      } else {
         this.stage = 2;
      }

      this.musicPromptImage = GfxUtil.loadImage(this.musicPromptImage, "/music.png");
      this.label = "Mở âm nhạc?";
      MainScreen.font.stringWidth(this.label);
      this.textHeight = MainScreen.font.getHeight();
      this.textWidth = MainScreen.font.stringWidth("không");
   }

   /**
    * Returns one shared instance; cinitclone and clears drop it, so the next call builds a new
    * one.
    */
   public static SplashScreen getInstance(MainScreen screen) {
      if(instance == null) {
         instance = new SplashScreen(screen);
      }

      return instance;
   }

   private SplashScreen(MainScreen canvas) {
      this.canvas = canvas;
   }

   public final void unload() {
      for(int i = 0; i < MainScreen.imagePaths.length; ++i) {
         this.images[i] = null;
      }

      this.musicPromptImage = null;
   }

   public final void update() {
      // A negative stage becomes 0 on the first frame, then introTicks above 50 gives 1 and above
      // 100 gives 2. At 40 ms per frame each logo shows for about 2 seconds.
      if(++introTicks > 0 && this.stage < 0) {
         this.stage = 0;
      } else if(introTicks > 50 && this.stage <= 0) {
         this.stage = 1;
      } else if(introTicks > 100 && this.stage < 2) {
         this.stage = 2;
      }

      if(MainScreen.heldKeys != 0) {
         if(this.stage != 2) {
            // Only an exact mask of 16, 32 or 4096 skips ahead; other combinations are ignored but
            // still cleared below.
            switch(MainScreen.heldKeys) {
            case 16:
            case 32:
            case 4096:
               ++this.stage;
            default:
            }
         } else {
            switch(MainScreen.heldKeys) {
            // At the prompt, the left soft key turns music on at volume 20 and the right one turns
            // it off; either moves to the main menu.
            case 32:
               MusicPlayer.setVolume(20);
               GameWorld.musicPlayer.play((byte)0, -1);
               MainScreen.nextScreen = 1;
               GameWorld.soundEnabled = true;
               break;
            case 64:
               GameWorld.musicPlayer.play((byte)-1, 0);
               MainScreen.nextScreen = 1;
               GameWorld.soundEnabled = false;
               MusicPlayer.volume = 0;
            }
         }

         // Keys are cleared after any press, so one press acts only once.
         this.canvas.clearKeys();
      }

   }

   public final void render(Graphics g) {
      switch(this.stage) {
      case 0:
         ;
      // Stage 0 falls through and shares this drawing.
      case 1:
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
         // With one logo it is always drawn from index 0; otherwise the stage picks the logo.
         g.drawImage(this.images[this.images.length == 1?0:this.stage], (this.canvas.screenWidth - this.images[this.images.length == 1?0:this.stage].getWidth()) / 2, (this.canvas.screenHeight - this.images[this.images.length == 1?0:this.stage].getHeight()) / 2, 0);
         break;
      case 2:
         g.setColor(16777215);
         g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
         // Anchor 3 centres the prompt image on both axes.
         g.drawImage(this.musicPromptImage, this.canvas.screenWidth / 2, this.canvas.screenHeight / 2, 3);
         g.setColor(2894976);
         g.drawString("có", 0, this.canvas.screenHeight - this.textHeight, 0);
         g.drawString("không", this.canvas.screenWidth - this.textWidth, this.canvas.screenHeight - this.textHeight, 0);
      }

   }

   public final void onPointer(int x, int y) {}

   public static void cinitclone() {
      instance = null;
      introTicks = 0;
   }

   static {
      Static.regClass(19);
      cinitclone();
   }

   public static void clears() {
      instance = null;
      introTicks = 0;
   }
}
