/*
 * Holds connection settings and a session id, and turns them into bytes and back with Data
 * streams. toByteArray and readByteArray must keep the same field order: the int port, then url,
 * company code, company name, user, password and session id as UTF strings, then one
 * connection-type byte. sDynaIp is not part of the byte form.
 */
package com.zennoza.ui.holder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CLConfigHld {
	
	
	int iport;
	/**
	 * sSessionId starts with a preset value until setSessionId or readByteArray replaces it.
	 */
	String sUrl,sCompanyCode,sCompanyName,sUser,sPwd,sDynaIp=null,sSessionId="123456789";	
	byte byConnectType=0;
	
	public CLConfigHld()
	{
		
	}
	
	public CLConfigHld(int port, String sUrl, String sCompanyCode, String sCompanyName, String sUser, String sPwd)
	{
		setValues(port, sUrl, sCompanyCode, sCompanyName, sUser, sPwd);
	}	
	
	public void setValues(int port, String sUrl, String sCompanyCode, String sCompanyName, String sUser, String sPwd)
	{
		this.iport=port;
		this.sUrl=sUrl;
		this.sCompanyCode=sCompanyCode;
		this.sCompanyName=sCompanyName;
		this.sUser=sUser;
		this.sPwd=sPwd;	
	}
	
	public String getCompanyCode()
	{
		return sCompanyCode;
	}	
	
	public String getCompanyName()
	{
		return sCompanyName;
	}
	
	
	public String getUser()
	{
		return sUser;
	}
	
	public String getPwd()
	{
		return sPwd;
	}
	
	public String getUrl()
	{
		return sUrl;
	}
	
	public int getPort()
	{
		return iport;
	}
	
	
	public String getSessionId()
	{
		return this.sSessionId;
	}
	
	public void setSessionId(String _sSessionId)
	{
		this.sSessionId=_sSessionId;
	}
	
	
	
	/**
	 * The stored byte is widened to int on return.
	 */
	public int getConnectionType()
	{
		return this.byConnectType;
	}
	
	
	public String getDynaIp()
	{
		return sDynaIp;
	}
	
	public void setDynaIp(String sDynaIp)
	{
		this.sDynaIp=sDynaIp;
	}
	
	
	
	public  byte[] toByteArray() throws IOException
	{
			
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream os=new DataOutputStream(baos);			
			
			// writeInt always takes 4 bytes, and each writeUTF adds a 2-byte length before the
			// modified UTF-8 text, which is the form readUTF expects.
			os.writeInt(iport);			
			// A null url or session id is written as "", so after a round trip through
			// readByteArray those fields read back as "" rather than null.
			os.writeUTF(sUrl==null?"":sUrl);
			os.writeUTF(sCompanyCode);
			os.writeUTF(sCompanyName);
			os.writeUTF(sUser);
			os.writeUTF(sPwd);
			os.writeUTF(sSessionId==null?"":sSessionId);
			os.writeByte(byConnectType);
					
			return baos.toByteArray();
			
	
	}
	
	
	/**
	 * Overwrites the fields in the order toByteArray wrote them; an array that ends early makes
	 * the Data stream throw EOFException.
	 */
	public void readByteArray(byte byData[]) throws IOException
	{
			
			DataInputStream is=new DataInputStream(new ByteArrayInputStream(byData));
		
			
			this.iport=is.readInt();
			this.sUrl=is.readUTF();
			this.sCompanyCode=is.readUTF();
			this.sCompanyName=is.readUTF();
			this.sUser=is.readUTF();
			this.sPwd=is.readUTF();
			this.sSessionId=is.readUTF();
			
			this.byConnectType=is.readByte();
			
	
	}
	

}
