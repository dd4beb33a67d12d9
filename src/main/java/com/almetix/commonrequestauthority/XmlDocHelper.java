/*
 * Single lazily created helper with two jobs. It parses licence XML text into a dom4j Document,
 * and it writes an XmlRequest as the registration XML. The request puts one child per field under
 * a request root; the server side reads those children by paths such as /request/companySn.
 */
package com.almetix.commonrequestauthority;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 授权XML的解析与注册请求的生成
 */
class XmlDocHelper {
	private static XmlDocHelper instance;

	/**
	 * Builds the instance on first call; the object holds no state of its own.
	 */
	public static XmlDocHelper getInstance() {
		if (instance == null) {
			instance = new XmlDocHelper();
		}
		return instance;
	}

	/**
	 * Malformed text, such as the output of a failed decrypt, throws DocumentException, which
	 * callers must handle.
	 */
	public Document parse(String xml) throws DocumentException {
		return DocumentHelper.parseText(xml);
	}

	// 注册请求：<request>下每个字段一个同名节点
	public String toXml(XmlRequest request) {
		// Fields are written in a fixed order, one element each, e.g. companySn "X" becomes a
		// companySn element with text X under request.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("request");
		root.addElement("version").addText(request.version);
		root.addElement("appKey").addText(request.appKey);
		root.addElement("companySn").addText(request.companySn);
		root.addElement("hardSn").addText(request.hardSn);
		root.addElement("osType").addText(request.osType);
		root.addElement("extsInfo").addText(request.extsInfo);
		root.addElement("requestTime").addText(request.requestTime);
		root.addElement("productType").addText(request.productType);
		root.addElement("registerType").addText(request.registerType);
		root.addElement("sourceType").addText(request.sourceType);
		return document.asXML();
	}
}
