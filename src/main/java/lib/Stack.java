package lib;

import java.util.Vector;

/**
 * Base of Static: holds the vector of registered class ids (Integer) and leaves the per-id reset
 * to the subclass.
 */
public abstract class Stack {
	/**
	 * The constructor keeps the caller's vector itself, so both sides see the same ids.
	 */
	protected final Vector classIds;

	protected Stack(Vector classIds) {
		this.classIds = classIds;
	}

	/**
	 * Emu.start calls clears, then this, for each id from 0 to 27.
	 */
	public abstract void cinitclones(int classID);

	public abstract void clears(int classID);
}
