/**
 * Moves a sprite straight down the screen one step per frame and ends it when it falls out of view
 * or finishes action 4. It also holds static path, bounds, clip and map values that the setters
 * fill and clears() resets.
 */
public final class Projectile extends PathWalker {

   public static int[] pathX = null;
   public static int[] pathY = null;
   public static int[] pathTimes = null;
   public static int pathLength = 0;
   public static int boundLeft = 0;
   public static int boundTop = 0;
   public static int boundWidth = 0;
   public static int boundHeight = 0;
   public static int clipLeft = 0;
   public static int clipTop = 0;
   public static int clipWidth = 0;
   public static int clipHeight = 0;
   public static int mapX = 0;
   public static int mapY = 0;


   public static void setTarget(int x, int y) {
      mapX = x;
      mapY = y;
   }

   public static void setPath(int[] xs, int[] ys, int[] times, int length) {
      pathX = xs;
      pathY = ys;
      pathTimes = times;
      pathLength = length;
   }

   public static void setBounds(int left, int top, int width, int height) {
      boundLeft = left;
      boundTop = top;
      boundWidth = width;
      boundHeight = height;
   }

   public static void setClip(int left, int top, int width, int height) {
      clipLeft = left;
      clipTop = top;
      clipWidth = width;
      clipHeight = height;
   }

   public Projectile(GameWorld state, byte type, int id, int x, int y) {
      super(state, (byte)40, id, x, y, 2, -1);
      this.playAnimation(1, 0, 1);
   }

   public final void updateMove() {
      // Once action 0 reaches its final frame, animation 1 is started again with other arguments.
      if(this.isAction(0) && this.isFinalFrameAfter(0)) {
         this.playAnimation(1, 1, -1);
      }

      // Reaching the final frame of action 4 ends the projectile even though it is still on
      // screen.
      if(this.isAction(4) && this.isFinalFrameAfter(0)) {
         this.started = false;
      }

      // offsetY stops growing while action 4 plays.
      if(!this.isAction(4)) {
         this.offsetY += this.moveStep;
      }

      // Gone once it has moved past the bottom of the screen.
      if(this.offsetY - 20 > GameWorld.screen.screenHeight) {
         // With a 320-pixel screen it ends once offsetY exceeds 340.
         this.started = false;
      }

      // The frame still advances on the update in which the projectile ends.
      this.advanceFrame();
   }

   public static void cinitclone() {}

   static {
      Static.regClass(20);
      cinitclone();
   }

   public static void clears() {
      pathX = null;
      pathY = null;
      pathTimes = null;
      pathLength = 0;
      boundLeft = 0;
      boundTop = 0;
      boundWidth = 0;
      boundHeight = 0;
      clipLeft = 0;
      clipTop = 0;
      clipWidth = 0;
      clipHeight = 0;
      mapX = 0;
      mapY = 0;
   }
}
