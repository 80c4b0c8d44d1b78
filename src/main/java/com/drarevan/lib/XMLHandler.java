package com.drarevan.lib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler 
	extends DefaultHandler
{
	public final static String kXMLHandlerTextNode = "text";
	
	private final static String LOG_TAG = "RSSParser";
	private final static String REMOVE_WHITESPACE_REG_EX = "\\s+";

	private ArrayList<HashMap<String, Object>> dictionaryStack;

	private String textInProgress;


	/**
	 * Parse the XML data into a hash map data structure
	 * @param xmlData the XML data from which to parse the data
	 * @return HashMap<String, Object> null if the data could not be parsed
	 */
	public HashMap<String, Object> parseXMLData(String xmlData)
	{
		if (xmlData == null)
		{
			Log.w(LOG_TAG, "XML Data was null");
			return null;
		}
		
		try
		{
			textInProgress = null;
			dictionaryStack = new ArrayList<HashMap<String, Object>>();
			dictionaryStack.add(new HashMap<String, Object>());
			

			// Get a SAX Parser from the SAX Parser Factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp; 

			sp = spf.newSAXParser();

			// Get the XML Reader of the SAX Parser we created
			XMLReader xr = sp.getXMLReader();

			// Use this handler as the content handler of the XML-Reader
			xr.setContentHandler(this);

			// Never load external entities; resolve them to empty content
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});

			// Parse the xml-data from a String
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlData.getBytes());
			xr.parse(new InputSource(inputStream));

			
			if (dictionaryStack.size() >= 1)
			{
				return dictionaryStack.get(0);
			}
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.toString());
		}
		
		return null;
	}

	/**
	 * Builds a nested hash map per element; attributes become entries,
	 * and elements with the same name under one parent are collected in a list.
	 **/
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{		
		HashMap<String, Object> parentDict = dictionaryStack.get(dictionaryStack.size()-1);
		HashMap<String, Object> childDict = attributesToHashMap(attributes);
		textInProgress = null;

		// There is already an item with this key
		if (parentDict.containsKey(localName))
		{
		    // If there is not array yet, create one and add the items already in the dict to it
			ArrayList<Object> arr;
			Object obj = parentDict.get(localName);
	        if (obj instanceof ArrayList)
	        {
	        	arr = (ArrayList<Object>)obj;
		    }
	        // Put what was already there into the array
		    else
			{
		    	arr = new ArrayList<Object>();
		    	arr.add(obj);
				parentDict.put(localName, arr);
			}
	        
	        // add the new item to the array
		    arr.add(childDict);
		}
		// If there is no item set the current dict to the key		
		else
		{
		    parentDict.put(localName, childDict);
		}

		// Set the current dictionary to the newly created one so it can be populated
		dictionaryStack.add(childDict);
	}

	@Override
	public void endElement(String uri, String localName, String qName) 
			throws SAXException 
	{
		HashMap<String, Object> dictInProgress = dictionaryStack.get(dictionaryStack.size()-1);
		
		if (textInProgress != null && !"".equals(textInProgress))
		{
		    String trimedStr = textInProgress.replaceAll(REMOVE_WHITESPACE_REG_EX, "");
		    
		    // Only keep text with at least one non-whitespace character
			if (trimedStr.length() > 0)
		 	{
			    dictInProgress.put(kXMLHandlerTextNode, textInProgress);
		        textInProgress = null;
			}
		}

		// Move up the hash map by one
		if (dictionaryStack.size() > 0)
		{
			dictionaryStack.remove(dictionaryStack.size()-1);
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException 
	{
		textInProgress = (textInProgress == null ? "" : textInProgress) + new String(ch, start, length);
	}
	
	
	private HashMap<String, Object> attributesToHashMap(Attributes attributes)
	{
		int len = attributes.getLength();
		HashMap<String, Object> map = new HashMap<String, Object>(len);
		
		for (int i = 0; i < len; i++)
		{
			map.put(attributes.getLocalName(i), attributes.getValue(i));
		}
		
		return map;
	}
	
	
	
	public static String stringForKey(HashMap<String, Object> dict, String key)
	{
		if (dict.containsKey(key))
		{
			Object subObj = dict.get(key);
			if ((subObj instanceof HashMap<?, ?>))
			{
				HashMap<String, Object> subDict = (HashMap<String, Object>)subObj;
			    if (subDict.containsKey(kXMLHandlerTextNode))
			    {
			    	return (String)subDict.get(kXMLHandlerTextNode);
			    }
			}
		}
		
		return "";
	}

	
	
	public static Object getObjectFromHashMap(HashMap<String, Object> dict, String key)
	{
		for(String k : dict.keySet()) 
		{
			// search through key names
			if (k.equals(key))
			{
				return dict.get(k);
			}
			
			Object object = dict.get(k);
			
			// search through objects
			if (object instanceof HashMap<?, ?>)
			{
			    object = getObjectFromHashMap((HashMap<String, Object>)object, key);
			    
			    if (object != null)
			    {
			    	return object;
			    }
			}
			
			else if (object instanceof ArrayList<?>)
			{
			    ArrayList<Object> arrayList = (ArrayList<Object>)object;
			    for (Object item : arrayList)
			    {
			    	if (item instanceof HashMap<?, ?>)
			    	{
					    object = getObjectFromHashMap((HashMap<String, Object>)item, key);
					    
					    if (object != null)
					    {
					    	return object;
					    }
			    	}
			    }
			}
		}
		
		return null;
	}
}
