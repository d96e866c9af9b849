package com.aviary.android.feather.library.providers.cds;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class ContentResolverDownloader.
 */
public class ContentResolverDownloader {
	
	/** The Constant logger. */
	private static final LoggerFactory.Logger logger = LoggerFactory.getLogger( "content-resolver-downloader",
			LoggerFactory.LoggerType.ConsoleLoggerType );

	/**
	 * Download and extract.
	 * 
	 * @param context
	 *           the context
	 * @param packagename
	 *           the packagename
	 * @param destFolder
	 *           the dest folder
	 * @param packType
	 *           the pack type
	 * @throws FileNotFoundException
	 *            the file not found exception
	 * @throws IOException
	 *            Signals that an I/O exception has occurred.
	 */
	public static void downloadAndExtract( Context context, String packagename, File destFolder, int packType ) throws FileNotFoundException,
			IOException {
		InputStream stream = null;
		logger.info( "downloadAndExtract: " + packagename + ", type: " + packType );

		switch ( packType ) {
			// effects pack
			case FeatherIntent.PluginType.TYPE_FILTER:
				stream = downloadEffect( context, packagename );
				break;
		}

		if ( stream != null ) {

			try {
				extractStream( context, stream, destFolder );
			} finally {
				IOUtils.closeSilently( stream );
			}

		} else {
			throw new FileNotFoundException( "Cannot download the plugin content" );
		}
	}

	/**
	 * Download effect.
	 * 
	 * @param context
	 *           the context
	 * @param packageName
	 *           the package name
	 * @return the input stream
	 * @throws FileNotFoundException
	 *            the file not found exception
	 */
	private static InputStream downloadEffect( Context context, String packageName ) throws FileNotFoundException {
		logger.info( "downloadEffect: " + packageName );

		Uri uri = Uri.parse( "content://" + packageName + ".EffectsProvider" );
		Uri filePackageUri = Uri.withAppendedPath( uri, "/proclist/1/effects/package" );
		ContentResolver resolver = context.getContentResolver();
		logger.log( "resolver: " + resolver );

		if ( null == resolver || resolver.getType( uri ) == null ) {
			logger.error( "can't find the resolver" );
			throw new FileNotFoundException( "Cannot find the content resolver" );
		}

		return resolver.openInputStream( filePackageUri );
	}

	/**
	 * Extract stream.
	 * 
	 * @param context
	 *           the context
	 * @param inputStream
	 *           the input stream
	 * @param destFolder
	 *           the dest folder
	 * @throws IOException
	 *            Signals that an I/O exception has occurred.
	 */
	public static void extractStream( Context context, InputStream inputStream, File destFolder ) throws IOException {

		logger.log( "extractStream into: " + destFolder.getAbsolutePath() );
		IOUtils.unzip( inputStream, destFolder );
	}
}
