/*
 * Asks a remote service for a stream address by posting a fixed XML request and reading the XML
 * reply. getUrl builds the request with getXml, which stamps the current time, then sends it over
 * the connection and passes the whole response text to parseXml. parseXml returns the trimmed text
 * of the first "androidurl" element under "body". Any failure along the way leaves the result as
 * an empty string.
 */
package com.belbevik.beiguo.jar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Info {

	Context mContext;





	/**
	 * Blocks while it writes the request and reads the reply, so callers should not run it on the
	 * Android main thread.
	 */
	public String getUrl(String baseurl) {
		String result = "";
		// All request fields are fixed here; only baseurl varies from call to call.
		String sendLine = getXml(
				"UrlQilw",
				"00000017",
				"YOUR_REQUEST_CODE",
				"13800000000",
				"liveAudio",
				"",
				"山东广播经济频道FM98.6");
		StringBuffer recieveData = new StringBuffer();
		try {
			URL url = new URL(baseurl);
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			// For an http URL, enabling output makes URLConnection send a POST that carries the
			// XML body.
			con.setDoOutput(true);
			con.setDoInput(true);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					con.getOutputStream(), "UTF-8"));
			out.write(sendLine);
			out.flush();
			// The request body is written and closed before getInputStream() is called, because
			// that call sends the request and waits for the reply.
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			String recieveLine;
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string, which the XML parser still accepts.
			while ((recieveLine = in.readLine()) != null) {
				recieveData.append(recieveLine);
			}
			in.close();
			String recieveString = recieveData.toString();
			result = this.parseXml(recieveString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Each argument is inserted verbatim between tags with no escaping, so values must not contain
	 * characters such as < or & or the XML will be malformed.
	 */
	private static String getXml(String msgname, String transactionid,
			String requestcode, String mobile, String videotype,
			String videoId, String videoName) {
		StringBuffer xmlStringBuffer = new StringBuffer();
		Calendar now = Calendar.getInstance();
		// The pattern gives a 14-digit local timestamp: four digits of year, then two each for
		// month, day, hour, minute and second.
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = now.getTime();
		String nowDate = sdfTime.format(date);
		xmlStringBuffer
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlStringBuffer.append("<root>");
		{
			xmlStringBuffer.append("<msgname>").append(msgname)
					.append("</msgname>");
			xmlStringBuffer.append("<transactionid>").append(transactionid)
					.append("</transactionid>");
			xmlStringBuffer.append("<requestcode>").append(requestcode)
					.append("</requestcode>");
			xmlStringBuffer.append("<timestamp>").append(nowDate)
					.append("</timestamp>");
			xmlStringBuffer.append("<body>");
			{
				xmlStringBuffer.append("<mobile>").append(mobile)
						.append("</mobile>");
				xmlStringBuffer.append("<videotype>").append(videotype)
						.append("</videotype>");
				xmlStringBuffer.append("<videoid>").append(videoId)
						.append("</videoid>");
				xmlStringBuffer.append("<videoname>").append(videoName)
						.append("</videoname>");
			}
			xmlStringBuffer.append("</body>");
		}
		xmlStringBuffer.append("</root>");

		return xmlStringBuffer.toString();
	}



	/**
	 * Only direct children of root/body are searched, and the tag name is compared
	 * case-insensitively, so <AndroidUrl> matches too. The method returns "" when the reply parses
	 * but has no such child, or when parsing fails with a DocumentException.
	 */
	private String parseXml(String xmldata) {
		String url = "";
		try {
			SAXReader reader = new SAXReader();
			// Never resolve external entities from the response
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = reader.read(new StringReader(xmldata));
			Element root = document.getRootElement();
			Element body = root.element("body");
			ArrayList<Element> list = (ArrayList<Element>) body.elements();
			if ((null != list) && (list.size() > 0)) {

				for (Element item : list) {

					if ("androidurl".equalsIgnoreCase(item.getName())) {
						url = item.getTextTrim();
						// Stops at the first match, so if there are duplicate androidurl elements
						// the later ones are ignored.
						break;
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		return url;
	}

}
