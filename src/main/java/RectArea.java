// An event rectangle of a map script (rectArea): id, bounds and facing direction.
public final class RectArea {
	int id;
	int x;
	int y;
	int width;
	int height;
	int dir;
}
