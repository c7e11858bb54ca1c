/*
 * Contract for one cache entry: save, load, delete, existence, age and close.
 */
package com.torbedor.net;

public interface ICacheFile  {
	public boolean save(String content);
	public String load();
	public void close();
	public boolean delete();
	public boolean exists();
	public long getLastModifyTime();
}
