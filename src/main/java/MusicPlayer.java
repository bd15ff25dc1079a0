/*
 * Plays background MIDI tracks through one static MMAPI Player shared by all callers. When play
 * receives a new track id, it closes the old player, then loads, realizes and prefetches the new
 * resource, sets the volume and starts playback unless the owner is paused. Repeating the current
 * id only reapplies the volume and restarts. Static state is reset by cinitclone when the class
 * loads and by clears.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

	private MainScreen			owner			= null;

	private static MusicPlayer	instance;
	
	private static byte				currentTrack;
	static int						volume;
	private static Player			player;
	private VolumeControl			volumeControl;

	/**
	 * @return Singleton instance, created on first use.
	 */
	public static MusicPlayer getInstance( MainScreen owner )
	{
		if ( instance == null )
			instance = new MusicPlayer( owner );

		return instance;
	}

	/**
	 * Clamps to 0..100, so 150 is stored as 100 and -5 as 0. Only later play calls apply it to the
	 * player.
	 */
	public static void setVolume( int volume )
	{
		MusicPlayer.volume = volume;
		if ( MusicPlayer.volume < 0 )
			MusicPlayer.volume = 0;
		else
			if ( MusicPlayer.volume > 100 )
				MusicPlayer.volume = 100;
	}

	public final void play( byte trackId, int loopCount )
	{
		// -99 selects track 0 or 1 from owner.inCity.
		if ( trackId == -99 )
			trackId = (byte) ( owner.inCity ? 0 : 1 );

		if ( trackId == -1 )
		{
			if ( player != null )
			{
				try
				{
					// The player stays open and currentTrack is unchanged, so a later play of the
					// same id resumes through the else branch.
					if ( GameWorld.musicPlaying )
					{
						player.stop();
						GameWorld.musicPlaying = false;
					}
				}
				catch ( Exception err )
				{}
			}
			return;
		}

		if ( !GameWorld.musicPlaying )
			GameWorld.musicPlaying = true;

		// currentTrack starts at -99, so the first play of any track loads a player.
		if ( currentTrack != trackId )
		{
			if ( player != null )
			{
				try
				{
					player.stop();
					player.close();
					player = null;
				}
				catch ( Exception err )
				{}
			}

			currentTrack = trackId;
			String fileName = "";
			
			switch ( trackId )
			{
				case 0:
					fileName = "/1.mid";
					break;
				case 1:
					fileName = "/2.mid";
					break;
				case 2:
					fileName = "/g/7.mid";
					break;
			}

			try
			{
				InputStream stream = owner.midlet.getClass().getResourceAsStream( fileName );
				player = Manager.createPlayer( stream, "audio/midi" );
				player.setLoopCount( loopCount );

				player.realize(); // jsr135 dependency
				player.prefetch();

				volumeControl = (VolumeControl) player.getControl( "VolumeControl" );

				volumeControl.setLevel( volume );

				// While paused the track is prefetched but not started; a later play with the same
				// id starts it.
				if ( !owner.paused )
					player.start();

				stream.close();
			}
			catch ( Exception err )
			{}
		}

		else
		{
			if ( player != null )
			{
				try
				{
					volumeControl.setLevel( volume );
	
					if ( !owner.paused )
						player.start();
				}
				catch ( Exception e )
				{}
			}
		}
	}

	private MusicPlayer(MainScreen owner)
	{
		this.owner = owner;
	}

	static
	{
		Static.regClass( 14 );
		cinitclone();
	}

	public static void cinitclone()
	{
		instance = null;
		currentTrack = -99;
		volume = 10;
		player = null;
	}

	public static void clears()
	{
		instance = null;
		// As in cinitclone, -99 makes the next play load a player.
		currentTrack = -99;
		// Unlike cinitclone, which sets 10, this leaves the volume at 0.
		volume = 0;
		player = null;
	}
}
