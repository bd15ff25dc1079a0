/**
 * Drives frame-by-frame playback of one sprite, where group holds the facing in its low two bits
 * and the action above them. advanceFrame, called once per tick, counts frameTimer down and then
 * steps the frame. At the end of a group it spends one of loops and, when loops reaches 0,
 * switches to the group set by queueAnimation or falls back to the bare facing. Each frame's delay
 * comes from the first matching GameWorld.overrides entry, else frameDelay. playAnimation replaces
 * the group at once, and frame counts come from AnimationData for the sheet image.
 */
public class Animation {

	int offsetX;
	int offsetY;
	boolean looping;
	byte frameDelay = 4;
	private byte savedDelay;
	byte moveStep;
	byte frameTimer;
	public int transformForm = -1;
	public int repeatCount = 0;
	public boolean visible = true;
	GameWorld world;
	int frame;
	int group;
	int nextGroup = -1;
	private int nextLoops = -1;
	byte sheet = -1;
	int actorId;
	int startY;
	boolean started = false;
	boolean stopped = false;
	boolean active = true;
	int animType = -1;
	int loops = 1;

	boolean flying = false;
	boolean reversed = false;
	public int team;
	public int layer = 0;
	public int flipState = 0;
	/**
	 * Both start at 0 because group and frame are still 0 here; dirty forces the first delay
	 * lookup regardless.
	 */
	private int lastGroup = group;
	private int lastFrame = frame;
	private boolean hasSavedDelay;

	boolean dirty = true;

	boolean holdLastFrame = false;

	public Animation()
	{
	}

	public Animation( GameWorld world, byte sheet, int actorId, int offsetX, int offsetY, int param3, int group, byte param5,
						int animType, int team )
	{
		this.world = world;
		this.actorId = actorId;
		this.animType = animType;
		this.team = team;
		this.sheet = sheet;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		this.group = group;
		frame = 0;
		moveStep = 4;
		started = true;
	}

	public final void advanceFrame()
	{
		// The delay lookup runs only when the group or frame changed since the last tick, so the
		// override search is not repeated every tick.
		if ( lastGroup != group || lastFrame != frame || dirty )
		{
			boolean found = false;

			if ( GameWorld.overrides != null )
			{
				// entry layout: actorId, group, frame, delay, animType
				int count = GameWorld.overrides.size();
				int[] ref;
				for ( int i = 0; i < count; i++ )
				{

					ref = (int[]) GameWorld.overrides.elementAt( i );
					// An override matches on actorId, group, frame and animType; the first match
					// supplies the delay.
					if ( ref[ 0 ] == actorId && ref[ 1 ] == group && ref[ 2 ] == frame
						 && ref[ 4 ] == animType )
					{
						savedDelay = (byte) ref[ 3 ];
						frameTimer = savedDelay;
						found = true;
						break;
					}
				}
			}
			if ( found == false )
				frameTimer = frameDelay;
			hasSavedDelay = found;
			lastGroup = group;
			lastFrame = frame;
			dirty = false;
		}
		// With a delay of 4 the frame advances on every fourth call.
		frameTimer--;

		if ( frameTimer == 0 )
		{
			looping = false;

			if ( frame < AnimationData.frameCount( world.images.getImage( sheet, animType ), group ) - 1 )
			{
				frame++;
			}
			else
			{
				if ( holdLastFrame )
					frame = AnimationData.frameCount( world.images.getImage( sheet, animType ), group ) - 1;
				else
				{
					// -1 means endless: it is never decremented, so it never reaches 0 and the
					// group repeats.
					if ( loops != -1 )
						loops--;

					if ( loops == 0 )
					{
						if ( nextGroup == -1 )
						{
							// Drops the action bits and keeps the facing, so group 14 becomes 2.
							group %= 4;
							loops = 0;
						}
						else
						{
							group = nextGroup;
							nextGroup = -1;
							loops = nextLoops;
						}
					}
					frame = 0;
				}
			}

			// The new frame starts with the last looked-up delay; the dirty check at the top then
			// refreshes it if the frame changed.
			if ( !hasSavedDelay )
				frameTimer = frameDelay;
			else
				frameTimer = savedDelay;
		}
	}

	public final boolean isAtEnd()
	{
		return isFinalFrameAfter( 0 );
	}

	/**
	 * True on the tick just before the timer expires: with 5 frames, frame 4 and frameTimer 1,
	 * isAtEnd is true and the next advanceFrame wraps or ends the group.
	 */
	public final boolean isFinalFrameAfter( int framesInto )
	{
		return frame + framesInto == AnimationData.frameCount( world.images.getImage( sheet, animType ), group ) - 1
			   && frameTimer == 1;
	}

	public final boolean isFirstFrame()
	{
		return frame == 0;
	}

	final void queueAnimation( int facing, int action, int loops )
	{
		// An endless loop would never reach 0, so it is cut to one more pass to let the queued
		// group take over.
		if ( this.loops == -1 )
			this.loops = 1;
		// Groups pack the facing in the low two bits and the action above them; facing 2, action 3
		// gives 14.
		nextGroup = facing + ( action << 2 );
		nextLoops = loops;
	}

	final void playAnimation( int facing, int action, int loops )
	{
		nextGroup = -1;
		nextLoops = -1;
		this.loops = loops;

		// The action goes into the high bits; facing 1, action 2 gives 9. An out-of-range result
		// falls back to the bare facing.
		this.group = facing + ( action << 2 );

		if ( this.group >= AnimationData.groupCount( world.images.getImage( sheet, animType ) ) || this.group < 0 )
			this.group = facing;

		// lastGroup is the group seen at the last advanceFrame, so replaying the current group
		// keeps its frame.
		if ( lastGroup != this.group )
			frame = 0;
	}

	public final void resetAction()
	{
		// A queued group of 20 to 27 (actions 5 and 6) is left in place.
		if ( nextGroup >= 20
			 && nextGroup <= 27 )
			return;
		if ( group >= 4 )
		{
			group %= 4;
			// Back on the bare facing, the idle group repeats endlessly.
			loops = -1;
		}
	}

	public int directionTo( int targetX, int targetY, boolean diagonal )
	{
		Rect frameRect = AnimationData.frameRect( world.images.getImage( sheet, animType ), group, frame );
		int centerX = offsetX;
		int centerY = offsetY;
		if ( frameRect != null )
		{
			centerX += frameRect.x + frameRect.width / 2;
			centerY += frameRect.y + frameRect.height / 2;
		}

		// Vertical results are 0 or 1 and horizontal ones 2 or 3.
		int verticalDir = ( targetY - centerY > 0 ? 1 : 0 );
		int horizontalDir = ( targetX - centerX > 0 ? 3 : 2 );

		// With the frame centre at (10,10) and a target at (30,15), |dx| is larger, so diagonal
		// gives 3 and otherwise 1. Ties take the else branch.
		if ( Math.abs( targetX - centerX ) > Math.abs( ( targetY - centerY ) ) )
			return diagonal ? horizontalDir : verticalDir;
		else
			return diagonal ? verticalDir : horizontalDir;

	}

	public final int getAction()
	{
		// Uses the high part of the group, the part playAnimation fills from action.
		return group / 4;
	}

	public final boolean isAction( int action )
	{
		return ( group / 4 ) == action;
	}

	final int getFacing()
	{
		return group % 4;
	}
}
