import javax.microedition.lcdui.Graphics;

/*
	One screen of the game (splash, main menu, the world). MainScreen holds the
	current one, calls load when it becomes current, update and render every
	frame, onPointer on a touch, and unload when it is replaced.
*/
public interface Screen {
	void load();

	void update();

	void render(Graphics g);

	void unload();

	void onPointer(int x, int y);
}
