/*
 * World-map screen where the player walks a cursor over a fixed map image and travels to a scene
 * by picking a point. loadPoints parses the point list from a text resource into the static
 * mapPoints array, which enter, paint and updateHover all index, so it has to run first. enter
 * loads both images and puts the cursor on selectedIndex. handleKey moves the cursor, or jumps to
 * the hovered point's scene on the confirm keys, and updateHover finds the point under the cursor.
 * Point positions are stored in 240x320 space and scaled to the real screen wherever they are
 * used.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BigMapScreen
{

    /**
     * Only the owner is kept; both images stay null until enter loads them.
     */
    public BigMapScreen(GameWorld owner)
    {
        game = null;
        hoveredPoint = null;
        mapImage = null;
        pointImage = null;
        cursorX = 0;
        cursorY = 0;
        currentIndex = 0;
        game = owner;
    }

    public final void enter()
    {
        // selectedIndex is static, so the cursor reopens on the last enterable point that was
        // hovered.
        currentIndex = selectedIndex;
        mapImage = GfxUtil.loadImage(mapImage, "/bigmap.png");
        pointImage = GfxUtil.loadImage(pointImage, "/bigMapPoint.png");
        // point coordinates are given for a 240x320 screen
        cursorX = mapPoints[selectedIndex].bx * GameWorld.screen.screenWidth * 1000 / 240000;
        // For example, by=160 on a 208-pixel-high screen gives 160*208*1000/320000 = 104, and the
        // same form maps bx=120 on a 176-wide screen to 88.
        cursorY = mapPoints[selectedIndex].by * GameWorld.screen.screenHeight * 1000 / 320000;
        // Faces the player sprite in direction 1, the one the down keys use, with action 0.
        game.player.playAnimation(1, 0, -1);
    }

    public final void paint(Graphics g)
    {

        g.drawImage(mapImage, 0, 0, 0);
        for(int i = 0; i < mapPoints.length; i++)
        {
            // Any nonzero state draws frame 1, though updateHover treats only state 1 as
            // enterable.
            int frame = game.pointStates[i] == 0 ? 0 : 1;
            // Subtracting 7 centres the 14x14 grid cell on the scaled point.
            GfxUtil.drawGridCell(g, pointImage, (mapPoints[i].bx - 7) * GameWorld.screen.screenWidth * 1000 / 240000, (mapPoints[i].by - 7) * GameWorld.screen.screenHeight * 1000 / 320000, 14, 14, frame);
        }

        int strWidth = MainScreen.font.stringWidth(mapPoints[currentIndex].name);
        // The panel is strWidth+10 wide and ends at the right screen edge, with the text 5 pixels
        // in from it; on a 176-wide screen a 40-pixel name puts the panel at x=126 and the text at
        // x=131.
        GfxUtil.drawPanel(g, GameWorld.screen.screenWidth - strWidth - 2 - 8, 0, strWidth + 10, MainScreen.fontHeight + 6);
        g.setColor(0);
        g.drawString(mapPoints[currentIndex].name, (GameWorld.screen.screenWidth - strWidth) - 5, 3, 0);

        AnimationData.draw(game.images.getImage(game.player.sheet, game.player.animType), g, cursorX, cursorY, game.player.group, game.player.frame, false);
        game.player.advanceFrame();
        // A blinking arrow shows while an enterable point is hovered; its frame flips between 0
        // and 1 every 5 frameCounter ticks.
        if(hoveredPoint != null)
            AnimationData.draw(GameWorld.arrowImage, g, GameWorld.screen.screenWidth / 2, GameWorld.screen.screenHeight, 0, (GameWorld.screen.frameCounter / 5) % 2, false);
    }

    public final void handleKey()
    {
        // The exact held-key value is compared, so each case pairs two codes for one direction,
        // and keys held together match no case.
        switch(MainScreen.heldKeys)
        {
        case 2048:
        case 4:
            // group%4 is the facing, so the walk animation restarts only when not already walking
            // this way; the cursor then moves 4 pixels while it is above 4.
            if(!game.player.isAction(GameState.walkAction) || game.player.group % 4 != 2)
                game.player.playAnimation(2, GameState.walkAction, -1);
            if(cursorX > 4)
                cursorX -= 4;
            break;

        case 32768:
        case 2:
            if(!game.player.isAction(GameState.walkAction) || game.player.group % 4 != 1)
                game.player.playAnimation(1, GameState.walkAction, -1);
            if(cursorY < GameWorld.screen.screenHeight)
                cursorY += 4;
            break;

        case 4096:
        case 16:
            // Travel happens only when updateHover found an enterable point: state is cleared, the
            // point's scene, position and direction are loaded, the menu closes and both image
            // references are dropped.
            if(hoveredPoint != null)
            {
                GameWorld.stateManager.clear();
                game.changeScene(hoveredPoint.sceneId, hoveredPoint.x, hoveredPoint.y, hoveredPoint.dir, true, false);
                GameWorld.closeMenu();
                this.mapImage = null;
                this.pointImage = null;
            }
            break;

        case 512:
        case 1:
            if(!game.player.isAction(GameState.walkAction) || game.player.group % 4 != 0)
                game.player.playAnimation(0, GameState.walkAction, -1);
            if(cursorY > 4)
                cursorY -= 4;
            break;

        case 8192:
        case 8:
            if(!game.player.isAction(GameState.walkAction) || game.player.group % 4 != 3)
                game.player.playAnimation(3, GameState.walkAction, -1);
            if(cursorX < GameWorld.screen.screenWidth)
                cursorX += 4;
            break;
        }
    }

    public final void updateHover()
    {
        if(game.player.isAction(GameState.walkAction) && MainScreen.heldKeys == 0)
            game.player.resetAction();
        hoveredPoint = null;
        int i;
        for(i = 0; i < mapPoints.length; i++)
        {
            // The box given to inRect reaches 8 pixels either side of the cursor and 16 above it;
            // the first point found ends the loop.
            if(GfxUtil.inRect(cursorX - 8, cursorY - 16, 16, 16, mapPoints[i].bx * GameWorld.screen.screenWidth * 1000 / 240000, mapPoints[i].by * GameWorld.screen.screenHeight * 1000 / 320000))
            {
                // Only state-1 points become hoveredPoint and selectedIndex, but currentIndex
                // follows any point under the cursor so its name is shown.
                if(game.pointStates[i] == 1)
                {
                    selectedIndex = i;
                    hoveredPoint = mapPoints[i];
                }
                currentIndex = i;
                break;
            }
        }

        if(i == mapPoints.length)
            hoveredPoint = null;
    }

    public static void loadPoints()
    {
        String s = GameWorld.screen.readResource("/option/bigMapValue.txt");
        int countPos = s.indexOf("@count=", 0);
        int pos = s.indexOf("=", countPos) + 1;
        int count = Integer.parseInt(s.substring(pos, s.indexOf("|", pos)).toString());
        mapPoints = new MapPoint[count];
        for(int j = 0; j < count; j++)
        {
            int start = s.indexOf("@name", pos);
            int end = s.indexOf("\r\n", start);
            String line = s.substring(start, end).toString();
            int namePos = line.indexOf("=", line.indexOf("@name")) + 1;
            String name = line.substring(namePos, line.indexOf("|", namePos));
            int bx = line.indexOf("=", line.indexOf("@bx")) + 1;
            bx = Integer.parseInt(line.substring(bx, line.indexOf("|", bx)).toString());
            int by = line.indexOf("=", line.indexOf("@by")) + 1;
            by = Integer.parseInt(line.substring(by, line.indexOf("|", by)).toString());
            mapPoints[j] = new MapPoint();
            mapPoints[j].name = name;
            mapPoints[j].bx = bx;
            mapPoints[j].by = by;
            int introPos = line.indexOf("=", line.indexOf("@intro")) + 1;
            line.substring(introPos, line.indexOf("|", introPos));
            int sceneId = line.indexOf("=", line.indexOf("@senceid")) + 1;
            sceneId = Integer.parseInt(line.substring(sceneId, line.indexOf("|", sceneId)).toString());
            int px = line.indexOf("=", line.indexOf("@x")) + 1;
            px = Integer.parseInt(line.substring(px, line.indexOf("|", px)).toString());
            int py = line.indexOf("=", line.indexOf("@y")) + 1;
            py = Integer.parseInt(line.substring(py, line.indexOf("|", py)).toString());
            int dir = line.indexOf("=", line.indexOf("@dir")) + 1;
            dir = Integer.parseInt(line.substring(dir, line.indexOf("|", dir)).toString());
            mapPoints[j].sceneId = sceneId;
            mapPoints[j].x = px;
            mapPoints[j].y = py;
            mapPoints[j].dir = dir;
            // Resuming at this record's CRLF lets the next "@name" search find the following
            // record.
            pos = end;
        }

    }

    public static void cinitclone()
    {
        mapPoints = null;
        selectedIndex = 0;
    }

    public static void clears()
    {
        mapPoints = null;
        selectedIndex = 0;
    }

    static
    {
        Static.regClass(1);
        cinitclone();
    }

    private GameWorld game;
    /**
     * Non-null only while the cursor is over a state-1 point.
     */
    private MapPoint hoveredPoint;
    private Image mapImage;
    private Image pointImage;
    private int cursorX;
    private int cursorY;
    private int currentIndex;
    static MapPoint mapPoints[];
    static int selectedIndex;
}
