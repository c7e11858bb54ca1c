/*
 * Cloud task type for a notebook request that reuses CloudBookItemTask, handing its parent
 * constructor the content URL, the device name and type, and the user name.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;

public class CloudNoteBookRequest  extends CloudBookItemTask{

	public CloudNoteBookRequest(NoteBook notebook,LocalIdeaBean ideaBeans,String TontentUrl,String deviceName,String deviceType,String userName){
		super(null,TontentUrl,deviceName, deviceType, userName,null);
	}
	
}
