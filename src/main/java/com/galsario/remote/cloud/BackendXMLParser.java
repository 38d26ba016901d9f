/*
 * Wraps a SAX reader around BackendXMLHandler and offers four ways to parse a response, each
 * returning a different part of what the handler collected. The reader and handler live in static
 * fields, so constructing a parser replaces them for every instance. All parses through one
 * handler append to the same lists.
 */
package com.galsario.remote.cloud;

import android.util.Log;

import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.bean.ServerBean;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BackendXMLParser
{
	private static SAXParserFactory m_sax_factory = null;
	private static SAXParser m_sax_parser  = null;
	private static XMLReader m_xml_reader = null;
	private static final String TAG = "CloudAccess";
	private static final boolean DEBUG = false;
	
	private static BackendXMLHandler m_xml_handler = null; 
	
	/**
	 * If setup fails, the reader may stay null, and then every parse method returns null.
	 */
	public BackendXMLParser()
	{
		try
		{
			m_sax_factory = SAXParserFactory.newInstance();
			m_sax_parser = m_sax_factory.newSAXParser();
			m_xml_reader = m_sax_parser.getXMLReader();
			disableExternalEntities(m_xml_reader);
			m_xml_handler = new BackendXMLHandler();
			m_xml_handler.init();
			m_xml_reader.setContentHandler(m_xml_handler);
		}
		catch(Exception e)
		{
			Log.e(TAG, "BackendXMLParser construct Excpetion="+e.toString());
		}
	}

	// Server responses must not pull in external entities; readers that lack a feature keep working
	private static void disableExternalEntities(XMLReader reader)
	{
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch(Exception e)
		{
		}
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Any parse method fills all of the handler's results; this one returns only the server list,
	 * or null when parsing throws. Results from earlier parses with the same handler are still in
	 * the list.
	 */
	public List<ServerBean>parseData(InputStream data)
	{
		List<ServerBean> mbList = null;
		if( null != m_xml_reader )
		{
			try
			{
				InputSource i_source = new InputSource(data);
				m_xml_reader.parse(i_source);
			    mbList = m_xml_handler.getBackendList();
			}
			catch(Exception e)
			{
				Log.e(TAG, "XML Pasing Excpetion="+e.toString());
			}
		}
		return mbList;
	}
	/**
	 * Runs the same parse but returns the collected error texts.
	 */
	public List<String> parseError(InputStream data)
	{
		List<String> mEList = null;
		if( null != m_xml_reader )
		{
			try
			{
				InputSource i_source = new InputSource(data);
				m_xml_reader.parse(i_source);
				mEList = m_xml_handler.getErrorList();
			}
			catch(Exception e)
			{
				Log.e(TAG, "XML Pasing Excpetion="+e.toString());
			}
		}
		return mEList;
	}
	/**
	 * Returns the handler's single relay bean, which init created, so it is non-null even when no
	 * relay tag appeared.
	 */
	public ServerBean parseRelayInfo(InputStream data)
	{
		ServerBean relayInfo = null;
		if( null != m_xml_reader )
		{
			try
			{
				InputSource i_source = new InputSource(data);
				m_xml_reader.parse(i_source);
				relayInfo = m_xml_handler.getRelayInfo();
			}
			catch(Exception e)
			{
				Log.e(TAG, "XML Pasing Excpetion="+e.toString());
			}
		}
		return relayInfo;
	}
	/**
	 * Runs the same parse but returns the features; nothing clears them between calls.
	 */
	public List<FeatureBean> parseFeature(InputStream data)
	{
		List<FeatureBean> mbList = null;
		if( null != m_xml_reader )
		{
			try
			{
				InputSource i_source = new InputSource(data);
				m_xml_reader.parse(i_source);
				mbList = m_xml_handler.getFeatureList();
			}
			catch(Exception e)
			{
				Log.e(TAG, "XML Pasing Excpetion="+e.toString());
			}
		}
		return mbList;
	}
}
