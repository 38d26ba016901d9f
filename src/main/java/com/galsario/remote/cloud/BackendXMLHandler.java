/*
 * Collects a backend XML response as SAX events arrive. The opening tags of options, group,
 * server, contact, cipher, relay and feature each create or fill a bean from their attributes.
 * Options go into the shared SRSOptionsBean singleton, and group and server tags start a new
 * current ServerBean that contact and cipher tags then fill. The relay tag fills one relay bean
 * and each feature tag adds a FeatureBean. A group or server bean joins the backend list only when
 * its own end tag arrives, and error text is captured in characters after an error start tag. init
 * must run before parsing, because it creates the lists the callbacks append to.
 */
package com.galsario.remote.cloud;

import android.text.TextUtils;

import com.galsario.remote.bean.FeatureBean;
import com.galsario.remote.bean.SRSOptionsBean;
import com.galsario.remote.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackendXMLHandler extends DefaultHandler
{
	private final static String TAG = "CloudAccess";
	private final static boolean DEBUG = false;

	/**
	 * Set by an error start tag and cleared once the next non-empty text has been recorded.
	 */
	private boolean isErrorMsg; 
	/**
	 * Name of the last options, group or server element opened; endElement acts only when that
	 * element closes.
	 */
	private String currentKey;
	private String currentValue;
	/**
	 * Bean that contact and cipher tags attach to; it stays set after its element closes, until
	 * the next group or server starts.
	 */
	private ServerBean currentBean;
	private List<ServerBean> recordArray;
	private List<String> errorArray;
	private ServerBean relayBean;
	private List<FeatureBean> featureArray;
	/**
	 * This is a shared singleton, so parsed options change global state rather than a per-parse
	 * copy.
	 */
	private SRSOptionsBean currentOption = SRSOptionsBean.getInstance(); 

	/**
	 * Static and filled by init, so every handler instance shares it.
	 */
	private static List<String> keysOfInterest = null;
	private final static String[] keysArrayOfInterest = {"options", "group", "server"};
	
	private static final String optionsElementName = "options";
	private static final String KeyOptionXF = "xfirewall";
	private static final String keyOptionFps = "fps";
	private static final String keyOptionEncryption = "encryption";
	private static final String groupsElementName = "group";
	
	private static final String individualElementName = "server";
	
	private static final String ipPortPairElementName = "contact";
	private static final String keyContactAddr = "addr";
	private static final String keyContactName = "name";
	private static final String keyContactPort = "port";
	private static final String keyContactMacAddr = "macaddr";	/* 6 bytes */
	private static final String keyContactRelayKey = "key";
	private static final String keyContactType = "kind";

	private static final String keyServerId = "id";
	private static final String keyServerUid = "uuid";
	private static final String keyServerAuth = "force_auth";
	private static final String keyServerName = "name";
	private static final String keyServerStatus = "status";
	private static final String keyServerOS = "os";
	@SuppressWarnings("unused")
	private static final String keyServerEncrypt = "max_encryption";
	@SuppressWarnings("unused")
	private static final String keyServerHeartBeat = "latestheartbeat";

	private static final String cipherElementName = "cipher";
	private static final String keyCipherType = "kind";
	private static final String keyCipherKey = "key";

	private static final String keyElementName = "errors";
	private static final String keyErrorMsg = "error";
	
	private static final String relaysElementName = "relay";
	private static final String keyRelayAddr = "ip_addr";
	private static final String keyRelayPort = "port";
	private static final String keyRelayKey = "src_key";

	private static final String featuresElementName = "feature";
	public static final String keyFeatureCode = "code";
	public static final String keyFeatureKind = "kind";
	public static final String keyFeatureTimeLeft = "time_left"; 
	
	public BackendXMLHandler()
	{
		super();
	}
	
	/**
	 * Creates only the lists that are still null, so lists from an earlier parse or from the
	 * setters keep their contents and new results are appended to them. The relay bean is replaced
	 * on each call. Names are appended to the static key list on every call, and nothing is ever
	 * removed. As a result, positions 0 to 2 always hold options, group and server, which
	 * endElement relies on.
	 */
	public void init()
	{
		if( null == recordArray )
		{
		       recordArray = new ArrayList<ServerBean>();
		}
		
		if( null == keysOfInterest)
		{
			keysOfInterest = new ArrayList<String>();
		}
		if( null == errorArray )
			errorArray = new ArrayList<String>();

		if( null == featureArray )
			featureArray = new ArrayList<FeatureBean>();

		relayBean = new ServerBean();

		for(String elementName : keysArrayOfInterest)
		{
			if( null != elementName )
				keysOfInterest.add(elementName);
		}
	}
	
	/**
	 * A caller-supplied list receives the parsed servers in place of the handler's own list.
	 */
	public void setBackendList(List<ServerBean> list) { recordArray = list; }

	public List<ServerBean> getBackendList() { return recordArray; }

	public List<String> getErrorList() { return errorArray; }

	public void setErrorList(List<String> list) { errorArray = list; }
	
	public ServerBean getRelayInfo() { return relayBean; }

	public List<FeatureBean> getFeatureList() { return featureArray; }

	public void dumpBackendServerList()
	{
		int i = 0;
		if( null != recordArray )
		{
			for( ServerBean b : recordArray )
			{
				i++;
			}
		}
	}
	
    @Override
    public void startElement(String uri, String localName, String qName,
                   Attributes attributes) throws SAXException
    {
		//
		// <options encryption="3" fps="1" xfirewall="1" />
		//
    	if( localName.equals(optionsElementName) )
    	{
    		// decode also accepts a hexadecimal or octal prefix, e.g. "0x3" gives 3; fps and
    		// xfirewall must be plain decimal, and a missing attribute throws, which ends the
    		// parse.
    		currentOption.setEncryption(Integer.decode(attributes.getValue(keyOptionEncryption)));
    		currentOption.setFPS(Integer.parseInt(attributes.getValue(keyOptionFps)));
    		// Any value above 0 turns xfirewall on, e.g. "2" gives true and "0" gives false.
    		currentOption.setXFirewall(Integer.parseInt(attributes.getValue(KeyOptionXF))>0?true:false);
    		
    	}
    	//
		// <group id="C9BD90E9-4316-41B6-A740-F4ABB4984A2E" name="Grouping Items">
		//
    	else if( localName.equals(groupsElementName) )
    	{
    		currentBean = new ServerBean();
    		
    		currentBean.setMacName(attributes.getValue(keyServerName));
    		currentBean.setMacId(attributes.getValue(keyServerId));
    		// For a group, the id is stored as both the id and the uid.
    		currentBean.setMacUid(attributes.getValue(keyServerId));
    		// Groups are always marked online.
    		currentBean.setMacOnline(true);
    		// group record
    		currentBean.setMacKindType(2);
    	}
		//
		// <server id="C9BD90E9-4316-41B6-A740-F4ABB4984A2E" name="Mac Item">
		//
    	else if( localName.equals(individualElementName) )
    	{
    		currentBean = new ServerBean();
	   		String status = attributes.getValue(keyServerStatus);
	   		// Servers start out marked offline.
	   		currentBean.setMacOnline(false);
	   		
	   		String uid =  attributes.getValue(keyServerUid);
	   		currentBean.setMacUid(uid);
	   			
	   		String ostype = attributes.getValue(keyServerOS);
	   		try
	   		{
	   			// A missing or non-numeric os attribute makes parseInt throw, so the type falls
	   			// back to 5.
	   			currentBean.macServerType = Integer.parseInt(ostype);
	   		}
	   		catch(NumberFormatException e)
	   		{
	   			// unknown OS type
	   			currentBean.macServerType = 5;
	   		}
    		currentBean.setMacName(attributes.getValue(keyServerName));
    		currentBean.setMacId(attributes.getValue(keyServerId));
    		// single server record
    		currentBean.setMacKindType(1);
    		currentBean.setMacAuth(attributes.getValue(keyServerAuth));
    	}
    	//
		// <contact addr="10.10.11.248" port="41002" kind="0" name="..." macaddr="..."/>
		//
    	else if( localName.equals(ipPortPairElementName) )
    	{
    		String addr = attributes.getValue(keyContactAddr);
    		String name = attributes.getValue(keyContactName);

    		// The port must be decimal; a missing or bad value throws and ends the parse.
    		int port = Integer.parseInt(attributes.getValue(keyContactPort));
    		String kind = attributes.getValue(keyContactType);
    		String key = attributes.getValue(keyContactRelayKey);
    		String macaddr = attributes.getValue(keyContactMacAddr);
    		// A contact outside any group or server is dropped; otherwise it is added to the most
    		// recently started one.
    		if( null != currentBean )
    		{
    			byte[] macbytes;
    			if( null != macaddr )
    			{
        			// Hex digits become bytes, while an absent macaddr gives six zero bytes.
        			macbytes = hexStringToByteArray(macaddr);
    			}
    			else
    			{
    				macbytes = new byte[6];
    			}
    			currentBean.addMacSRSContact(name, addr, port,key,kind,macbytes);
    		}
    	}
    	//
		// <cipher kind="1" key="..."/>
		//
    	else if( localName.equals(cipherElementName) )
    	{
    		String key = attributes.getValue(keyCipherKey);
    		String type = attributes.getValue(keyCipherType);
    		if( null != currentBean )
    		{
    			// The cipher key is stored as the current bean's password.
    			currentBean.setMacPwd(key);
    		}
    	}
		//
		// <error>SMC Server results</error>
		//
    	else if( localName.equals(keyErrorMsg) )
    	{
    		// The error text itself arrives later, through characters.
    		isErrorMsg = true;
    	}
    	//
    	// <relay ip_addr="10.10.11.153" port="6070" src_key="..."/>
    	//
    	else if( localName.equals(relaysElementName) )
    	{
    		String addr = attributes.getValue(keyRelayAddr);
    		int port = Integer.parseInt(attributes.getValue(keyRelayPort));
    		String spKey = attributes.getValue(keyRelayKey);
    		// Only one relay is kept, so a later relay tag overwrites the earlier values.
    		relayBean.setMacIP(addr);
    		relayBean.setMacPort(port);
    		relayBean.setMacRelayKey(spKey);
    	}
    	//
    	// <feature code="AAP" kind="anywhere_access" time_left="-1"/>
    	//
    	else if( localName.equals(featuresElementName) )
    	{
    		FeatureBean fBean = new FeatureBean();
    		fBean.setCode(attributes.getValue(keyFeatureCode));
    		fBean.setKind(attributes.getValue(keyFeatureKind));
    		fBean.setTimeLeft(attributes.getValue(keyFeatureTimeLeft));
    		// Features are appended whether or not they sit inside a group or server.
    		featureArray.add(fBean);
    	}
    	// This check runs after the branches, so currentKey names the latest options, group or
    	// server element even when nested contact or cipher tags follow.
    	if( keysOfInterest.contains(localName) )
    	{
    		currentKey = localName;
    	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    	// End tags of other elements, including contact and cipher, are ignored.
    	if(!localName.equals(currentKey))
    		return;

    	if (localName.equals(keysOfInterest.get(0)) )
    	{
    		if(currentOption != null)
    		{
    		}
    	}
   		else if (localName.equals(keysOfInterest.get(1)) )
   		{
    		// The bean is added on its end tag, so a group or server that never closes never
    		// reaches the list.
    		recordArray.add(currentBean);
       	}
   		else if (localName.equals(keysOfInterest.get(2)) )
   		{
    		recordArray.add(currentBean);
       	}
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
    	// SAX may split text over several calls; only the first non-empty chunk after an error tag
    	// is recorded, and whitespace counts as non-empty.
    	currentValue = new String(ch, start, length);

		if( false != isErrorMsg )
		{
			if( !TextUtils.isEmpty(currentValue) )
			{
				isErrorMsg = false;
				errorArray.add(currentValue);
			}
		}    	
    }
    
    /**
     * Reads two hex digits per byte, high nibble first, e.g. "0A1B" gives {0x0A, 0x1B}; an
     * odd-length string throws on the missing last digit.
     */
    private static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
