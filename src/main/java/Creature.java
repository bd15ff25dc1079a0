public final class Creature extends PathWalker {

	int		level		= 1;

	private SkillUnit		petSkill	= null;

	private Skill		skill	= null;

	public Creature( GameWorld world, int petId )
	{
		super( world, PetLoader.pets[ petId ].sheet, petId,
			   -1, -1, 4, 1 );

		// The sprite comes from the first skill of the pet at index actorId, which the superclass
		// constructor sets from its arguments.
		skill = SkillIcons.getSkill( PetLoader.pets[ actorId ].skills[ 0 ][ 0 ] );

		petSkill = new SkillUnit( this.world, skill.animSheet, skill.skillId, 1 );
		this.world.skillUnits.addElement( petSkill );

		{
			level = 0;

			level++;
			// Every product term multiplies by (level - 1), which is 0 after the increment, so this
			// evaluates to 64; likewise 33, 44 and 34 below.
			physAttack = ( level + 14 ) / 2 * ( 0 * ( level - 1 ) ) + 64;
			physDefense = ( level + 14 ) / 2 * ( 0 * ( level - 1 ) ) + 33;
			magicAttack = ( level + 14 ) * ( 0 * ( level - 1 ) ) + 44;
			magicDefense = ( level + 14 ) / 4 * ( 0 * ( level - 1 ) ) + 34;
			exp = 0;
			// Assigned twice with the same level value; a single assignment gives the same fields.
			expToNext = PetLoader.expForLevel( level );

			exp = 0;
			expToNext = PetLoader.expForLevel( level );
		}
	}

	public final int directionTo( int targetX, int targetY, boolean diagonal )
	{
		// Facing is measured from the centre of the current frame's box plus the offset, or from
		// the offset alone when no box exists.
		Rect frameRect = AnimationData.frameRect( world.images.getImage( sheet, animType), group, frame );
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
