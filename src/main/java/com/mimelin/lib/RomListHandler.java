/*
 * Fetches a ROM catalogue as XML and turns it into a list of maps, one per item element, keyed by
 * child element name. Parse downloads the URL into a cache file when online, then parses that
 * file; when offline it parses whatever copy an earlier run saved. The SAX callbacks run in
 * document order: startDocument resets the list and the buffer, and startElement opens an item map
 * or copies list attributes into static fields. characters gathers text, and endElement stores the
 * trimmed text under its key and appends the map when the item closes. The static fields are
 * shared by all handlers and keep the values from the last parse.
 */
package com.mimelin.lib;

import android.content.Context;
import android.util.Log;

import com.my.util.BaseHelper;
import com.my.util.HttpUtil;
import com.my.util.StringUtil;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RomListHandler extends DefaultHandler

{
	/**
	 * This is null until startDocument runs, so getRoms returns null on a handler that has not
	 * parsed anything.
	 */
	private List<Map<String, String>> Roms;
	private StringBuilder builder;
	public static int recordCount = 0;
	public static String lastestVersion = "1.0";
	public static String noScore = "";
	public String currentVersion;

	public List<Map<String, String>> getRoms()
	{
		return this.Roms;
	}

	private Map<String, String> currentItem;

	// Never load external entities from the downloaded list
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		// An empty reader makes each external entity expand to no text.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
		// SAX may deliver one text node in several chunks, so the text is appended here and
		// cleared only at an end tag.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (currentItem != null)
		{
			// localName is reliable only because the factory is namespace-aware. Matching ignores
			// case, but the keys use fixed spellings, so <DownloadURL> is stored under
			// "downloadUrl".
			if (localName.equalsIgnoreCase("id"))
			{
				// replaceAll removes inner newlines as well as those at the edges, so
				// "Street\nFighter" becomes "StreetFighter"; trim then strips spaces, tabs and \r
				// from the ends.
				currentItem.put("id", builder.toString().replaceAll("\n", "")
						.trim());
			}
			else if (localName.equalsIgnoreCase("description"))
			{
				currentItem.put("description", builder.toString()
						.replaceAll("\n", "").trim());
			}
			else if (localName.equalsIgnoreCase("title"))
			{
				currentItem.put("title", builder.toString().replaceAll("\n", "")
						.trim());
			}
			else if (localName.equalsIgnoreCase("name"))
			{
				currentItem.put("name", builder.toString().replaceAll("\n", "")
						.trim());
			}
			else if (localName.equalsIgnoreCase("thumbnail"))
			{

				currentItem.put("thumbnail", builder.toString()
						.replaceAll("\n", "").trim());
			}
			else if (localName.equalsIgnoreCase("rank"))
			{
				currentItem.put("rank", builder.toString().replaceAll("\n", "")
						.trim());
			}
			else if (localName.equalsIgnoreCase("size"))
			{
				currentItem.put("size", builder.toString().replaceAll("\n", "")
						.trim());
			}
			else if (localName.equalsIgnoreCase("path"))
			{

				currentItem.put("path", builder.toString().replaceAll("\n", "")
						.trim());
			}
			else if (localName.equalsIgnoreCase("downloadUrl"))
			{
				currentItem.put("downloadUrl", builder.toString()
						.replaceAll("\n", "").trim());
			}

			else if (localName.equalsIgnoreCase("item"))
			{
				Roms.add(currentItem);
			}

			// The buffer is reset after each end tag inside an item, so each child element starts
			// with empty text.
			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// A new list and buffer for each document keep separate parses from mixing.
		Roms = new ArrayList<Map<String, String>>();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("item"))
		{
			currentItem = new HashMap<String, String>();
		}
		else if (localName.equalsIgnoreCase("list"))
		{
			if (attributes.getValue("count") != null)
			{
				// A non-numeric count throws NumberFormatException out of the parser, and Parse
				// then returns null.
				recordCount = Integer.parseInt(attributes.getValue("count"));
			}
			if (attributes.getValue("lastestVersion") != null)
			{
				lastestVersion = attributes.getValue("lastestVersion");
			}
			if (attributes.getValue("noScore") != null)
			{
				noScore = attributes.getValue("noScore");
			}
		}

	}

	public static List<Map<String, String>> Parse(Context context, String url)
	{

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness the parser may pass an empty localName, and no element would
		// match in the callbacks.
		factory.setNamespaceAware(true);

		SAXParser parser;

		try
		{
			parser = factory.newSAXParser();
			RomListHandler handler = new RomListHandler();
			// The cache file name is derived from the URL, so each fetch of the same URL
			// overwrites the same file.
			File file = new File(context.getCacheDir(),
					StringUtil.GetFileName(url));
			Log.i("download url", url);
			// When offline, parsing reads the previously downloaded file; if there is none, parse
			// throws and the method returns null.
			if (BaseHelper.IsOnline(context))
			{
				HttpUtil.downloadFile(url, file);
			}
			parser.parse(file, handler);
			return handler.getRoms();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// null means the download or parse failed, while a valid list with no items gives an empty
		// list.
		return null;
	}
}
