// A world-map point: name, position on the 240x320 map, and the scene entry it leads to.
public final class MapPoint {
	String name;
	int bx;
	int by;
	int sceneId;
	int x;
	int y;
	int dir;
}
