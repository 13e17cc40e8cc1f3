/*
 * Maps numeric resource ids to file names and loads each named resource from the class path as an
 * image, a raw stream or an array of M3G objects. Every path is basePath followed directly by the
 * table entry, with no separator added.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

public final class ResourceLoader
{
	// Resource file names, indexed by id - 1000
	private static final String[] fileNames = {
	"Background01.m3g",
	"bell.amr",
	"bg_generic.png",
	"",
	"",
	"BootsBase.bmp",
	"BootsBlack.act",
	"BootsBlue.act",
	"BootsGreen.act",
	"BootsOrange.act",
	"BootsRed.act",
	"BootsWhite.act",
	"boxerstats.stats", 
	"cameraflash.png",
	"",
	"career_cursors.png",
	"count01.png",
	"count02.png",
	"count03.png",
	"count04.png",
	"count05.png",
	"count06.png",
	"count07.png",
	"count08.png",
	"count09.png",
	"count10.png",
	"createchamp_option_slider.png",
	"ealogo_ring.png",
	"ealogo_text.png",
	"easports.amr",
	"fg_fightnight.png",
	"fg_fightstats.png",
	"fight.png",
	"font.png",
	"fontblack.png",
	"font_ext.png",
	"font_gunplay.png",
	"font_gunplay_ext.png",
	"GlovesBase.bmp",
	"GlovesBlack.act",
	"GlovesBlue.act",
	"GlovesGreen.act",
	"GlovesOrange.act",
	"GlovesRed.act",
	"GlovesWhite.act",
	"HITMATH.amr",
	"",
	"hudtop_training.png",
	"hud_corners.png",
	"icon.bmp",
	"icon.png",
	"punch.amr",
	"preknockoutedging.png", 
	"preknockoutedgingB.png",
	"punchimpact01.png",
	"punchimpact02.png",
	"punchimpact03.png",
	"punchimpact04.png",
	"RefEight.amr",
	"RefFive.amr",
	"RefFour.amr",
	"RefNine.amr",
	"RefOne.amr",
	"RefOut.amr",
	"RefSeven.amr",
	"",
	"",
	"Refthree.amr",
	"RefTwo.amr",
	"Ring01.m3g",
	"ShortsBase.bmp",
	"ShortsBlack.act",
	"ShortsBlue.act", 
	"ShortsGreen.act",
	"ShortsOrange.act",
	"ShortsRed.act",
	"ShortsWhite.act",
	"Skin01.act",
	"Skin02.act",
	"Skin03.act",
	"Skin04.act",
	"Skin05.act",
	"Skin06.act",
	"SkinBase.bmp",
	"smallfont.png",
	"splash.png",
	"crowd.amr",
	"tencount.png",
	"ui_bg_careercentral.png",
	"ui_bg_createchamp.png",
	"ui_buttons.png",
	"ui_softkey.png",
	"ui_softkey_ingame.png",
	"vs.png",
	"animdata.mks",
	"animdata.mky",
	"strings_de.bin",
	"strings_en.bin",
	"strings_es.bin",
	"strings_fr.bin",
	"strings_it.bin",
	"modelanims.3da",
	"font.mxf",
	"fontblack.mxf",
	"font_ext.mxf",
	"font_gunplay.mxf",
	"font_gunplay_ext.mxf",
	"smallfont.mxf",
	};
	/**
	 * Prefix joined to each file name exactly as given; for example, "/res/" with id 1033 gives
	 * "/res/font.png".
	 */
	private String basePath;
	public final static int[] emptyInts = new int[0];
	
	/**
	 * Ids start at 1000, so id 1002 yields "bg_generic.png". An id below 1000 or past the end of
	 * the table throws ArrayIndexOutOfBoundsException.
	 */
	public static final String getResourceName( int id )
	{
		return fileNames[id - 1000];
	}
	
	public ResourceLoader()
	{
		// An empty prefix means names are resolved exactly as listed.
		this( "" );
	}
	
	public ResourceLoader( String basePath )
	{
		this.basePath = basePath;
	}
		
	/**
	 * Returns null when Image.createImage throws IOException, so callers must check for null.
	 */
	public final Image loadImage( int id )
	{
		try
		{
			return Image.createImage(basePath + getResourceName( id ));
		}
		catch( IOException ioexception )
		{
			return null;
		}
	}
	
	/**
	 * Returns whatever getResourceAsStream gives, which is null for a missing resource; the caller
	 * receives the stream while it is still open.
	 */
	public final InputStream openStream( int id )
	{
		return getClass().getResourceAsStream( basePath + getResourceName( id ));
	}
	
	/**
	 * Returns the root objects that Loader.load finds in the file, or null on IOException.
	 */
	public final Object3D[] loadModels( int id )
	{
		try
		{
			return Loader.load( basePath + getResourceName( id ));
		}
		catch ( IOException e )
		{
		}
		return null;
	}
}
