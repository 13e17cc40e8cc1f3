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
	private int playingSlot = -1;
	private boolean enabled = true;
	private boolean paused = false;
	private Player[] slots = new Player[36];
	private int[] imduids = new int[36];
	private long[] times = new long[36];
	private int[] priorities = new int[36];
	
	public SoundPlayer()
	{
		for( int i = 0; i < 36; i++ )
		{
			imduids[i] = -1;
			times[i] = -1;
			priorities[i] = -1;
		}
	}
	
	// Loads the sound into a free slot; returns true only if it was already loaded.
	public final boolean playSound( int ordinal, ResourceLoader rl, int type, int defaultLoop, int priority )
	{
		if( isLoaded( ordinal ) )
			return true;
			
		int slot;
		if( ( slot = findFreeSlot() ) < 0 )
			return false;
			
		String contentType = null;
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
			InputStream soundStream = rl.openStream( ordinal );
			slots[slot] = Manager.createPlayer( soundStream, contentType );
			slots[slot].addPlayerListener( this );
			slots[slot].prefetch();
			imduids[slot] = ordinal;
			times[slot] = -1;
			priorities[slot] = priority;
			
			VolumeControl volumeControl;
			if( ( volumeControl = (VolumeControl)slots[slot].getControl( "VolumeControl" ) ) != null )
				volumeControl.setLevel( 80 );
		}
		catch( IOException ioException )
		{
			if( slots[slot] != null )
				slots[slot].close();
			slots[slot] = null;
			imduids[slot] = -1;
		}
		catch( MediaException mediaException )
		{
			if( slots[slot] != null )
				slots[slot].close();
			slots[slot] = null;
			imduids[slot] = -1;
		}
		return false;
	}
	
	public final void startSlot( int ordinal )
	{
		if( !enabled || paused )
			return;
			
		if(( ordinal = findSlot( ordinal )) < 0)
			return;
			
		int activePriority = 0;
		if( exclusive )
		{
			if( slots[ordinal] != null && slots[ordinal].getState() != 400 )
			{
				try
				{
					slots[ordinal].start();
					if( exclusive ) 
						return;
					
					playingSlot = ordinal;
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
				
			if( priorities[ordinal] >= activePriority )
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
				slots[ordinal].start();
				playingSlot = ordinal;
			}
			catch( MediaException mediaException )
			{
				return;
			}
		}
	}
	
	public final void resumeSound( int ordinal )
	{
		if( (int)(ordinal = (int)findSlot( ordinal )) < 0 )
			return;
			
		try
		{
			if( slots[ordinal] != null && slots[ordinal].getState() != 400 && times[ordinal] > 0L )
			{
				slots[ordinal].setMediaTime( times[ordinal] );
				slots[ordinal].start();
			}
			else
				times[ordinal] = -1;
		}
		catch( MediaException mediaException )
		{
			times[ordinal] = -1;
		}
	}
	
	public final void pauseSound( int ordinal )
	{
		if(( ordinal = findSlot( ordinal )) < 0)
			return;
			
		// 400 is Player.STARTED
		times[ordinal] = -1;
		if( slots[ordinal] != null && slots[ordinal].getState() == 400 )
		{
			try
			{
				times[ordinal] = slots[ordinal].getMediaTime();
				slots[ordinal].stop();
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
		
		for( int i = 0; i < 36; i++ )
			if( imduids[i] != -1 )
				pauseSound( imduids[i] );
	}
	
	public final void resumeAll()
	{
		paused = false;
		
		for( int i = 0; i < 36; i++ )
			if( imduids[i] != -1 )
				resumeSound( imduids[i] );
	}
	
	public final void stopAll()
	{
		for( int i = 0; i < slots.length; i++ )
		{
			if( slots[i] != null && slots[i].getState() == 400 )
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
		if( event.equals( "endOfMedia" ) )
			playingSlot = -1;
	}
	
	public final void clearSlots()
	{
		for( int i = 0; i < 36; i++ )
		{
			if( slots[i] != null )
				slots[i].close();
			slots[i] = null;
			times[i] = -1;
			imduids[i] = -1;
		}
		playingSlot = -1;
	}
	
	public final void setEnabled( boolean on )
	{
		if( !on )
			stopAll();
		enabled = on;
	}
	
	private boolean isLoaded( int ordinal )
	{
		for( int i = 0; i < imduids.length; i++ )
			if( imduids[i] == ordinal )
				return true;
				
		return false;
	}
	
	private int findFreeSlot()
	{
		for( int i = 0; i < imduids.length; i++ )
			if( imduids[i] == -1 )
				return i;
				
		return -1;
	}
	
	private int findSlot( int ordinal )
	{
		for( int i = 0; i < imduids.length; i++ )
			if( imduids[i] == ordinal )
				return i;
				
		return -1;
	}
}
