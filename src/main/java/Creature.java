public final class Creature extends PathWalker {

	int		step		= 1;

	private SkillUnit		shadow	= null;

	private Skill		bitmap	= null;

	public Creature( GameWorld world, int petId )
	{
		super( world, PetLoader.pets[ petId ].kind, petId,
			   -1, -1, 4, 1 );

		// The sprite comes from the first skill of the pet at index startX, which the superclass
		// constructor sets from its arguments.
		bitmap = SkillIcons.getSkill( PetLoader.pets[ startX ].grid[ 0 ][ 0 ] );

		shadow = new SkillUnit( this.world, bitmap.iconIndex, bitmap.skillId, 1 );
		this.world.skillUnits.addElement( shadow );

		{
			step = 0;

			step++;
			// Every product term multiplies by (step - 1), which is 0 after the increment, so this
			// evaluates to 64; likewise 33, 44 and 34 below.
			physAttack = ( step + 14 ) / 2 * ( 0 * ( step - 1 ) ) + 64;
			physDefense = ( step + 14 ) / 2 * ( 0 * ( step - 1 ) ) + 33;
			magicAttack = ( step + 14 ) * ( 0 * ( step - 1 ) ) + 44;
			magicDefense = ( step + 14 ) / 4 * ( 0 * ( step - 1 ) ) + 34;
			exp = 0;
			// Assigned twice with the same step value; a single assignment gives the same fields.
			expToNext = PetLoader.expForLevel( step );

			exp = 0;
			expToNext = PetLoader.expForLevel( step );
		}
	}

	public final int directionTo( int targetX, int targetY, boolean diagonal )
	{
		// Facing is measured from the centre of the current frame's box plus the offset, or from
		// the offset alone when no box exists.
		Rect frameRect = AnimationData.frameRect( world.images.getImage( sheet, spriteId), group, frame );
		int centerX = offsetX;
		int centerY = offsetY;
		if ( frameRect != null )
		{
			centerX += frameRect.x + frameRect.width / 2;
			centerY += frameRect.y + frameRect.height / 2;
		}

		int verticalDir = ( targetY - centerY > 0 ? 1 : 0 );
		int horizontalDir = ( targetX - centerX > 0 ? 3 : 2 );

		// With diagonal false the dominant axis picks the other axis's direction; ties go to the
		// else branch.
		if ( Math.abs(targetX- centerX )  > Math.abs(( targetY - centerY )) )
			return diagonal ? horizontalDir : verticalDir;
		else
			return diagonal ? verticalDir : horizontalDir;
	}
}
