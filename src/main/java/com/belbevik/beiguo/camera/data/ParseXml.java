/*
 * Builds template beans from an XML asset. Each template element supplies typeId, tplId, name,
 * thumbPath and watermarkPath. The two file names are turned into paths under the app's template
 * folder, grouped by type id.
 */
package com.belbevik.beiguo.camera.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseXml {
    
	/**
	 * 解析 assets 中的模板 xml 文件
	 * @param context
	 * @param xmlfile assets 中的文件名
	 * @return 模板列表，出错时返回 null
	 */
	public ArrayList<TplBean> getTplBeanFromXml(Context context,String xmlfile) {
		// For each tag inside a template, only its first element is read, and that element's first
		// child text is the value. An IOException, SAXException or parser configuration error
		// gives null. A missing tag or a non-numeric id is not caught here and is thrown to the
		// caller.
		ArrayList<TplBean> listTpl = new ArrayList<TplBean>();
		
		InputStream inputStream = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputStream = context.getResources().getAssets().open(xmlfile);
			if (inputStream == null) return null;
			
			// 解析xml
			Document templatexml = builder.parse(inputStream);
			Element root = templatexml.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("template");
			
			// Root ends in "type" with no separator, so the type id is appended straight to it:
			// with typeId 3 and thumbPath a.png, the path ends in type3/a.png.
			String Root = Globle.getPath(context) + File.separator + Globle.TEMPLATE + File.separator + "type";
			for (int i = 0; i < nodes.getLength(); i++) {
				TplBean tpl = new TplBean();
				
				Element templateElement = (Element) nodes.item(i);
				Element typeIdElement = (Element) templateElement.getElementsByTagName("typeId").item(0);
				String t_Id = typeIdElement.getFirstChild().getNodeValue();
				int tpl_typeid = Integer.parseInt(t_Id);
				tpl.setTypeId(tpl_typeid);
				
				Element tplIdElement = (Element) templateElement.getElementsByTagName("tplId").item(0);
				String tpl_Id = tplIdElement.getFirstChild().getNodeValue();
				int tpl_id = Integer.parseInt(tpl_Id);
				tpl.setTplId(tpl_id);

				Element nameElement = (Element) templateElement.getElementsByTagName("name").item(0);
				String tpl_name = nameElement.getFirstChild().getNodeValue();
				tpl.setName(tpl_name);

				Element thumbPathElement = (Element) templateElement.getElementsByTagName("thumbPath").item(0);
				String tpl_thumbname = Root + t_Id + File.separator + thumbPathElement.getFirstChild().getNodeValue();
				tpl.setThumbPath(tpl_thumbname);
				
				Element watermarkPathElement = (Element) templateElement.getElementsByTagName("watermarkPath").item(0);
				String tpl_watermark = Root + t_Id + File.separator + watermarkPathElement.getFirstChild().getNodeValue();
				tpl.setWatermarkPath(tpl_watermark);

				listTpl.add(tpl);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} finally {
			// A return in this finally replaces whatever the try or catch produced. So a failed
			// close, including a close on a stream that was never opened, makes the method return
			// null.
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return listTpl;
    }
	
}
