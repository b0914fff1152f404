/*
 * Converts and checks URIs. It parses strings to Android and java.net forms, resolves relative
 * references against a base, turns file URIs into File objects and decides whether a URI can be
 * reached now.
 */
package com.rennovan.informes.android.sf.utils;

import android.net.Uri;

import com.google.common.base.Strings;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public final class UriUtils
{
	public static final android.net.Uri stringToAndroidUri(final String string)
	{
		return android.net.Uri.parse(string);
	}

	/**
	 * Rebuilds the java.net.URI from the parsed parts with the multi-argument constructors, which
	 * quote characters the single-string form would reject; opaque URIs such as mailto keep their
	 * scheme-specific part whole.
	 */
	public static final java.net.URI stringToJavaUri(final String string) throws URISyntaxException
	{
		final android.net.Uri androidUri = stringToAndroidUri(string);
		final String scheme = androidUri.getScheme();
		final String fragment = androidUri.getFragment();
		if (androidUri.isOpaque())
			return new URI(scheme, androidUri.getSchemeSpecificPart(), fragment);

		return new URI(scheme, androidUri.getAuthority(), androidUri.getPath(), androidUri.getQuery(), fragment);
	}


	/**
	 * An absolute uriStr is returned as parsed. A relative one has its encoded path appended to
	 * the base path, and its fragment and query, when present, replace the base's.
	 */
	public static final android.net.Uri resolveUri(final android.net.Uri baseUri, final String uriStr)
	{
		android.net.Uri uri = stringToAndroidUri(uriStr);

		if (!uri.isAbsolute())
		{
			android.net.Uri.Builder builder = baseUri.buildUpon();

			builder.appendEncodedPath(uri.getEncodedPath());

			String fragment = uri.getEncodedFragment();
			if (fragment != null)
				builder.encodedFragment(fragment);

			String query = uri.getEncodedQuery();
			if (query != null)
				builder.encodedQuery(query);

			uri = builder.build();
		}
			
		return uri;
	}

	public static File fileFromUri(final android.net.Uri uri)
	{
		if (uri == null)
			throw new NullPointerException("URI must not be null.");
			
		// Relative URIs are rejected before isFileUri runs, because isFileUri would otherwise read
		// a null scheme.
		if (uri.isRelative() || !isFileUri(uri))
			throw new IllegalArgumentException("The URI must be an absolute file URI.");
		
		return new File(uri.getPath());
	}

	public static boolean isFileUri(final android.net.Uri uri)
	{
		return uri.getScheme().equalsIgnoreCase("file");
	}

	public static boolean isHttpUri(final android.net.Uri uri)
	{
		return uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https");
	}

	public static boolean isResolvableUri(final android.net.Uri uri, final NetworkUtils networkUtils)
	{
		// A file URI counts only if the file exists, http and https need the network to be online,
		// and any other scheme passes.
		return ((isFileUri(uri) && fileFromUri(uri).exists()) || (!isFileUri(uri) && (!isHttpUri(uri) || networkUtils.isOnline())));
	}

	public static boolean isUriValid(final String uri)
	{
		boolean retval = false;
		if (!Strings.isNullOrEmpty(uri))
		{
			final android.net.Uri androidUri = stringToAndroidUri(uri);
			// Only a non-empty string with a scheme passes; no other part is checked.
			if (androidUri != null && androidUri.getScheme() != null)
				retval = true;
		}
		return retval;
	}

	public static boolean isFileUriValid(final String uri)
	{
		boolean retval = false;
		if (!Strings.isNullOrEmpty(uri))
		{
			try
			{
				// Any exception from fileFromUri, such as for a relative or non-file string, means
				// the string is invalid.
				retval = fileFromUri(stringToAndroidUri(uri)) != null;
			}
			catch (final Exception e)
			{
			}
		}
		return retval;
	}
}
