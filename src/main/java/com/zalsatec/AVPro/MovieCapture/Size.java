package com.zalsatec.AVPro.MovieCapture;

/**
 * Mutable width and height; validatePortrait and validateLandscape write the fitted size back
 * into the instance they are given.
 */
public class Size
{
	public int width;
	public int height;

	/**
	 * Values are not checked; zero or negative sizes are kept as given.
	 */
	public Size( int width, int height )
	{
		this.width = width;
		this.height = height;
	}
}
