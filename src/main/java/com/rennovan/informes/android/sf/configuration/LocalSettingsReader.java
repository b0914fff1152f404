package com.rennovan.informes.android.sf.configuration;

import android.content.res.Resources;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.utils.PullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the settings shipped in res/raw/settings.xml. Nested elements below the root give
 * '/'-path keys ("Endpoints/EntitlementOrigin"); an element without child elements holds the
 * text value of its key. SupportedRenditions holds TargetDimension elements and is read into a
 * collection.
 */
@Singleton
public class LocalSettingsReader {

	static final String TARGET_DIMENSION_WIDE_ATTR = "wideDimension";
	static final String TARGET_DIMENSION_NARROW_ATTR = "narrowDimension";

	private Resources _resources;
	private Map<String, Object> _settings;

	@Inject
	public LocalSettingsReader(Resources resources) {
		_resources = resources;
	}

	/**
	 * The file is read on the first call. Every call returns the same mutable map, so values put
	 * into it (the endpoints from the configuration service) are seen by all readers.
	 */
	public synchronized Map<String, Object> getSettings() {
		if (_settings == null) {
			_settings = readSettings();
		}
		return _settings;
	}

	private Map<String, Object> readSettings() {
		Map<String, Object> settings = new HashMap<String, Object>();
		InputStream stream = _resources.openRawResource(R.raw.settings);
		try {
			XmlPullParser parser = PullParserFactory.getInstance().buildParser();
			parser.setInput(stream, null);
			// The root element gives no part of the keys.
			parser.nextTag();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				readElement(parser, parser.getName(), settings);
			}
		} catch (XmlPullParserException e) {
			throw new IllegalStateException("The settings file cannot be read", e);
		} catch (IOException e) {
			throw new IllegalStateException("The settings file cannot be read", e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.SETTINGS, e);
			}
		}
		DpsLog.d(DpsLogCategory.SETTINGS, "Read %d local settings", settings.size());
		return settings;
	}

	/**
	 * Reads the element the parser stands on, up to and including its end tag.
	 */
	private void readElement(XmlPullParser parser, String key, Map<String, Object> settings)
			throws XmlPullParserException, IOException {
		if (key.equals(SettingsService.SUPPORTED_RENDITIONS_TAG)) {
			settings.put(key, readSupportedRenditions(parser));
			return;
		}

		StringBuilder text = new StringBuilder();
		boolean hasChildElements = false;
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_TAG) {
			if (eventType == XmlPullParser.START_TAG) {
				hasChildElements = true;
				readElement(parser, key + "/" + parser.getName(), settings);
			} else if (eventType == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}

		if (!hasChildElements) {
			settings.put(key, text.toString().trim());
		}
	}

	private Collection<TargetDimension> readSupportedRenditions(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		List<TargetDimension> renditions = new ArrayList<TargetDimension>();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			renditions.add(new TargetDimension(
					Integer.parseInt(parser.getAttributeValue(null, TARGET_DIMENSION_WIDE_ATTR)),
					Integer.parseInt(parser.getAttributeValue(null, TARGET_DIMENSION_NARROW_ATTR))));
			// The end tag of this TargetDimension
			parser.nextTag();
		}
		return renditions;
	}
}
