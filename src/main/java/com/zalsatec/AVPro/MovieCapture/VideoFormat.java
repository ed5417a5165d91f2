package com.zalsatec.AVPro.MovieCapture;

/**
 * Video encode settings handed over by the native plugin. GetFormatAdjustmentForEncode reads the
 * requested values and writes adjustments back through the setters; every setter that changes a
 * value raises _Changed, which the native side reads to know the format was adjusted.
 */
public class VideoFormat
{
	public int _Width;
	public int _Height;
	public int _Bitrate;
	public double _FrameRate;
	/**
	 * No setter, so direct writes here never raise _Changed; the same holds for any field written
	 * directly.
	 */
	public int _IFrameInterval;
	public int _SliceHeight;
	public int _Plane0RowStride;
	public int _Plane1RowStride;
	public int _UVInterleaved;
	public int _UVOrder;
	public boolean _Rotate90;
	/**
	 * Never cleared in this class; once any setter changes a value it stays true.
	 */
	public boolean _Changed;

	public void setWidth( int width )
	{
		// Compound OR keeps an earlier change flagged; setting the same value again does not raise
		// it.
		_Changed |= ( _Width != width );
		_Width = width;
	}

	public void setHeight( int height )
	{
		_Changed |= ( _Height != height );
		_Height = height;
	}

	public void setBitrate( int bitrate )
	{
		_Changed |= ( _Bitrate != bitrate );
		_Bitrate = bitrate;
	}

	public void setFrameRate( double frameRate )
	{
		// Exact double comparison: any difference, however small, counts as a change.
		_Changed |= ( _FrameRate != frameRate );
		_FrameRate = frameRate;
	}

	public void setSliceHeight( int sliceHeight )
	{
		_Changed |= ( _SliceHeight != sliceHeight );
		_SliceHeight = sliceHeight;
	}

	public void setPlane0RowStride( int rowStride )
	{
		_Changed |= ( _Plane0RowStride != rowStride );
		_Plane0RowStride = rowStride;
	}

	public void setPlane1RowStride( int rowStride )
	{
		_Changed |= ( _Plane1RowStride != rowStride );
		_Plane1RowStride = rowStride;
	}

	public void setUVInterleaved( int uvInterleaved )
	{
		_Changed |= ( _UVInterleaved != uvInterleaved );
		_UVInterleaved = uvInterleaved;
	}

	public void setUVOrder( int uvOrder )
	{
		_Changed |= ( _UVOrder != uvOrder );
		_UVOrder = uvOrder;
	}

	public void setRotate90( boolean rotate90 )
	{
		_Changed |= ( _Rotate90 != rotate90 );
		_Rotate90 = rotate90;
	}
}
