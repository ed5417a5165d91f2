/*
 * Connects the native movie-capture library to Android. A static initializer loads two native
 * libraries and calls nativeInit. Static methods then find MediaCodec encoders, adjust a requested
 * VideoFormat to what the chosen encoder accepts, and wrap AES-CBC decryption, PBKDF2 key
 * derivation and SHA-256 hashing. GetApplicationDataDir, UpdateMediaGallery and CheckPermission
 * call m_Context.get() directly, so setContext must run before any of them. For encoding, a codec
 * name from GetEncoderCodecNameFromType feeds GetMediaCodecInfo, GetVideoCodecCapabilities and
 * GetFormatAdjustmentForEncode. The last of these fits size, bitrate and frame rate, then probes a
 * live encoder for its input plane layout. Results come back as int arrays indexed by the
 * VIDEOCODECCAP_ and VIDEOCODECIMAGECAP_ constants.
 */
package com.zalsatec.AVPro.MovieCapture;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.util.Log;
import android.util.Range;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Manager
{
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	
	private static WeakReference<Context> m_Context;
	/**
	 * Tag passed to android.util.Log by the three active log methods. It is assigned only at the
	 * end of the static initializer.
	 */
	public static String TAG;
	
	static {
		// The order matters: load mediandk, then the capture library, then call nativeInit. A
		// native method can be called only after the library that implements it has loaded.
		MC_LOG_DEBUG("Loading library \"mediandk\"");
		System.loadLibrary("mediandk");
		
		MC_LOG_DEBUG("Loading library \"AVProMovieCaptureNative\"");
		System.loadLibrary("AVProMovieCaptureNative");
		
		nativeInit();
		
		TAG = "AVProMovieCapture";
	}
	
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	
	static public void setContext(Context context) {
		// Held weakly, so Manager does not keep the context alive. Once the context is collected,
		// get() returns null and the context-based methods return null or false, or do nothing.
		m_Context = new WeakReference<>(context);
	}
	
	/**
	 * Debug messages are discarded because the body is empty. Callers' arguments are still
	 * evaluated before the call.
	 */
	public static void MC_LOG_DEBUG(String msg, Object... replacements)
	{
	}
	
	public static void MC_LOG_INFO(String msg, Object... replacements)
	{
		// MessageFormat treats single quotes as escapes and braces as placeholders, so literal
		// braces in msg must be quoted, as GetAudioCodecCapabilities does.
		String ms = MessageFormat.format(msg, replacements);
		
		// stack[3] is taken as the frame that called this log method; the frames before it belong
		// to the stack walk and to this method. Only the last dot-separated part of the class name
		// is kept. A call from
		// com.zalsatec.AVPro.MovieCapture.Manager.GetFormatAdjustmentForEncode therefore prints
		// "Manager.GetFormatAdjustmentForEncode - ...". Calling through an extra wrapper would
		// report the wrapper instead.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String[] classNameSplit = stack[3].getClassName().split("\\.");
		String finalMsg = MessageFormat.format("💬️ {0}.{1} - {2}", classNameSplit[classNameSplit.length-1], stack[3].getMethodName(), ms );
		
		Log.i(TAG, finalMsg);
	}
	
	public static void MC_LOG_WARNING(String msg, Object... replacements)
	{
		// Same caller lookup and formatting as MC_LOG_INFO, but logged at warning level with a
		// different prefix.
		String ms = MessageFormat.format(msg, replacements);
		
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String[] classNameSplit = stack[3].getClassName().split("\\.");
		String finalMsg = MessageFormat.format("⚠️ {0}.{1} - {2}", classNameSplit[classNameSplit.length-1], stack[3].getMethodName(), ms );
		
		Log.w(TAG, finalMsg);
	}
	
	public static void MC_LOG_ERROR(String msg, Object... replacements)
	{
		// Same caller lookup and formatting as MC_LOG_INFO, but logged at error level.
		String ms = MessageFormat.format(msg, replacements);
		
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String[] classNameSplit = stack[3].getClassName().split("\\.");
		String finalMsg = MessageFormat.format("❌️ {0}.{1} - {2}", classNameSplit[classNameSplit.length-1], stack[3].getMethodName(), ms );
		
		Log.e(TAG, finalMsg);
	}
	
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	
	static final int VIDEOCODECCAP_BITRATE_LOWER = 0;
	/**
	 * Indices into the array returned by GetVideoCodecCapabilities. Each _LOWER/_UPPER pair holds
	 * the two ends of one capability range, and VIDEOCODECCAP_MAX is the array length.
	 */
	static final int VIDEOCODECCAP_BITRATE_UPPER = 1;
	static final int VIDEOCODECCAP_SUPPORTED_WIDTHS_LOWER = 2;
	static final int VIDEOCODECCAP_SUPPORTED_WIDTHS_UPPER = 3;
	static final int VIDEOCODECCAP_SUPPORTED_HEIGHTS_LOWER = 4;
	static final int VIDEOCODECCAP_SUPPORTED_HEIGHTS_UPPER = 5;
	static final int VIDEOCODECCAP_SUPPORTED_FRAMERATES_LOWER = 6;
	static final int VIDEOCODECCAP_SUPPORTED_FRAMERATES_UPPER = 7;
	static final int VIDEOCODECCAP_WIDTH_ALIGNMENT = 8;
	static final int VIDEOCODECCAP_HEIGHT_ALIGNMENT = 9;
	static final int VIDEOCODECCAP_COMPLEXITY_LOWER = 10;
	static final int VIDEOCODECCAP_COMPLEXITY_UPPER = 11;
	static final int VIDEOCODECCAP_QUALITY_LOWER = 12;
	static final int VIDEOCODECCAP_QUALITY_UPPER = 13;
	static final int VIDEOCODECCAP_SUPPORTED_PROFILES = 14;
	static final int VIDEOCODECCAP_SUPPORTED_LEVELS = 15;
	static final int VIDEOCODECCAP_MAX = 16;
	
	/**
	 * Indices into the plane-layout array built by GetVideoCodecImageCapabilities.
	 * GetFormatAdjustmentForEncode reads that array by the literal indices 0 to 4, so this order
	 * must stay as it is.
	 */
	static final int VIDEOCODECIMAGECAP_SLICEHEIGHT = 0;
	static final int VIDEOCODECIMAGECAP_PLANE_0_ROWSTRIDE = 1;
	static final int VIDEOCODECIMAGECAP_PLANE_1_ROWSTRIDE = 2;
	static final int VIDEOCODECIMAGECAP_UV_INTERLEAVED = 3;
	static final int VIDEOCODECIMAGECAP_UV_ORDER = 4;
	static final int VIDEOCODECIMAGECAP_MAX = 5;
	
	/**
	 * Values stored in the UV_INTERLEAVED and UV_ORDER slots. They match the literal 0 and 1
	 * written by GetVideoCodecImageCapabilities.
	 */
	static final int VIDEOCODECIMAGECAP_UV_INTERLEAVED_NO = 0;
	static final int VIDEOCODECIMAGECAP_UV_INTERLEAVED_YES = 1;
	static final int VIDEOCODECIMAGECAP_UV_ORDER_U_FIRST = 0;
	static final int VIDEOCODECIMAGECAP_UV_ORDER_V_FIRST = 1;
	
	private static native void nativeInit();
	
	/**
	 * Returns the application's private data directory from ApplicationInfo.dataDir, or null when
	 * the context has been collected.
	 */
	public static String GetApplicationDataDir() {

		MC_LOG_DEBUG("GetApplicationDataDir");

		Context context = m_Context.get();

		MC_LOG_DEBUG("GetApplicationDataDir - context: {0}", context);

		if( context == null ) {
			return null;
		}

		String dataDir = context.getApplicationInfo().dataDir;

		MC_LOG_DEBUG("GetApplicationDataDir - dataDir: {0}", dataDir);

		return dataDir;
	}

	/**
	 * Does nothing if the context is gone. The scan runs asynchronously. Passing null for the MIME
	 * types lets the scanner infer the type from the file extension. The callback logs the scanned
	 * path and the content URI it received.
	 */
	public static void UpdateMediaGallery( String filepath ) {

		Context context = m_Context.get();
		
		if (context != null)
			MediaScannerConnection.scanFile(
				context,
				new String[]{ filepath },
				null,
				(path,uri) -> { MC_LOG_INFO("Scanned {0} -> {1}", path, uri); }
			);
	}

	/**
	 * Always reports one audio input device, without querying the device.
	 */
	public static int GetAudioInputDeviceCount() {
		return 1;
	}

	/**
	 * Chooses the lookup from the MIME prefix. "video/avc" goes to the video search and
	 * "audio/mp4a-latm" to the audio search. Any other string logs a warning and returns null. The
	 * prefix check is case-sensitive. Null also comes back when no encoder supports the type.
	 */
	public static String GetEncoderCodecNameFromType( String mimeType ) {

		MC_LOG_DEBUG("GetEncoderCodecNameFromType - mimeType: {0}", mimeType);

		String codecName = null;

		if( mimeType.startsWith( "video" ) ) {

			codecName = GetVideoEncoderCodecFromType( mimeType );

		} else if ( mimeType.startsWith( "audio" ) ) {

			codecName = GetAudioEncoderCodecFromType( mimeType );
		}
		else
		{
			MC_LOG_WARNING("Unrecognised mime type: {0}", mimeType);
		}

		return( codecName );
	}

	/**
	 * Scans ALL_CODECS and skips decoders, even ones that share the requested name. It returns the
	 * first encoder whose name matches exactly and that lists mimeType, or null if none does.
	 */
	public static MediaCodecInfo GetMediaCodecInfo( String codecName, String mimeType ) {

		MediaCodecInfo result = null;
		
		MediaCodecList mediaCodecList = new MediaCodecList( MediaCodecList.ALL_CODECS );

		MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();

		for (MediaCodecInfo codecInfo : codecInfos) {

			if( !codecInfo.isEncoder() ) {
				continue;
			}

			if( codecInfo.getName().equals( codecName ) && isMimeTypeSupportedByMediaCodec(codecInfo, mimeType) ) {
				result = codecInfo;
				break;
			}
		}
		
		return( result );
	}

	/**
	 * Case-insensitive comparison, so "video/AVC" matches an encoder that lists "video/avc".
	 */
	private static boolean isMimeTypeSupportedByMediaCodec( MediaCodecInfo info, String mimeType ) {

		String[] types = info.getSupportedTypes();

		for( String t : types ) {
			if( t.equalsIgnoreCase( mimeType ) ) {
				return( true );
			}
		}

		return( false );
	}

	/**
	 * The format carries only the MIME type, so the choice is not limited by resolution, bitrate
	 * or frame rate. findEncoderForFormat returns null when no encoder fits.
	 */
	private static String GetVideoEncoderCodecFromType( String mimeType ) {

		MediaFormat format = new MediaFormat();
		format.setString( MediaFormat.KEY_MIME, mimeType );

		MediaCodecList list = new MediaCodecList( MediaCodecList.ALL_CODECS );

		String codecName = list.findEncoderForFormat( format );

		MC_LOG_DEBUG("GetVideoEncoderCodecFromType - codecName: {0}", codecName);

		return( codecName );
	}

	/**
	 * Returns null at the first missing layer: no codec info, no capabilities for the type, no
	 * encoder capabilities, or no video capabilities.
	 */
	public static int[] GetVideoCodecCapabilities( String codecName, String mimeType ) {

		MC_LOG_DEBUG("codecName: {0}, mimeType: {1}", codecName, mimeType);

		MediaCodecInfo mediaCodec = GetMediaCodecInfo( codecName, mimeType );

		if( mediaCodec == null ) {
			return( null );
		}

		MediaCodecInfo.CodecCapabilities codecCaps = mediaCodec.getCapabilitiesForType( mimeType );
		if( codecCaps == null ) {
			return( null );
		}

		MediaCodecInfo.EncoderCapabilities encodeCaps = codecCaps.getEncoderCapabilities();
		if( encodeCaps == null ) {
			return( null );
		}

		MediaCodecInfo.VideoCapabilities videoCaps = codecCaps.getVideoCapabilities();
		if( videoCaps == null ) {
			return( null );
		}

		int[] caps = new int[ VIDEOCODECCAP_MAX ];

		caps[ VIDEOCODECCAP_BITRATE_LOWER ]					= videoCaps.getBitrateRange().getLower();
		caps[ VIDEOCODECCAP_BITRATE_UPPER ]					= videoCaps.getBitrateRange().getUpper();
		caps[ VIDEOCODECCAP_SUPPORTED_WIDTHS_LOWER ]		= videoCaps.getSupportedWidths().getLower();
		caps[ VIDEOCODECCAP_SUPPORTED_WIDTHS_UPPER ]		= videoCaps.getSupportedWidths().getUpper();
		caps[ VIDEOCODECCAP_SUPPORTED_HEIGHTS_LOWER ]		= videoCaps.getSupportedHeights().getLower();
		caps[ VIDEOCODECCAP_SUPPORTED_HEIGHTS_UPPER ]		= videoCaps.getSupportedHeights().getUpper();
		// Frame-rate bounds are Doubles truncated by intValue, so a range of 29.97 to 60.0 is
		// stored as 29 to 60.
		caps[ VIDEOCODECCAP_SUPPORTED_FRAMERATES_LOWER ]	= videoCaps.getSupportedFrameRates().getLower().intValue();
		caps[ VIDEOCODECCAP_SUPPORTED_FRAMERATES_UPPER ]	= videoCaps.getSupportedFrameRates().getUpper().intValue();
		caps[ VIDEOCODECCAP_WIDTH_ALIGNMENT ]				= videoCaps.getWidthAlignment();
		caps[ VIDEOCODECCAP_HEIGHT_ALIGNMENT ]				= videoCaps.getHeightAlignment();
		caps[ VIDEOCODECCAP_COMPLEXITY_LOWER ]				= encodeCaps.getComplexityRange().getLower();
		caps[ VIDEOCODECCAP_COMPLEXITY_UPPER ]				= encodeCaps.getComplexityRange().getUpper();

		// getQualityRange needs API 28 (P). On older releases both quality slots hold 0.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
			caps[ VIDEOCODECCAP_QUALITY_LOWER ]				= encodeCaps.getQualityRange().getLower();
			caps[ VIDEOCODECCAP_QUALITY_UPPER ]				= encodeCaps.getQualityRange().getUpper();
		}
		else {
			caps[ VIDEOCODECCAP_QUALITY_LOWER ]				= 0;
			caps[ VIDEOCODECCAP_QUALITY_UPPER ]				= 0;
		}

		int profiles = 0;
		int levels = 0;

		// All profiles and all levels are ORed into two bitmasks, which drops the pairing between
		// them. For example, pairs (profile 1, level 0x200) and (profile 8, level 0x100) yield
		// profiles 9 and levels 0x300.
		for( int i=0; i<codecCaps.profileLevels.length; i++ ) {

			MC_LOG_DEBUG("codecCaps.profileLevels[{0}].level: {1}, .profile: {2}", i, codecCaps.profileLevels[i].level, codecCaps.profileLevels[i].profile );

			profiles |= codecCaps.profileLevels[i].profile;
			levels |= codecCaps.profileLevels[i].level;
		}

		caps[ VIDEOCODECCAP_SUPPORTED_PROFILES ]			= profiles;
		caps[ VIDEOCODECCAP_SUPPORTED_LEVELS ]				= levels;

		// The literal indices here match the VIDEOCODECCAP_ constants in order.
		MC_LOG_INFO("  supported bitrates: {0}-{1}", caps[0], caps[1]);
		MC_LOG_INFO("  supported widths: {0}-{1}", caps[2], caps[3]);
		MC_LOG_INFO("  supported heights: {0}-{1}", caps[4], caps[5]);
		MC_LOG_INFO("  supported framerates: {0}-{1}", caps[6], caps[7]);
		MC_LOG_INFO("  width alignment: {0}", caps[8]);
		MC_LOG_INFO("  height alignment: {0}", caps[9]);
		MC_LOG_INFO("  complexity range: {0}-{1}", caps[10], caps[11]);
		MC_LOG_INFO("  quality range: {0}-{1}", caps[12], caps[13]);
		MC_LOG_INFO("  supported profiles: {0}", caps[14]);
		MC_LOG_INFO("  supported levels: {0}", caps[15]);

		return( caps );
	}
	
	/**
	 * Adjusts videoFormat in place through its setters so the named encoder accepts it. It returns
	 * false when the codec lookup or the plane-layout probe fails. When the original size and rate
	 * are supported, it returns true right after storing the layout, whether or not the bitrate
	 * changed. Otherwise it fits the size, possibly rotating portrait to landscape, clamps the
	 * frame rate, stores the layout and returns videoFormat._Changed.
	 */
	public static boolean GetFormatAdjustmentForEncode( String codecName, String mimeType, VideoFormat videoFormat, boolean disableRotation )
	{
		MC_LOG_DEBUG("GetFormatAdjustmentForEncode");

		// Get media codec info
		android.media.MediaCodecInfo mediaCodecInfo = GetMediaCodecInfo( codecName, mimeType );
		
		if (mediaCodecInfo == null)
		{
			MC_LOG_DEBUG("failed to get media codec info");
			return( false );
		}
		
		codecName = mediaCodecInfo.getName();
		MC_LOG_INFO("media codec name: {0}", codecName);
		
		// Validate the configuration
		android.media.MediaCodecInfo.CodecCapabilities caps = mediaCodecInfo.getCapabilitiesForType(mimeType);
		if (caps == null)
		{
			MC_LOG_DEBUG("failed to get codec caps");
			return( false );
		}
		
		android.media.MediaCodecInfo.VideoCapabilities vidCaps = caps.getVideoCapabilities();
		if (vidCaps == null)
		{
			MC_LOG_DEBUG("failed to get video caps");
			return( false );
		}
		
		{
			// These three ranges are only logged; the adjustment below queries them again.
			Range<Integer> range = vidCaps.getBitrateRange();
			MC_LOG_INFO("supported bitrates: [{0}-{1}]", range.getLower(), range.getUpper());
		}
		
		{
			Range<Integer> range = vidCaps.getSupportedWidths();
			MC_LOG_INFO("supported widths: [{0}-{1}]", range.getLower(), range.getUpper());
		}
		
		{
			Range<Integer> range = vidCaps.getSupportedHeights();
			MC_LOG_INFO("supported heights: [{0}-{1}]", range.getLower(), range.getUpper());
		}

		int widthAlign = vidCaps.getWidthAlignment();
		MC_LOG_INFO("width alignment: {0}", widthAlign);

		int heightAlign = vidCaps.getHeightAlignment();
		MC_LOG_INFO("height alignment: {0}", heightAlign);

		int videoWidth = videoFormat._Width;
		int videoHeight = videoFormat._Height;
		int inBitRate = videoFormat._Bitrate;
		double videoFrameRate = videoFormat._FrameRate;

		// Adjust bitrate if out of range
		{
			Range<Integer> range = vidCaps.getBitrateRange();
			// Range.clamp moves an out-of-range bitrate to the nearest bound. With a range of
			// 64000 to 40000000, a request of 80000000 becomes 40000000. The later probes use this
			// clamped value.
			if( !range.contains(inBitRate) ) {
				inBitRate = range.clamp( inBitRate );
				MC_LOG_INFO("bitrate adjusted from: {0}, to: {1}", videoFormat._Bitrate, inBitRate);
				videoFormat.setBitrate( inBitRate );
			}
		}

		// Check video size and frame rate
		boolean areVideoSizeAndFrameRateOK = vidCaps.areSizeAndRateSupported( videoWidth, videoHeight, videoFrameRate );

		// Fast path: size and rate are left untouched; only the plane layout is probed and stored.
		if( areVideoSizeAndFrameRateOK ) {

			MC_LOG_DEBUG("width: {0}, height: {1}, framerate: {2} are ok", videoWidth, videoHeight, videoFrameRate );

			int[] planeLayout = GetVideoCodecImageCapabilities( codecName, mimeType, videoWidth, videoHeight, inBitRate, (float)videoFrameRate, (float)videoFormat._IFrameInterval );

			if( planeLayout!= null ) {
				// Slots 0 to 4 are SLICEHEIGHT, PLANE_0_ROWSTRIDE, PLANE_1_ROWSTRIDE,
				// UV_INTERLEAVED and UV_ORDER.
				videoFormat.setSliceHeight( planeLayout[ 0 ] );
				videoFormat.setPlane0RowStride( planeLayout[ 1 ] );
				videoFormat.setPlane1RowStride( planeLayout[ 2 ] );
				videoFormat.setUVInterleaved( planeLayout[ 3 ] );
				videoFormat.setUVOrder( planeLayout[ 4 ] );
			}
			else {
				return( false );
			}

			return( true );
		}

		MC_LOG_DEBUG("width: {0}, height: {1}, framerate: {2} are NOT supported", videoWidth, videoHeight, videoFrameRate );

		// The validate methods write their result back into this object's width and height fields.
		Size size = new Size( videoWidth, videoHeight );
		
		// Portrait source: fit it to the encoder limits, and unless rotation is disabled, try a rotated landscape size too
		if( size.height > size.width ) {

			validatePortrait( vidCaps, size );

			// Landscape is tried only when fitting the portrait size shrank a dimension. Suppose
			// an encoder's largest height is 1080 and the input is 1080x1920. Portrait becomes
			// 608x1080: 1080*1080/1920 is 607, which AlignValue rounds up to 608. Landscape
			// 1920x1080 may fit unchanged, giving an area of 2073600 against 656640, so the code
			// rotates.
			if ( !disableRotation  && (size.width < videoWidth || size.height < videoHeight) ) {
				// Try landscape
				Size landscapeSize = new Size(videoHeight, videoWidth);
				validateLandscape(vidCaps, landscapeSize);
				// Choose size with the "best" area (i.e. biggest, within the encoder constraints)
				int sizeArea = size.width * size.height;
				int landscapeSizeArea = landscapeSize.width * landscapeSize.height;
				
				MC_LOG_DEBUG("portraitArea: {0}, landscapeArea: {1}", sizeArea, landscapeSizeArea);
				
				// Only a strictly larger landscape area switches. A tie keeps portrait.
				if (landscapeSizeArea > sizeArea) {
					MC_LOG_INFO("Capturing in landscape as the encoder has better support for this resolution.");
					size = landscapeSize;
					videoFormat.setRotate90(true);
				}
			}
		}
		else {

			// Square sizes also take the landscape path, since only height greater than width
			// counts as portrait.
			validateLandscape( vidCaps, size );
		}

		videoWidth = size.width;
		videoHeight = size.height;

		//**** Framerate

		Range<Double> range = vidCaps.getSupportedFrameRatesFor( AlignValue(videoWidth, widthAlign), AlignValue(videoHeight, heightAlign) );
		if( !range.contains( videoFrameRate ) ) {

			MC_LOG_INFO("src frame rate of {0} is outside the supported range of [{1}-{2}]", videoFrameRate, range.getLower(), range.getUpper());

			videoFrameRate = range.clamp( videoFrameRate );

			MC_LOG_INFO("new frame rate: {0}", videoFrameRate);
		}

		// These setters write the final size and rate. The return value below is
		// videoFormat._Changed as left by the setters called in this method.
		videoFormat.setWidth( videoWidth );
		videoFormat.setHeight( videoHeight );
		videoFormat.setFrameRate( videoFrameRate );

		int[] planeLayout = GetVideoCodecImageCapabilities( codecName, mimeType, videoWidth, videoHeight, inBitRate, (float)videoFrameRate, (float)videoFormat._IFrameInterval );

		if( planeLayout!= null ) {
			videoFormat.setSliceHeight( planeLayout[ 0 ] );
			videoFormat.setPlane0RowStride( planeLayout[ 1 ] );
			videoFormat.setPlane1RowStride( planeLayout[ 2 ] );
			videoFormat.setUVInterleaved( planeLayout[ 3 ] );
			videoFormat.setUVOrder( planeLayout[ 4 ] );
		}
		else {
			return( false );
		}

		MC_LOG_INFO("video format has{0}changed", videoFormat._Changed ? " " : " NOT ");

		return( videoFormat._Changed );
	}

	/**
	 * Finds the real input buffer layout by starting a throwaway encoder. It configures the
	 * encoder with flexible YUV420 at the given settings and reads slice-height. It then writes a
	 * marker byte into the first byte of each Image plane and reads the flat input ByteBuffer back
	 * at computed offsets to see where the chroma planes sit. Each return after the codec is
	 * created stops it if started and releases it.
	 */
	private static int[] GetVideoCodecImageCapabilities( String codecName, String mimeType, int videoWidth, int videoHeight, int videoBitRate, float videoFrameRate, float videoIFrameInterval ) {

		int planeRowAlignment = 2;		// Row stride alignment, 16 on MTK encoders

		// Codec names starting with "OMX.MTK" get 16-byte row alignment, and their chroma row
		// stride is derived from the luma stride instead of being read.
		boolean is_M_MTK = codecName.startsWith( "OMX.MTK" );

		if( is_M_MTK ) {
			planeRowAlignment = 16;
		}

		MediaFormat configFormat = new MediaFormat();
		configFormat.setInteger( MediaFormat.KEY_WIDTH , videoWidth );
		configFormat.setInteger( MediaFormat.KEY_HEIGHT, videoHeight );
		configFormat.setInteger( MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible );
		configFormat.setInteger( MediaFormat.KEY_BIT_RATE, videoBitRate );
		configFormat.setFloat( MediaFormat.KEY_FRAME_RATE, videoFrameRate );
		configFormat.setFloat( MediaFormat.KEY_I_FRAME_INTERVAL , videoIFrameInterval );
		configFormat.setString( MediaFormat.KEY_MIME, mimeType );

		MC_LOG_DEBUG("configFormat: {0}", configFormat);

		MediaCodec mediaCodec;
		try {
			mediaCodec = MediaCodec.createByCodecName( codecName );
		}
		catch( Exception e ) {
			MC_LOG_ERROR("Failed to create media codec, error: {0}", e.toString());
			return( null );
		}
		
		try {
			mediaCodec.configure( configFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE );
		}
		catch( Exception e ) {
			MC_LOG_ERROR("Failed to configure media codec, error: {0}", e.getMessage());
			mediaCodec.release();
			return( null );
		}
		
		int[] layout = new int[ VIDEOCODECIMAGECAP_MAX ];

		mediaCodec.start();

		MediaFormat inputFormat = mediaCodec.getInputFormat();

		MC_LOG_DEBUG("inputFormat: {0}", inputFormat);

		// Falls back to videoHeight because getInteger throws when "slice-height" is absent from
		// the input format.
		int sliceHeight = videoHeight;

		try {
			sliceHeight = inputFormat.getInteger( "slice-height" );
		}
		catch( Exception e ) {
			MC_LOG_DEBUG("Failed to get slice height from format, error: {0}", e.getMessage());
		}

		layout[ VIDEOCODECIMAGECAP_SLICEHEIGHT ] = sliceHeight;

		int bufIndex;

		// Polls with a 10000-microsecond (10 ms) timeout until the codec hands out an input
		// buffer. A negative index means none is available yet.
		do {

			bufIndex = mediaCodec.dequeueInputBuffer( 10000 );

		} while( bufIndex < 0 );

		Image inputImage = mediaCodec.getInputImage( bufIndex );

		if( inputImage == null ) {
			MC_LOG_ERROR("Failed to get input image from the media codec");

			mediaCodec.stop();
			mediaCodec.release();
			return( null );
		}
		else {

			// For flexible YUV420 images, planes 0, 1 and 2 are Y, U and V. Their offsets inside
			// the underlying buffer are what this probe tries to learn.
			Image.Plane[] imagePlanes = inputImage.getPlanes();

			int plane0RowStride = imagePlanes[ 0 ].getRowStride();
			int plane1PixelStride = imagePlanes[ 1 ].getPixelStride();
			int plane1RowStride = imagePlanes[ 1 ].getRowStride();

			if( is_M_MTK ) {

				// Ensure row strides lengths are aligned
				plane0RowStride = AlignValue( plane0RowStride, planeRowAlignment );
				// For example, a luma stride of 1080 rounds up to 1088, giving a chroma stride of
				// 544.
				plane1RowStride = (plane0RowStride >> 1);
			}

			MC_LOG_DEBUG("plane0RowStride: {0}", plane0RowStride);
			layout[ VIDEOCODECIMAGECAP_PLANE_0_ROWSTRIDE ] = plane0RowStride;

			MC_LOG_DEBUG("plane1RowStride: {0}", plane1RowStride);
			layout[ VIDEOCODECIMAGECAP_PLANE_1_ROWSTRIDE ] = plane1RowStride;

			MC_LOG_DEBUG("plane1PixelStride: {0}", plane1PixelStride);
			// A chroma pixel stride of 2 means U and V samples alternate in one plane
			// (semi-planar). Any other stride is recorded as not interleaved.
			layout[ VIDEOCODECIMAGECAP_UV_INTERLEAVED ] = (plane1PixelStride==2) ? 1 : 0;

			// Three distinct marker values, so the byte read back at an offset shows which plane's
			// first sample lies there.
			final int U_VALUE = 0x55;		// = 85
			final int V_VALUE = 0x56;		// = 86
			final int Y_VALUE = 0x59;		// = 89

			// Mark the first byte of each plane so the plane order can be read back from the raw buffer
			for( int p=0; p<3; p++ ) {

				byte value;

				ByteBuffer planeBuffer = imagePlanes[ p ].getBuffer();

				switch( p ) {

					case 0:
						value = (byte)Y_VALUE;
						break;

					case 1:
						value = (byte)U_VALUE;
						break;

					default:
						value = (byte)V_VALUE;
						break;
				}

				// put writes at the plane buffer's current position, which is the start of a
				// freshly obtained plane, so each marker lands on that plane's first sample.
				planeBuffer.put( value );
			}

			inputImage.close(); // Release the image; its data stays in the input buffer

			ByteBuffer inputBuffer = mediaCodec.getInputBuffer( bufIndex );

			if( inputBuffer == null ) {
				MC_LOG_ERROR("Failed to get input buffer from the media codec");

				mediaCodec.stop();
				mediaCodec.release();
				return( null );
			}
			else {

				MC_LOG_DEBUG("sliceHeight: {0}", sliceHeight);

				// Assumes the luma plane fills plane0RowStride*sliceHeight bytes before chroma
				// begins. With a stride of 1280 and a slice height of 720, the first chroma byte
				// is read at 921600. In planar layouts the second chroma plane follows half of
				// plane1RowStride*sliceHeight later: with a stride of 640, that is
				// 921600+230400=1152000. In interleaved layouts it is the very next byte.
				int plane1Pos = (plane0RowStride * sliceHeight);
				MC_LOG_DEBUG("plane1Pos: {0}", plane1Pos);
				byte plane1Byte = inputBuffer.get( plane1Pos );
				byte plane2Byte;

				if( plane1PixelStride == 2 ) {

					plane2Byte = inputBuffer.get( plane1Pos+1 );
				}
				else {

					int plane2Pos = plane1Pos + ((plane1RowStride*sliceHeight)/2);
					MC_LOG_DEBUG("plane2Pos: {0}", plane2Pos);
					plane2Byte = inputBuffer.get( plane2Pos );
				}

				int uvOrder;

				// The marker values are below 0x80, so comparing the signed bytes read back with
				// the int constants works without masking.
				if( plane1Byte == U_VALUE && plane2Byte == V_VALUE ) {
					uvOrder = 0;
				}
				else if( plane1Byte == V_VALUE && plane2Byte == U_VALUE ) {
					uvOrder = 1;
				}
				else {
					uvOrder = 0;	// Unknown or an interleaved format, default to U first
				}

				layout[ VIDEOCODECIMAGECAP_UV_ORDER ] = uvOrder;		// 0==U then V, 1== V then U
			}
		}

		mediaCodec.stop();
		mediaCodec.release();

		// Logs the detected layout: interleaved or planar, with U or V first.
		if( layout[ VIDEOCODECIMAGECAP_UV_INTERLEAVED ] == 1 ) {
			if( layout[ VIDEOCODECIMAGECAP_UV_ORDER ] == 0 ) {
				MC_LOG_INFO("Colour format is YUV8_420_Biplanar" );
			}
			else {
				MC_LOG_INFO("Colour format is YVU8_420_Biplanar" );
			}
		}
		else {
			if( layout[ VIDEOCODECIMAGECAP_UV_ORDER ] == 0 ) {
				MC_LOG_INFO("Colour format is YUV8_420" );
			}
			else {
				MC_LOG_INFO("Colour format is YVU8_420" );
			}
		}

		return( layout );
	}

	/**
	 * Looks up the named encoder's audio capabilities and logs its bitrate range, maximum input
	 * channel count, supported sample rates and profile/level pairs. It returns null early if any
	 * lookup layer is missing.
	 */
	private static int[] GetAudioCodecCapabilities( String codecName, String mimeType ) {

		MC_LOG_DEBUG("codecName: {0}, mimeType: {1}", codecName, mimeType);

		MediaCodecInfo mediaCodec = GetMediaCodecInfo( codecName, mimeType );

		if( mediaCodec == null ) {
			return( null );
		}

		MediaCodecInfo.CodecCapabilities codecCaps = mediaCodec.getCapabilitiesForType( mimeType );
		if( codecCaps == null ) {
			return( null );
		}

		MediaCodecInfo.AudioCapabilities audioCaps = codecCaps.getAudioCapabilities();
		if( audioCaps == null ) {
			return( null );
		}

		Range<Integer> abrRange = audioCaps.getBitrateRange();

		MC_LOG_DEBUG("  bitrateRange: {0}-{1}", abrRange.getLower(), abrRange.getUpper());

		int maxIpCh = audioCaps.getMaxInputChannelCount();

		MC_LOG_DEBUG("  maxInputChannelCount: {0}", maxIpCh);

		int[] sampleRates = audioCaps.getSupportedSampleRates();

		String[] sampleRatesText = new String[ sampleRates.length ];

		for( int i=0; i<sampleRates.length; i++ ) {
			sampleRatesText[ i ] = Integer.toString( sampleRates[ i ] );
		}

		MC_LOG_DEBUG("  supportedSampleRates: {0}", String.join(", ", sampleRatesText ) );

		MediaCodecInfo.CodecProfileLevel[] profiles = codecCaps.profileLevels;

		if( profiles.length > 0 ) {

			String[] profilesText = new String[ profiles.length ];

			for( int i=0; i<profiles.length; i++ ) {

				// The quoted braces print as literal braces, giving entries like "{ 2, 0 }".
				// MessageFormat applies locale number grouping, so large values may print with
				// separators.
				profilesText[ i ] = MessageFormat.format( "'{' {0}, {1} '}'", profiles[ i ].profile , profiles[ i ].level );
			}

			String profileTxt = String.join(", ", profilesText );

			MC_LOG_DEBUG("  supportedProfileLevels: {0}", profileTxt);
		}

		return( null );
	}

	private static String GetAudioEncoderCodecFromType( String mimeType ) {

		MediaFormat format = new MediaFormat();
		format.setString( MediaFormat.KEY_MIME, mimeType );

		MediaCodecList list = new MediaCodecList( MediaCodecList.ALL_CODECS );

		// Same type-only encoder search as GetVideoEncoderCodecFromType; it then logs that
		// encoder's audio details.
		String codecName = list.findEncoderForFormat( format );

		MC_LOG_DEBUG("GetAudioEncoderCodecFromType - codecName: {0}", codecName);

		GetAudioCodecCapabilities( codecName, mimeType );

		return( codecName );
	}

	/**
	 * Returns false when the context is gone or the permission is denied. It is true only for
	 * PERMISSION_GRANTED from checkSelfPermission, which needs API 23.
	 */
	public static boolean CheckPermission( String permission ) {

		Context context = m_Context.get();

		if( context == null ) {
			return( false );
		}

		if( context.checkSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED ) {
			return( true );
		}

		return( false );
	}

	/**
	 * alignTo must be a power of two for -alignTo to act as a mask. Positive values below alignTo,
	 * where val & mask is zero, come back unchanged. Other values round up to the next multiple.
	 * For example, AlignValue(607,2) is 608, AlignValue(606,2) is 606, AlignValue(1918,16) is 1920
	 * and AlignValue(1,16) is 1.
	 */
	private static int AlignValue( int val, int alignTo ) {

		final int mask = -alignTo;

		if( (val & mask) == 0 ) {
			return( val );
		}

		return( ((val + alignTo - 1) & mask) );
	}

	/**
	 * Fits a strictly portrait size in place; null or non-portrait input is left as it is. The
	 * height is clamped to the encoder's overall height range first. The width is then checked
	 * against the widths allowed for that aligned height. Each clamp rescales the other side from
	 * the original aspect ratio, because size keeps its input values until the end, and rounds it
	 * up to even.
	 */
	private static void validatePortrait( MediaCodecInfo.VideoCapabilities vidCaps, Size size ) {

		if( size == null || size.width >= size.height ) {
			MC_LOG_DEBUG("size is not valid for a portrait layout");
			return;
		}

		Range<Integer> range = vidCaps.getSupportedHeights();

		int widthAlign = vidCaps.getWidthAlignment();
		int heightAlign = vidCaps.getHeightAlignment();

		int videoWidth = size.width;
		int videoHeight = size.height;

		//**** Constrain by height first

		if( videoHeight > range.getUpper() ) {

			MC_LOG_INFO("src height of {0} is greater than the maximum supported height of {1}", videoHeight, range.getUpper());

			videoHeight = range.getUpper();

			// Scales the width by the height ratio using the original height. For 1080x1920
			// clamped to a height of 1080, this gives 607, rounded up to 608.
			videoWidth = AlignValue( ((videoWidth*videoHeight)/size.height), 2);

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}
		else if( videoHeight < range.getLower() ) {

			MC_LOG_INFO("src height of {0} is less than the minimum supported height of {1}", videoHeight, range.getLower());

			videoHeight = range.getLower();

			videoWidth = AlignValue( ((videoWidth*videoHeight)/size.height), 2);

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}

		//**** Constrain by width knowing height is within the set range

		range = vidCaps.getSupportedWidthsFor( AlignValue(videoHeight, heightAlign) );

		MC_LOG_INFO("supported widths for height of {0} are [{1}-{2}]", videoHeight, range.getLower(), range.getUpper());

		if( videoWidth > range.getUpper() ) {

			MC_LOG_INFO("width of {0} is greater than the maximum supported width of {1}", videoWidth, range.getUpper());

			videoWidth = range.getUpper();

			// Rescales the height from the original aspect at the new width, so a height clamped
			// earlier may be replaced here.
			videoHeight = AlignValue( ((size.height*videoWidth)/size.width),2 );

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}
		else if( videoWidth < range.getLower() ) {

			MC_LOG_INFO("width of {0} is less than the minimum supported width of {1}", videoWidth, range.getLower());

			videoWidth = range.getLower();

			videoHeight = AlignValue( ((size.height*videoWidth)/size.width),2 );

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}

		size.width = videoWidth;
		size.height = videoHeight;
	}

	/**
	 * Mirror of validatePortrait for landscape or square sizes: width is constrained first, then
	 * height against the heights allowed for the aligned width. For 3840x2160 with a maximum width
	 * of 1920, the height becomes 2160*1920/3840 = 1080, giving 1920x1080.
	 */
	private static void validateLandscape( MediaCodecInfo.VideoCapabilities vidCaps, Size size ) {

		if( size == null || size.height > size.width ) {
			MC_LOG_DEBUG("size is not valid");
			return;
		}

		Range<Integer> range = vidCaps.getSupportedWidths();

		int widthAlign = vidCaps.getWidthAlignment();
		int heightAlign = vidCaps.getHeightAlignment();

		int videoWidth = size.width;
		int videoHeight = size.height;

		//**** Constrain by width first

		if( videoWidth > range.getUpper() ) {

			MC_LOG_INFO("src width of {0} is greater than the maximum supported width of {1}", videoWidth, range.getUpper());

			videoWidth = range.getUpper();

			videoHeight = AlignValue( ((videoHeight*videoWidth)/size.width),2 );

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}
		else if( videoWidth < range.getLower() ) {

			MC_LOG_INFO("src width of {0} is less than the minimum supported width of {1}", videoWidth, range.getLower());

			videoWidth = range.getLower();

			videoHeight = AlignValue( ((videoHeight*videoWidth)/size.width),2 );

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}

		//**** Constrain by height knowing width is within the set range

		range = vidCaps.getSupportedHeightsFor( AlignValue(videoWidth, widthAlign) );

		MC_LOG_INFO("supported heights for width of {0} are [{1}-{2}]", videoWidth, range.getLower(), range.getUpper());

		if( videoHeight > range.getUpper() ) {

			MC_LOG_INFO("height of {0} is greater than the maximum supported height of {1}", videoHeight, range.getUpper());

			videoHeight = range.getUpper();

			// Rescales the width from the original aspect at the new height, overriding the
			// earlier width adjustment.
			videoWidth = AlignValue( ((size.width*videoHeight)/size.height), 2);

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}
		else if( videoHeight < range.getLower() ) {

			MC_LOG_INFO("height of {0} is less than the minimum supported height of {1}", videoHeight, range.getLower());

			videoHeight = range.getLower();

			videoWidth = AlignValue( ((size.width*videoHeight)/size.height), 2);

			MC_LOG_INFO("new width: {0}, height: {1}", videoWidth, videoHeight);
		}

		size.width = videoWidth;
		size.height = videoHeight;
	}



	//---------------------------------------------------------------
	// JAVA <-> JNI AES ENCRYPT/DECRYPT
	//---------------------------------------------------------------
	public static Cipher CreateCryptor(int mode, byte[] key, byte[] iv)
	{
		// Only DECRYPT_MODE is accepted; any other mode returns null without creating a cipher.
		if (mode != Cipher.DECRYPT_MODE) {
			Manager.MC_LOG_DEBUG("Only decrypt mode is supported currently");
			return null;
		}

		Cipher cryptor;

		try {
			// AES in CBC mode with PKCS5 padding. Failures in getInstance or init are logged and
			// turned into a null return.
			cryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (Exception e) {
			Manager.MC_LOG_DEBUG("Failed to create cipher, exception: " + e.getLocalizedMessage());
			return null;
		}

		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

		try {
			// init fails, and null is returned, unless the key is 16, 24 or 32 bytes and the IV is
			// 16 bytes.
			cryptor.init(mode, secretKeySpec, new IvParameterSpec(iv));
		} catch (Exception e) {
			Manager.MC_LOG_DEBUG("Failed to initialise cipher, exception: " + e.getLocalizedMessage());
			return null;
		}

		return cryptor;
	}

	/**
	 * Decrypts from input's position to its limit into output, advancing both buffers. It returns
	 * the number of bytes written, or -1 after logging any exception, including output lacking
	 * room. With padding in decrypt mode, the final block is held back until FinaliseCryptor.
	 */
	public static int UpdateCryptor(Cipher cryptor, ByteBuffer input, ByteBuffer output)
	{
		int result = -1;

		try {
			result = cryptor.update(input, output);
		} catch (ProviderException e) {
			Manager.MC_LOG_DEBUG("error: " + e.getLocalizedMessage());
			Manager.MC_LOG_DEBUG("cause: " + e.getCause());
		} catch (ShortBufferException e) {
			Manager.MC_LOG_DEBUG("outBuf is not large enough, error: " + e);
		} catch (Exception e) {
			Manager.MC_LOG_DEBUG("An unknown exception occurred, error: " + e);
		}

		return result;
	}

	/**
	 * Flushes the block held back by the cipher with padding removed, then appends it at buffer's
	 * position. It returns the byte count, or -1 if doFinal fails (for example on bad padding) or
	 * the buffer lacks space.
	 */
	static public int FinaliseCryptor(Cipher cryptor, ByteBuffer buffer)
	{
		int numBytes = -1;

		try {
			byte[] data = cryptor.doFinal();

			buffer.put(data);

			numBytes = data.length;
		} catch (Exception e) {
			Manager.MC_LOG_DEBUG("Failed to finalise, error: " + e.getLocalizedMessage());
		}

		return numBytes;
	}
	// KEY DERIVATION / SHA256
	public static int KeyDerivationPBKDF(ByteBuffer password, ByteBuffer salt, int iterationCount, ByteBuffer outBuf)
	{
		SecretKeyFactory keyFactory;

		String algo = "PBKDF2WithHmacSHA256";

		try {
			keyFactory = SecretKeyFactory.getInstance(algo);
		} catch (NoSuchAlgorithmException e) {
			Manager.MC_LOG_DEBUG("No such algorithm {0}, error: {1}", algo, e.getLocalizedMessage());
			return(-1);
		}

		// Decodes the password bytes from position to limit as UTF-8, which advances the password
		// buffer's position to its limit.
		CharBuffer charBuffer = StandardCharsets.UTF_8.decode(password);

		char[] password16;
		password16 = new char[charBuffer.remaining()];

		charBuffer.get(password16);

		// Reads capacity bytes from the salt buffer's current position, so the salt must sit at
		// position 0 with its limit equal to its capacity, or get underflows.
		byte[] saltBytes = new byte[salt.capacity()];
		salt.get(saltBytes);

		// The key length in bits comes from outBuf's capacity. A 32-byte buffer requests a 256-bit
		// key, which needs the whole capacity free from outBuf's position.
		int keyLength = outBuf.capacity() * 8;

		PBEKeySpec pbeKeySpec = new PBEKeySpec(password16, saltBytes, iterationCount, keyLength);

		Key derivedKey;

		try {
			derivedKey = keyFactory.generateSecret(pbeKeySpec);
		} catch (InvalidKeySpecException e) {
			Manager.MC_LOG_DEBUG("KeyDerivationPBKDF: invalid key spec, error: " + e.getLocalizedMessage());
			return(-1);
		}

		byte[] keyBytes = derivedKey.getEncoded();

		outBuf.put(keyBytes);

		return keyBytes.length;
	}

	/**
	 * Returns the 32-byte SHA-256 digest of data, or null if the platform lacks the algorithm.
	 */
	public static byte[] SHA256(byte[] data)
	{
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			Manager.MC_LOG_ERROR(TAG, "SHA256: no such algorithm, exception: " + e.getLocalizedMessage());
			return null;
		}

		md.update(data);

		return md.digest();
	}
}
