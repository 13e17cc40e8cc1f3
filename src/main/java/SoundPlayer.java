/*
 * Manages up to 36 preloaded sound players in fixed slots and lets one play at a time according to
 * priority. Callers name a sound by its resource id: playSound loads it into the first free slot,
 * startSlot plays it, and the pause, resume and stop methods act on one id or on every slot. Four
 * parallel arrays indexed by slot hold the player, its resource id (-1 marks a free slot), the
 * media time saved on pause and the priority.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{
	private boolean exclusive = false;
	/**
	 * Slot started last by startSlot, or -1; pauseSound, stopAll, end of media and clearSlots
	 * reset it.
	 */
	private int playingSlot = -1;
	private boolean enabled = true;
	/**
	 * Set by pauseAll and cleared by resumeAll; while it is set, startSlot ignores requests.
	 */
	private boolean paused = false;
	private Player[] slots = new Player[36];
	private int[] resourceIds = new int[36];
	/**
	 * Media time captured by pauseSound; -1 means no saved position.
	 */
	private long[] times = new long[36];
	private int[] priorities = new int[36];
	
	public SoundPlayer()
	{
		for( int i = 0; i < 36; i++ )
		{
			resourceIds[i] = -1;
			times[i] = -1;
			priorities[i] = -1;
		}
	}
	
	// Loads the sound into a free slot; returns true only if it was already loaded.
	public final boolean playSound( int resourceId, ResourceLoader rl, int type, int defaultLoop, int priority )
	{
		if( isLoaded( resourceId ) )
			return true;
			
		int slot;
		if( ( slot = findFreeSlot() ) < 0 )
			return false;
			
		String contentType = null;
		// Type 1 selects AMR; any other type passes a null content type to Manager.createPlayer.
		switch( type )
		{
			case 1: 	
				contentType = "audio/amr";
				break;
				
			default:
				break;
		}
		
		try
		{
			InputStream soundStream = rl.openStream( resourceId );
			slots[slot] = Manager.createPlayer( soundStream, contentType );
			slots[slot].addPlayerListener( this );
			// Prefetching prepares the player before its first start; the volume is then set to 80
			// on the 0 to 100 scale if the control exists.
			slots[slot].prefetch();
			resourceIds[slot] = resourceId;
			times[slot] = -1;
			priorities[slot] = priority;
			
			VolumeControl volumeControl;
			if( ( volumeControl = (VolumeControl)slots[slot].getControl( "VolumeControl" ) ) != null )
				volumeControl.setLevel( 80 );
		}
		catch( IOException ioException )
		{
			// On failure the slot is released by resetting its resource id, so findFreeSlot can
			// reuse it.
			if( slots[slot] != null )
				slots[slot].close();
			slots[slot] = null;
			resourceIds[slot] = -1;
		}
		catch( MediaException mediaException )
		{
			if( slots[slot] != null )
				slots[slot].close();
			slots[slot] = null;
			resourceIds[slot] = -1;
		}
		return false;
	}
	
	/**
	 * Takes a resource id, not a slot index, and does nothing for an id that has not been loaded.
	 */
	public final void startSlot( int sound )
	{
		if( !enabled || paused )
			return;
			
		if(( sound = findSlot( sound )) < 0)
			return;
			
		int activePriority = 0;
		if( exclusive )
		{
			if( slots[sound] != null && slots[sound].getState() != Player.STARTED )
			{
				try
				{
					slots[sound].start();
					if( exclusive ) 
						return;
					
					playingSlot = sound;
					return;
				}
				catch( MediaException mediaException )
				{
					return;
				}
			}
		}
		else
		{
			if( playingSlot >= 0 && playingSlot < slots.length )
				activePriority = priorities[playingSlot];
				
			// A new sound preempts the current one only if its priority is equal or higher. For
			// example, while a priority 5 sound plays, a priority 3 request returns unchanged, and
			// a priority 5 request stops the current player and starts the new one. With nothing
			// playing, the threshold is 0.
			if( priorities[sound] >= activePriority )
			{
				try
				{
					if( playingSlot >= 0 )
						slots[playingSlot].stop();
						
					playingSlot = -1;
				}
				catch( MediaException mediaException ) { }
			}
			else return;
			
			try
			{
				slots[sound].start();
				playingSlot = sound;
			}
			catch( MediaException mediaException )
			{
				return;
			}
		}
	}
	
	public final void resumeSound( int sound )
	{
		if(( sound = findSlot( sound )) < 0)
			return;
			
		try
		{
			// A saved time of 0 or -1 means there is nothing to resume, and the saved time is then
			// reset to -1.
			if( slots[sound] != null && slots[sound].getState() != Player.STARTED && times[sound] > 0L )
			{
				slots[sound].setMediaTime( times[sound] );
				slots[sound].start();
			}
			else
				times[sound] = -1;
		}
		catch( MediaException mediaException )
		{
			times[sound] = -1;
		}
	}
	
	public final void pauseSound( int sound )
	{
		if(( sound = findSlot( sound )) < 0)
			return;
			
		times[sound] = -1;
		if( slots[sound] != null && slots[sound].getState() == Player.STARTED )
		{
			try
			{
				// The position is read before stopping so that resumeSound can seek back to it.
				times[sound] = slots[sound].getMediaTime();
				slots[sound].stop();
				playingSlot = -1;
			}
			catch( MediaException mediaException )
			{
			}
		}
	}
	
	public final void pauseAll()
	{
		paused = true;
		
		// Visits only loaded slots, each through its resource id.
		for( int i = 0; i < 36; i++ )
			if( resourceIds[i] != -1 )
				pauseSound( resourceIds[i] );
	}
	
	public final void resumeAll()
	{
		paused = false;
		
		for( int i = 0; i < 36; i++ )
			if( resourceIds[i] != -1 )
				resumeSound( resourceIds[i] );
	}
	
	public final void stopAll()
	{
		for( int i = 0; i < slots.length; i++ )
		{
			if( slots[i] != null && slots[i].getState() == Player.STARTED )
			{
				try
				{
					slots[i].stop();
				}
				catch( MediaException mediaexception ) { }
			}
		}
		
		playingSlot = -1;
	}
	
	public final void playerUpdate( Player player, String event, Object eventData )
	{
		if( event.equals( PlayerListener.END_OF_MEDIA ) )
			playingSlot = -1;
	}
	
	/**
	 * Closes and releases every player; priorities stay in place until the next playSound
	 * overwrites them.
	 */
	public final void clearSlots()
	{
		for( int i = 0; i < 36; i++ )
		{
			if( slots[i] != null )
				slots[i].close();
			slots[i] = null;
			times[i] = -1;
			resourceIds[i] = -1;
		}
		playingSlot = -1;
	}
	
	/**
	 * Stops playback before disabling; re-enabling does not restart anything.
	 */
	public final void setEnabled( boolean on )
	{
		if( !on )
			stopAll();
		enabled = on;
	}
	
	private boolean isLoaded( int resourceId )
	{
		for( int i = 0; i < resourceIds.length; i++ )
			if( resourceIds[i] == resourceId )
				return true;
				
		return false;
	}
	
	private int findFreeSlot()
	{
		for( int i = 0; i < resourceIds.length; i++ )
			if( resourceIds[i] == -1 )
				return i;
				
		return -1;
	}
	
	/**
	 * Returns the first slot holding the id; isLoaded performs the same search.
	 */
	private int findSlot( int resourceId )
	{
		for( int i = 0; i < resourceIds.length; i++ )
			if( resourceIds[i] == resourceId )
				return i;
				
		return -1;
	}
}
