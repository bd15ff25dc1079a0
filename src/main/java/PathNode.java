/**
 * Search node for the path finder, holding tile coordinates, costs, and a link to the node it was reached from.
 */
public final class PathNode
{

    public PathNode(PathFinder finder, int x, int y)
    {
        gCost = 0;
        hCost = 0;
        fCost = 0;
        tileX = x;
        tileY = y;
    }

    public int tileX;
    public int tileY;
    public PathNode parent;
    public int gCost;
    public int hCost;
    public int fCost;
}
