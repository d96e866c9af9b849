/*
 * Manages native effect plugin libraries. addSharedLibrary asks a plugin package's content
 * provider for a library file name and stream, copies the stream into the app's files directory,
 * loads it through native code and maps the native result code onto PluginError.
 * removeSharedLibrary unloads a package's library only if native code reports it installed. The
 * static mLock serialises add, remove and registry access, while the wrappers around n_installed,
 * n_fileIsLoaded, n_load and n_unload also hold Moa.mLock.
 */
package com.aviary.android.feather.library.services;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.moa.Moa;
import com.aviary.android.feather.library.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EffectsService extends EffectContextService {

	/**
	 * Order matters: errorFromInt maps native codes by position, so 0 is NoError and 3 is
	 * PluginTooNewError.
	 */
	public enum PluginError {
		NoError,
		MethodNotFoundError,
		PluginTooOldError,
		PluginTooNewError,
		PluginNotLoadedError,
		PluginLoadError,
		UnknownError
	};

	/**
	 * Static, so all instances share one lock.
	 */
	static final Object mLock = new Object();

	public EffectsService( EffectContext context ) {
		super( context );
	}

	public boolean removeSharedLibrary( Context context, PluginService.FeatherInternalPack app ) {
		final String packagename = app.getPackageName();

		if ( LoggerFactory.LOG_ENABLED ) {
			logger.info( "removeSharedLibrary: " + packagename );
		}

		synchronized ( mLock ) {
			if ( installed( app ) ) {
			    return unload( packagename );
			}
			return false;
		}
	}

	public PluginError addSharedLibrary( Context context, PluginService.FeatherInternalPack app ) {
		final String packagename = app.getPackageName();
		PluginError error = PluginError.UnknownError;

		// Non-filter packages return UnknownError without contacting any provider.
		if ( !app.getType().isFilter() ) return error;

		if( LoggerFactory.LOG_ENABLED ) {
			logger.info( "addSharedLibrary: " + packagename );
		}
		// All three URIs use the "<package>.EffectsProvider" authority: one probes the type, one
		// yields the file name, one yields the library bytes.
		Uri typeUri 			= Uri.parse( "content://" + packagename + ".EffectsProvider" );
		Uri libraryNameUri 	= Uri.parse("content://" + packagename + ".EffectsProvider/filename/new");
		Uri libraryPathUri	= Uri.parse("content://" + packagename + ".EffectsProvider/filepath/new");

		synchronized ( mLock ) {

			// An already installed package skips loading and returns UnknownError.
			if ( !installed( app ) ) {

				String type = context.getContentResolver().getType( typeUri );
				if ( LoggerFactory.LOG_ENABLED ) {
					logger.log( "type: " + type );
				}

				// A null type means no provider answered, and the result stays UnknownError.
				if( type != null ){

					Cursor c;
					CursorLoader cl;
					String filename = null;

					cl = new CursorLoader( context, libraryNameUri, null, null, null, null );
					// loadInBackground is called directly, so the query runs on this thread; only
					// the first row's first column is used.
					c = cl.loadInBackground();
					if ( c != null ) {
						if ( c.moveToFirst() ) {
							filename = c.getString( 0 );
						}
						c.close();
					}

					if ( LoggerFactory.LOG_ENABLED ) {
						logger.log( "filename: " + filename );
					}

					if ( null != filename ) {

						try {
							final AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor( libraryPathUri, "r" );
							logger.log( "fd: " + fd );

							if ( null != fd ) {
								InputStream is;
								try {
									is = fd.createInputStream();
								} catch( IOException e ) {
									e.printStackTrace();
									return PluginError.PluginLoadError;
								}

								int[] outResult = new int[1];
								// outResult receives the native code that errorFromInt maps.
								long id = copyAndLoadSharedLibrary( context, packagename, is, filename, outResult );

								if ( LoggerFactory.LOG_ENABLED ) {
									logger.log( "installed: " + ( id != 0 ) + ", error: " + outResult[0] );
								}

								// A zero id with code 0 becomes PluginLoadError, so a failed load
								// is never reported as NoError.
								if ( id != 0 ) {
									return errorFromInt( outResult[0] );
								} else {
									if ( outResult[0] != 0 ) {
										return errorFromInt( outResult[0] );
									} else {
										return PluginError.PluginLoadError;
									}
								}
							}
						} catch ( FileNotFoundException e ) {
							// A missing file falls through and returns UnknownError.
							e.printStackTrace();
						}
					} else {
						// A provider that gives no file name is reported as PluginTooOldError.
						error = PluginError.PluginTooOldError;
					}
				}
			}
		}
		return error;
	}

	public boolean installed( PluginService.FeatherInternalPack app ) {
		boolean result = false;
		synchronized( Moa.mLock ) {
			result = n_installed( app.getPackageName() );
		}
		return result;
	}

	PluginError errorFromInt( int error ) {

		PluginError[] plugin_errors = PluginError.class.getEnumConstants();

		// Seven constants, so 0–6 map directly; -1 or 7 give UnknownError.
		if ( error >= 0 && error < plugin_errors.length ) {
			return plugin_errors[error];
		}
		return PluginError.UnknownError;
	}

	long copyAndLoadSharedLibrary( Context context, String pkgname, InputStream input, String filename, int[] outResult ) {

		File cache_dir = context.getFilesDir();
		File systemFile = new File( cache_dir, filename );

		if ( LoggerFactory.LOG_ENABLED ) {
			logger.log( "destfile: " + systemFile + ", " + systemFile.exists() );
		}

		// Rejects names resolving outside the files directory, e.g. "../x"; outResult stays 0, so
		// the caller reports PluginLoadError.
		if ( !isInsideDirectory( cache_dir, systemFile ) ) {
			IOUtils.closeSilently( input );
			return 0;
		}

		// A path already loaded natively is not overwritten, and 0 is returned.
		if ( fileIsLoaded( systemFile.getAbsolutePath() ) ) {
			IOUtils.closeSilently( input );
			return 0;
		}

		OutputStream out = null;

		try {
			out = new FileOutputStream( systemFile );
			IOUtils.copyFile( input, out );
            // Both streams are closed before load so the library file is complete on disk.
            out.flush();
			IOUtils.closeSilently( input );
			IOUtils.closeSilently( out );
			return load( pkgname, systemFile.getAbsolutePath(), outResult );
		} catch ( Exception e ) {
			logger.error( e.getMessage() );
			IOUtils.closeSilently( input );
			IOUtils.closeSilently( out );
			return 0;
		}
	}

	private static boolean isInsideDirectory( File dir, File file ) {
		try {
			final String base = dir.getCanonicalPath();
			final String path = file.getCanonicalPath();
			// Appending the separator stops "/data/files2/a" from matching base "/data/files".
			return path.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
		} catch ( IOException e ) {
			return false;
		}
	}

	boolean fileIsLoaded( String filepath ) {
		boolean result;
		synchronized ( Moa.mLock ) {
			result = n_fileIsLoaded( filepath );
		}
		return result;
	}

	long load( String packagename, String filename, int[] outResult ) {
		long result;
		synchronized ( Moa.mLock ) {
			result = n_load( packagename, filename, outResult );
		}
		return result;
	}

	boolean unload( String packagename ) {
		boolean result;
		synchronized ( Moa.mLock ) {
			result = n_unload( packagename );
		}
		return result;
	}

	@Override
	public void dispose() {}

	/**
	 * return the data stored in EffectsService
	 */
	public long getRegistry() {
		// Runs under the class lock so it doesn't overlap add or remove.
		long result = 0;
		synchronized ( mLock ) {
			result = n_getRegistry();
		}
		return result;
	}

	/** The native method to load an "Effect" plugin library
	 * @param packagename - the plugin package name
	 * @param filename - the path of the copied library file */
	native long n_load( String packagename, String filename, int[] outResult );

	/**
	 * Utility Method for determining if the effect is installed
	 * */
	native boolean n_installed( String packageName );

	/**
	 * Utility Method for determining if the file path is already loaded
	 */
	native boolean n_fileIsLoaded( String filepath );

	native boolean n_unload( String packagename );

	native long n_getRegistry();

}
