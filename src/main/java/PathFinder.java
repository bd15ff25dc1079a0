import java.util.Vector;

/**
 * A* search over 16-pixel tiles for PathWalker.pathTo. Moves are to the 4 neighbours, each step
 * costs 1 and the estimate is the Manhattan distance. A tile is passable when ActorLogic.canMove
 * lets a 16 by 16 box stand on it.
 */
public final class PathFinder
{
    private GameWorld world;
    private ActorLogic logic;
    private int cols;
    private int rows;

    public PathFinder(GameWorld world, PathWalker walker)
    {
        this.world = world;
        this.logic = new ActorLogic(world);
        // The grid is counted in 16-pixel tiles, whatever the map's own tile size is.
        cols = world.map.columns * TileMap.tileWidth / 16;
        rows = world.map.rows * TileMap.tileHeight / 16;
    }

    private boolean passable(int x, int y)
    {
        if (x < 0 || x >= cols || y < 0 || y >= rows)
            return false;
        // The tile's own 16 by 16 pixel box, tested with no offset.
        return logic.canMove(new Rect(x * 16, y * 16, 16, 16), 0, 0);
    }

    /**
     * Returns null when the goal cannot be reached. Otherwise each row is {tileX, tileY}, with the
     * goal at index 0 and the start tile in the last row.
     */
    public final int[][] findPath(int sx, int sy, int tx, int ty)
    {
        // Start equal to goal gives a one-row path, even when that tile is blocked.
        if (sx == tx && sy == ty)
            return new int[][] { { sx, sy } };
        // Out-of-range start gives null; the start tile itself is never tested for passability.
        if (sx < 0 || sx >= cols || sy < 0 || sy >= rows || !passable(tx, ty))
            return null;

        boolean[][] closed = new boolean[cols][rows];
        PathNode[][] opened = new PathNode[cols][rows];
        Vector open = new Vector(16, 16);

        PathNode start = new PathNode(this, sx, sy);
        start.hCost = Math.abs(tx - sx) + Math.abs(ty - sy);
        start.fCost = start.hCost;
        opened[sx][sy] = start;
        open.addElement(start);

        while (open.size() > 0)
        {
            // The open list is kept sorted by fCost, so element 0 is always a cheapest node.
            PathNode node = (PathNode) open.elementAt(0);
            open.removeElementAt(0);
            if (node.tileX == tx && node.tileY == ty)
                return toPath(node);
            closed[node.tileX][node.tileY] = true;

            for (int dir = 0; dir < 4; dir++)
            {
                int nx = node.tileX;
                int ny = node.tileY;
                switch (dir)
                {
                case 0:
                    ny--;
                    break;
                case 1:
                    ny++;
                    break;
                case 2:
                    nx--;
                    break;
                case 3:
                    nx++;
                    break;
                }
                // closed holds tiles already expanded and tiles found blocked, so passable runs at
                // most once per tile.
                if (nx < 0 || nx >= cols || ny < 0 || ny >= rows || closed[nx][ny])
                    continue;
                int g = node.gCost + 1;
                PathNode next = opened[nx][ny];
                if (next == null)
                {
                    if (!passable(nx, ny))
                    {
                        // Marking the blocked tile closed stops later neighbours from testing it
                        // again.
                        closed[nx][ny] = true;
                        continue;
                    }
                    next = new PathNode(this, nx, ny);
                    next.hCost = Math.abs(tx - nx) + Math.abs(ty - ny);
                    opened[nx][ny] = next;
                }
                else
                {
                    // Only a strictly shorter route replaces the node; the old entry is removed so
                    // the list holds each node once.
                    if (g >= next.gCost)
                        continue;
                    open.removeElement(next);
                }
                next.gCost = g;
                next.fCost = g + next.hCost;
                next.parent = node;
                insert(open, next);
            }
        }
        return null;
    }

    // Keeps the open list sorted by fCost; a node goes after the nodes with the same cost.
    private static void insert(Vector open, PathNode node)
    {
        int i = 0;
        int size = open.size();
        // <= places the node after nodes of equal cost, so ties are taken in insertion order.
        while (i < size && ((PathNode) open.elementAt(i)).fCost <= node.fCost)
            i++;
        open.insertElementAt(node, i);
    }

    // Follows parent from the goal back to the start.
    private static int[][] toPath(PathNode goal)
    {
        int length = 0;
        for (PathNode n = goal; n != null; n = n.parent)
            length++;
        // Two passes, one to count and one to fill. Example: start, one step, goal gives rows
        // {goal, step, start}.
        int[][] path = new int[length][];
        int i = 0;
        for (PathNode n = goal; n != null; n = n.parent)
            path[i++] = new int[] { n.tileX, n.tileY };
        return path;
    }
}
