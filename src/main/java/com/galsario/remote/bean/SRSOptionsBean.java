/*
 * Mutable holder for encryption flags, a frames-per-second value and a firewall switch.
 */
package com.galsario.remote.bean;

public class SRSOptionsBean
{
	private int m_encryption = 0x00000000;
	private int m_fps = 0;
	private boolean m_xfirewall;
	private static SRSOptionsBean m_instance = null;
	
	/**
	 * Creates the shared instance lazily on the first call; later calls return that same object,
	 * so changes made through its setters are seen by every caller of getInstance.
	 */
	public static SRSOptionsBean getInstance()
	{
		if (m_instance == null)
			m_instance = new SRSOptionsBean();
		
		return m_instance;
	}
	
	public SRSOptionsBean()
	{
		
	}
	
	/**
	 * Builds a separate instance that getInstance never returns.
	 */
	public SRSOptionsBean(int encryption, int fps, boolean xfirewall)
	{
		m_encryption = encryption;
		m_fps = fps;
		m_xfirewall = xfirewall;
	}
	
	public int getEncryption()
	{
		return m_encryption;
	}
	
	public void setEncryption(int encryption)
	{
		m_encryption = encryption;
	}
	
	public int getFPS()
	{
		return m_fps;
	}
	
	public void setFPS(int fps)
	{
		m_fps = fps;
	}

	public boolean getXFirewall()
	{
		return m_xfirewall;
	}
	
	public void setXFirewall(boolean xfirewall)
	{
		m_xfirewall = xfirewall;
	}
}
