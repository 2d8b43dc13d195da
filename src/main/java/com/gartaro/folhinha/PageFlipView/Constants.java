package com.gartaro.folhinha.PageFlipView;

/**
 * Constants for the app,
 * including keys for the user preferences
 */
public class Constants {

	/**
	 * Keys under which the user preference values are stored and read.
	 */
	public static final String PREF_DURATION = "Duration";
	public static final String PREF_MESH_PIXELS = "MeshPixels";
    public static final String PREF_PAGE_MODE = "PageMode";

}
