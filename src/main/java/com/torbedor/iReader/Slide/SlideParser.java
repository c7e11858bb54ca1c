/*
 * Parses a slide configuration XML stream with SAX into a list of SlideGroup lines. Each line
 * holds SlideRow entries, and each entry holds SlideRowChildren plugins; banner attributes are
 * read from the root resources element. onParser resets the list, builds objects as start tags
 * open and attaches each one to its parent when its end tag closes. It reports success only if at
 * least one line was read and, unless regular is set, the file's apkVersion is absent or contains
 * AppConfig.p3. For plugin_tts, resolvePluginType picks one of three attribute sets, and
 * applyTtsFallback may replace the download on devices below Android M.
 */
package com.torbedor.iReader.Slide;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SlideParser implements Serializable
{
	private static final long serialVersionUID = 7835803744671770999L;
	private String apkVersion;
	private String bannerPath = "";
	private String bannerURL = "";
	/**
	 * Replaced by a fresh list on each onParser call, so a previous parse's result is lost even if
	 * the new one fails.
	 */
	private ArrayList<SlideGroup> lines;

	public ArrayList<SlideGroup> getArrayList()
	{
		return lines;
	}

	public String getBannerPath()
	{
		return bannerPath;
	}

	public String getBannerURL()
	{
		return bannerURL;
	}

	public boolean isEmpty()
	{
		return lines == null || lines.isEmpty();
	}

	public boolean onParser(InputStream inputStream,  boolean regular, final String channelId)
	{
		// The reset comes before the null check, so a null stream leaves an empty list and returns
		// false.
		lines = new ArrayList<>();
		if (inputStream == null) return false;
		boolean isSuccess = false;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler matches on localName, which parsers fill only with namespaces on.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, new DefaultHandler()
			{
				// Bit 1 marks inside SlideLine, bit 2 inside Slide and bit 4 inside Plugin; each
				// bit is set on the start tag and cleared on the end tag.
				private int flags;
				private SlideGroup currentLine;
				private SlideRow currentSlide;
				private SlideRowChildren currentPlugin;

				@Override
				public void startDocument() throws SAXException
				{
				}

				@Override
				public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
				{
					super.startElement(uri, localName, name, attributes);
					if (localName.compareTo("resources") == 0)
					{
						// getValue returns null for missing attributes, which then replaces the ""
						// defaults of bannerPath and bannerURL.
						if (attributes.getLength() > 0)
						{
							apkVersion = attributes.getValue("apkVersion");
							bannerPath = attributes.getValue("banner");
							bannerURL = attributes.getValue("bannerUrl");
							// Writes the horLinePosition attribute into shared application state,
							// not into this parser.
							AppState.emptyStringZ = attributes.getValue("horLinePosition");
						}
					}
					else if (localName.compareTo("SlideLine") == 0)
					{
						// Opening a line resets flags to 1 and drops the current slide and plugin,
						// so children attach only within the open line.
						flags = 0;
						flags |= 1; // sample Line
						currentLine = new SlideGroup();
						currentSlide = null;
						currentPlugin = null;
					}
					else if (localName.compareTo("Slide") == 0)
					{
						flags |= 2; // sample Bar
						currentSlide = new SlideRow(attributes.getValue("SlideName"), attributes.getValue("SlideIconName"), attributes.getValue("SlideIconUrl"), attributes.getValue("SlideURL"), attributes.getValue("SlideIntroduce"), attributes.getValue("id"), attributes.getValue("SlidebarType"));
					}
					else if (localName.compareTo("Plugin") == 0)
					{
						flags |= 4; // sample Plugin
						String hide = attributes.getValue("hide");
						currentPlugin = new SlideRowChildren();
						currentPlugin.mName = attributes.getValue("pluginName");
						currentPlugin.mCRC = attributes.getValue("pluginCRC");
						currentPlugin.mIconURL = attributes.getValue("iconURL");
						// hide is read as an integer when present; a non-numeric value throws, and
						// the outer catch ends the parse with false.
						currentPlugin.isHide = !StringUtil.isEmpty(hide) ? Integer.parseInt(hide) : 0;
						currentPlugin.mKey = attributes.getValue("id");
						// BYTEDANCE reads the attributes with suffix 2, BAIDU those with suffix 3,
						// and DEFAULT the plain ones.
						PluginType pluginType = resolvePluginType(currentPlugin.mName, channelId);
						if(pluginType == PluginType.BYTEDANCE){
							currentPlugin.mVersion = attributes.getValue("pluginVersion2");
							currentPlugin.mURL = UrlBuilder.appendURLParam(attributes.getValue("pluginURL2"));
							currentPlugin.mApplyVersion = attributes.getValue("applyVersion2");
							currentPlugin.mShowName = attributes.getValue("pluginShowName2");
							//兼容 字节配置但是没有配置数据的情况
							if(StringUtil.isEmptyNull(currentPlugin.mVersion ) ||
							StringUtil.isEmptyNull(currentPlugin.mURL) ||
							StringUtil.isEmptyNull(currentPlugin.mApplyVersion ) ||
							StringUtil.isEmptyNull(currentPlugin.mShowName)){
								// When StringUtil.isEmptyNull flags any of the four values, all
								// four are reread from the plain set, so the fields never mix
								// sets.
								if(AppState.debugToastEnabled){
									LogUtil.E("字节tts","兼容 使用第二套配置但是没有配置数据的情况");
								}
								currentPlugin.mVersion = attributes.getValue("pluginVersion");
								currentPlugin.mURL = UrlBuilder.appendURLParam(attributes.getValue("pluginURL"));
								currentPlugin.mApplyVersion = attributes.getValue("applyVersion");
								currentPlugin.mShowName = attributes.getValue("pluginShowName");
							}
						}else if(pluginType == PluginType.BAIDU){
							currentPlugin.mVersion = attributes.getValue("pluginVersion3");
							currentPlugin.mURL = UrlBuilder.appendURLParam(attributes.getValue("pluginURL3"));
							currentPlugin.mApplyVersion = attributes.getValue("applyVersion3");
							currentPlugin.mShowName = attributes.getValue("pluginShowName3");
							//兼容 百度配置但是没有配置数据的情况
							if(StringUtil.isEmptyNull(currentPlugin.mVersion ) ||
									StringUtil.isEmptyNull(currentPlugin.mURL) ||
									StringUtil.isEmptyNull(currentPlugin.mApplyVersion ) ||
									StringUtil.isEmptyNull(currentPlugin.mShowName)){
								if(AppState.debugToastEnabled){
									LogUtil.E("字节tts","兼容 使用第三套配置但是没有配置数据的情况");
								}
								currentPlugin.mVersion = attributes.getValue("pluginVersion");
								currentPlugin.mURL = UrlBuilder.appendURLParam(attributes.getValue("pluginURL"));
								currentPlugin.mApplyVersion = attributes.getValue("applyVersion");
								currentPlugin.mShowName = attributes.getValue("pluginShowName");
							}
							// BAIDU and DEFAULT plugins go through the pre-M tts check; BYTEDANCE
							// plugins do not.
							applyTtsFallback(currentPlugin);
						}else{
							currentPlugin.mVersion = attributes.getValue("pluginVersion");
							currentPlugin.mURL = UrlBuilder.appendURLParam(attributes.getValue("pluginURL"));
							currentPlugin.mApplyVersion = attributes.getValue("applyVersion");
							currentPlugin.mShowName = attributes.getValue("pluginShowName");
							applyTtsFallback(currentPlugin);
						}

						if(AppState.debugToastEnabled) {
							// Debug builds log the four resolved tts values so the chosen
							// attribute set can be checked.
							if(TextUtils.equals("plugin_tts",currentPlugin.mName)) {
								StringBuilder append = new StringBuilder();
								append.append("slidePlugin")
										.append(":")
										.append("\n")
										.append("version:")
										.append(currentPlugin.mVersion)
										.append("\n")
										.append("URL:")
										.append(currentPlugin.mURL)
										.append("\n")
										.append("applyVersion:")
										.append(currentPlugin.mApplyVersion)
										.append("\n")
										.append("pluginShowName:")
										.append(currentPlugin.mShowName)
										.append("\n");

								LogUtil.D("字节tts", append.toString());
							}
						}
						// A Plugin must sit inside a Slide: with no open slide, currentSlide is
						// null here and the exception aborts the parse.
						currentSlide.mSlideType = 1;
					}
				}
				@Override
				public void endElement(String uri, String localName, String name) throws SAXException
				{
					super.endElement(uri, localName, name);
					if (localName.compareTo("SlideLine") == 0)
					{
						flags &= ~1;
						// The line is appended when it closes, even if it holds no slides.
						lines.add(currentLine);
						currentLine = null;
					}
					else if (localName.compareTo("Slide") == 0)
					{
						flags &= ~2;
						// A Slide outside any SlideLine is built but dropped.
						if (currentLine != null)
						{
							currentLine.addChildren(currentSlide);
						}
					}
					else if (localName.compareTo("Plugin") == 0)
					{
						flags &= ~4;
						if (currentSlide != null)
						{
							currentSlide.add(currentPlugin);
						}
					}
				}
			});
			// In non-regular mode, a present apkVersion that lacks AppConfig.p3 gives false,
			// though the parsed lines stay available through getArrayList.
			if (regular)
			{
				isSuccess = !lines.isEmpty();
			}else{
				if (apkVersion == null || apkVersion.contains(AppConfig.p3))
				{
					isSuccess = !lines.isEmpty();
				}
			}
		}
		catch (Exception e)
		{
			// Any parse or handler exception is logged and gives false, and lines keep whatever
			// was added before the failure.
			LogUtil.e(e);
		}
		finally
		{
			try
			{
				// Closed here for a non-null stream whether parsing succeeded or not.
				inputStream.close();
			}
			catch (IOException e)
			{
				LogUtil.e(e);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	private PluginType resolvePluginType(String mName, String channelId) {
		PluginType pluginType = PluginType.DEFAULT;
		if (TextUtils.equals("plugin_tts", mName)) {
			// The device check comes first: below Android M on a 64-bit CPU, tts uses BAIDU
			// whatever the channel, so channel "byte" on API 22 still gets BAIDU.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && PluginUtil.is64Cpu()) {
				return PluginType.BAIDU;
			}
			if ("byte".equals(channelId)) {
				return PluginType.BYTEDANCE;
			}
			if ("baidu".equals(channelId)) {
				return PluginType.BAIDU;
			}
		}
		// Any plugin other than plugin_tts, and tts with another channel, gets DEFAULT.
		return pluginType;
	}

	private void applyTtsFallback(SlideRowChildren currentPlugin) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && "plugin_tts".equals(currentPlugin.mName)) {
			// A version of 41 or more is replaced by a fixed download URL, show name and version
			// "40.0"; for example "41.5" becomes "40.0" while "40.9" is kept. A non-numeric
			// version throws and ends the parse.
			if (Float.parseFloat(currentPlugin.mVersion) >= 41) {
				currentPlugin.mURL = UrlBuilder.appendURLParam("https://downloads.example/group8/M00/37/05/wKgHkGMj7d6EZS0vAAAAAKcahZw6733769370909?v=iB7YwYzj&t=wKgHkGMj7d4.");
				currentPlugin.mShowName = "语音朗读（百度语音支持）";
				currentPlugin.mVersion = "40.0";
			}
		}
	}

	/**
	 * Selects which attribute set a plugin is read from: plain, suffix 3 or suffix 2.
	 */
	enum PluginType{
		DEFAULT,BAIDU,BYTEDANCE
	}
}
