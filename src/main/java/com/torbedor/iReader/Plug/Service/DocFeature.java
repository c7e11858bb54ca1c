/*
 * Plugin service whose feature string comes from a native method. The other members return fixed
 * values: a text length of 10240 (10 * 1024), false for direction, version 1, null info, and true
 * from setPlatform.
 */
package com.torbedor.iReader.Plug.Service;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.IPlug;

public class DocFeature implements IPlugDFService, IPlug {
	
	
	private native String getDFStr(String strBook);
	
	public String getFeatureStr(String strBook) {
		return getDFStr(strBook);
	}

	@Override
	public boolean getDocDirction() {
		return false;
	}

	@Override
	public int getDocStrLen() {
		return 10 * 1024;
	}

	public String getPlugInfo() {
		String info = null;
		return info;
	}

	public int getVer() {
		return 1;
	}

	@Override
	public boolean setPlatform(IPlatform platform) {
		return true;
	}

	public DocFeature()
	{
		setPlatform(null);
	}
	 
}
