/*
 * Version values order by major, then minor, then revision, and they parse leniently from dotted
 * strings. They serialize as a long followed by the three ints, and readObject must read in
 * exactly the order writeObject writes.
 */
package com.rennovan.informes.android.sf.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Encapsulates a MAJOR.MINOR.REVISION version number.
 */
public class Version implements Comparable<Version>, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Splits on a literal dot; the escape stops the regex from matching any character.
	 */
	private static final Pattern _versionParsePattern = Pattern.compile("\\.");

	private int _major;
	private int _minor;
	private int _revision;

	public Version()
	{
		this(0, 0, 0);
	}

	public Version(final int major, final int minor)
	{
		this(major, minor, 0);
	}
	
	public Version(final int major, final int minor, final int revision)
	{
		_major = major;
		_minor = minor;
		_revision = revision;
	}

	public int getMajor()
	{
		return _major;
	}

	public int getMinor()
	{
		return _minor;
	}

	public int getRevision()
	{
		return _revision;
	}

	@Override
	public boolean equals(final Object o)
	{
		boolean retval = true;
		if (o instanceof Version)
		{
			final Version version = (Version) o;
			if (version != this)
			{
				if (_major != version._major || _minor != version._minor || _revision != version._revision)
					retval = false;
			}
		}
		else
			retval = false;
		
		return retval;
	}
	
	@Override
	public int hashCode()
	{
		// Combines the parts with multiplier 37, so 1.2.3 gives (1*37+2)*37+3 = 1446; equal
		// versions always hash equal.
		return ((_major * 37) + _minor) * 37 + _revision;
	}
	
	@Override
	@SuppressLint("DefaultLocale")
	public String toString()
	{
		return String.format("%d.%d.%d", _major, _minor, _revision);
	}
	
	/**
	 * Drops trailing zero parts: 2.0.0 gives 2, 2.1.0 gives 2.1, and 2.0.3 keeps the zero minor as
	 * 2.0.3.
	 */
	public String toCompactString()
	{
		String retVal = String.valueOf(_major);
		if ((_minor != 0) || (_revision != 0))
		{
			retVal += ("." + _minor);
			if (_revision != 0)
			{
				retVal += ("." + _revision);
			}
		}
		return retVal;
	}

	/**
	 * Parses up to three dot-separated integers and ignores any further tokens, so 3.1.x gives
	 * 3.1.0 and an empty string gives 0.0.0.
	 */
	public static Version fromString(final String versionString)
	{
		final Version retval = new Version();

		final String[] tokens = _versionParsePattern.split(versionString);
		try
		{
			if (tokens.length > 0)
			{
				retval._major = Integer.parseInt(tokens[0]);
				if (tokens.length > 1)
				{
					retval._minor = Integer.parseInt(tokens[1]);
					if (tokens.length > 2)
						retval._revision = Integer.parseInt(tokens[2]);
				}
			}
		}
		catch (final NumberFormatException nfe)
		{
			// The version string did not contain a valid version number after the
			// last parsed number, so just return the current version parsed to the
			// point of failure
		}
		return retval;
	}

	@Override
	public int compareTo(final Version other)
	{
		// Callers use only the sign of the difference; the first part that differs decides, so
		// 1.10.0 sorts after 1.9.5.
		return _major != other._major ? _major - other._major : _minor != other._minor ? _minor - other._minor : _revision - other._revision;
	}

	private void writeObject(final ObjectOutputStream out) throws IOException
	{
		// The leading long keeps the stream layout that readObject expects and skips.
		out.writeLong(serialVersionUID);
		out.writeInt(_major);
		out.writeInt(_minor);
		out.writeInt(_revision);
	}


	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Skip the stored serial version.
		in.readLong();
		_major = in.readInt();
		_minor = in.readInt();
		_revision = in.readInt();
	}
}
