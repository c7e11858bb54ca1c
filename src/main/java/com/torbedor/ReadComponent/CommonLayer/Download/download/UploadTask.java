/*
 * Uploads one local file as a multipart/form-data body through an HttpChannel. init records the
 * file, URL, part name and delete flag, reads the file size, and creates the channel with its
 * listener. start then builds the body and sends it. Channel events are forwarded unchanged to the
 * UploadEventListener, and on completion code 5 the source file may be deleted first. init must
 * precede start and cancel, which use the channel it creates.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;

public class UploadTask {	
	/**
	 * chunkIndex 0 means whole-file mode; other values select the last slice or a 1024-byte slice.
	 */
	private int chunkIndex;
	/**
	 * Counts slices read so far; the next read starts at sentChunks*1024.
	 */
	private int sentChunks;
	private int lastChunkSize;
	private int fileSize;
	
	private boolean deleteSource;
	private UploadEventListener listener;	
	
	private HttpChannel channel;
	
	private String uploadUrl;
	private String filePath;
	private String partName;
	
	
	/**
	 * Rebuilt on each start; null means building failed and nothing is sent.
	 */
	private byte[] requestBody;
	
	private String getUploadFileName(){

		// A path without an extension gets .jpg appended, so a file named photo is sent as
		// photo.jpg.
		String fileName = FileUtil.getName(filePath);
		String extName = FileUtil.getExt(filePath);
		if(StringUtil.isEmptyNull(extName)){
			fileName += ".jpg";
		}		
		
		return fileName;
	}
	
	/**
	 * 构建多部分请求BODY结构
	 */
	private void buildMultipartBody()
	{
		
		String header = null;
		
		requestBody = null;
						
		// The boundary literal here, in the tail and in the Content-Type header set by start must
		// stay identical. Each delimiter line is -- plus the boundary, and the closing delimiter
		// also ends with --.
		header = "--" + "---------------------------7dc3342271896" + "\r\n";
		header += "Content-Disposition: form-data; name=\"" +partName+"\"; filename=\""+getUploadFileName() +"\"\r\n";
		header += "Content-Type: application/octet-stream\r\n";		
		header += "\r\n";
		
		byte[] headerArr = null;
		
		try{
			headerArr = header.getBytes("UTF-8");
		}catch(Exception e){
			LogUtil.E("Upload", "Encoding error 1");
			return;
		}
		
		// Example: with chunkIndex 0 and a 5000-byte file, all 5000 bytes go into one body.
		// chunkIndex equal to sentChunks+1 uses lastChunkSize, and any other value uses a
		// 1024-byte slice.
		int chunkSize = 0;
		if(this.chunkIndex == 0){
			chunkSize = fileSize;
		}else if(this.chunkIndex == this.sentChunks+1){
			chunkSize = this.lastChunkSize;
		}else{
			chunkSize = 1024;
		}
		
		// The tail is ASCII, so its char length equals its UTF-8 byte length, and the array fits
		// header, slice and tail exactly.
		requestBody = new byte[headerArr.length+chunkSize+"\r\n-----------------------------7dc3342271896--\r\n".length()];
	
		int startPos = 0;
		//放入头部
		System.arraycopy(headerArr, 0, requestBody, 0, headerArr.length);
		
		startPos += headerArr.length;
		
		//放入切片
		if(!FileUtil.readData(filePath, this.sentChunks*1024, chunkSize, requestBody, startPos)){
			requestBody = null;
			return;
		}
				
		startPos += chunkSize;		
		// Incremented only after a successful read, so the next offset moves on by one slice.
		this.sentChunks++;
		
		//放入尾部
		byte[] tailArr = null;
		try{
			tailArr = "\r\n-----------------------------7dc3342271896--\r\n".getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			requestBody = null;
			LogUtil.E("Upload", "Encoding error 2");
		   return;
		}
		
		System.arraycopy(tailArr,0,requestBody,startPos,tailArr.length);
	}		
  
	public void cancel()
	{
		// The channel exists only after init.
		channel.cancel();
	}
	
	/**
	 * 初始化上传任务
	 */
	public void init(String filePath, String url, String key,  boolean delete)
	{
		this.uploadUrl = url;		
		this.filePath = filePath;
		this.partName = key;
		this.deleteSource = delete;
		fileSize = (int)FileUtil.getSize(filePath);		
		channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener(){

			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int what, Object msg) {
				// 5: 上传完成
				if(what == 5){
					//只有在第一块上传或最后一块上传时，才删除文件
					if((chunkIndex == 0 || chunkIndex == sentChunks)){
						if(deleteSource){
							FileUtil.delete(UploadTask.this.filePath);
						}						
					}
				}
				
				if(listener != null){
					listener.onUploadEvent(what, msg); 					
				}
			}
			
		});
	}
	
	/**
	 * 上传事件监听器
	 */
	public void setOnUploadEventListener(UploadEventListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 开始任务
	 */
	public void start()
	{
		String url = "";
		// The upload URL is passed through UrlBuilder.appendURLParam before use.
		url += UrlBuilder.appendURLParam(uploadUrl);
	
		buildMultipartBody();

		// A build failure returns silently here, and no event reaches the listener.
		if(requestBody == null){
			return;
		}
		
		channel.setRequestProperty("Content-Type", "multipart/form-data;boundary=---------------------------7dc3342271896");
		channel.getUrlString(url, requestBody);
	}
}
