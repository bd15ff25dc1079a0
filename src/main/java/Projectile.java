/**
 * Shot that plays action 0 once, then loops action 1. It dies when action 4 finishes or when it
 * passes the bottom of the screen.
 */
public final class Projectile extends PathWalker {

   /**
    * Path, bounds, clip and target are shared by every projectile, so they hold whatever was set
    * last.
    */
   public static int[] pathX = null;
   public static int[] pathY = null;
   public static int[] pathZ = null;
   public static int pathLength = 0;
   public static int boundLeft = 0;
   public static int boundTop = 0;
   public static int boundRight = 0;
   public static int boundBottom = 0;
   public static int clipLeft = 0;
   public static int clipTop = 0;
   public static int clipRight = 0;
   public static int clipBottom = 0;
   public static int targetX3 = 0;
   public static int targetY3 = 0;


   public static void setTarget(int x, int y) {
      targetX3 = x;
      targetY3 = y;
   }

   public static void setPath(int[] xs, int[] ys, int[] zs, int length) {
      pathX = xs;
      pathY = ys;
      pathZ = zs;
      pathLength = length;
   }

   public static void setBounds(int left, int top, int right, int bottom) {
      boundLeft = left;
      boundTop = top;
      boundRight = right;
      boundBottom = bottom;
   }

   public static void setClip(int left, int top, int right, int bottom) {
      clipLeft = left;
      clipTop = top;
      clipRight = right;
      clipBottom = bottom;
   }

   public Projectile(GameWorld state, byte type, int x, int y, int value) {
      super(state, (byte)40, x, y, value, 2, -1);
      this.playAnimation(1, 0, 1);
   }

   public final void updateMove() {
      if(this.isAction(0) && this.isFinalFrameAfter(0)) {
         this.playAnimation(1, 1, -1);
      }

      if(this.isAction(4) && this.isFinalFrameAfter(0)) {
         this.started = false;
      }

      // offsetY stops growing while action 4 plays.
      if(!this.isAction(4)) {
         this.offsetY += this.defaultDelay;
      }

      // Gone once it has moved past the bottom of the screen.
      if(this.offsetY - 20 > GameWorld.screen.screenHeight) {
         this.started = false;
      }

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
      pathZ = null;
      pathLength = 0;
      boundLeft = 0;
      boundTop = 0;
      boundRight = 0;
      boundBottom = 0;
      clipLeft = 0;
      clipTop = 0;
      clipRight = 0;
      clipBottom = 0;
      targetX3 = 0;
      targetY3 = 0;
   }
}
