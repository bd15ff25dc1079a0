/**
 * A portal position on a map, with its key (stored one lower than in the file).
 */
public final class Portal {
   int x;
   int y;
   int key;
}
