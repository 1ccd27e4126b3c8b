/*
 * Serializes a Configuration into indented XML under a crowdConfiguration root using the XmlPull
 * MXSerializer. The two public write methods differ only in the output target: a Writer, or an
 * OutputStream encoded with the model's encoding. Both set formatting, start the document,
 * delegate to writeConfiguration for the elements, then end the document.
 */
package com.telralix.security.crowd.config.model.v2_7_0.io.xpp3;

import com.telralix.security.crowd.config.model.v2_7_0.Configuration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;

public class CrowdPluginConfigurationXpp3Writer {

	/**
	 * A null namespace writes every element unqualified.
	 */
	private static final String NAMESPACE = null;

	public void write(Writer writer, Configuration configuration) throws IOException {
		XmlSerializer serializer = new MXSerializer();
		// Indents nested elements by two spaces and ends lines with a bare newline.
		serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
		serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
		serializer.setOutput(writer);
		// The encoding here only names the charset in the XML declaration; the Writer itself
		// decides the actual bytes, and the null standalone flag leaves that attribute out.
		serializer.startDocument(configuration.getModelEncoding(), null);
		writeConfiguration(configuration, "crowdConfiguration", serializer);
		serializer.endDocument();
	}

	public void write(OutputStream stream, Configuration configuration) throws IOException {
		XmlSerializer serializer = new MXSerializer();
		serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
		serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
		// Here the serializer itself encodes characters with the model's encoding, so the
		// declaration and bytes agree.
		serializer.setOutput(stream, configuration.getModelEncoding());
		serializer.startDocument(configuration.getModelEncoding(), null);
		writeConfiguration(configuration, "crowdConfiguration", serializer);
		serializer.endDocument();
	}

	/**
	 * Writes each non-null field as a child element in a fixed order, and null fields produce no
	 * element; version "2.7.0" plus a URL gives a root holding only version and crowdServerUrl
	 * children.
	 */
	private void writeConfiguration(Configuration configuration, String tagName, XmlSerializer serializer) throws IOException {
		serializer.startTag(NAMESPACE, tagName);
		if (configuration.getVersion() != null) {
			serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
		}
		if (configuration.getApplicationName() != null) {
			serializer.startTag(NAMESPACE, "applicationName").text(configuration.getApplicationName()).endTag(NAMESPACE, "applicationName");
		}
		if (configuration.getApplicationPassword() != null) {
			serializer.startTag(NAMESPACE, "applicationPassword").text(configuration.getApplicationPassword()).endTag(NAMESPACE, "applicationPassword");
		}
		if (configuration.getCrowdServerUrl() != null) {
			serializer.startTag(NAMESPACE, "crowdServerUrl").text(configuration.getCrowdServerUrl()).endTag(NAMESPACE, "crowdServerUrl");
		}
		if (configuration.getHttpTimeout() != null) {
			serializer.startTag(NAMESPACE, "httpTimeout").text(configuration.getHttpTimeout()).endTag(NAMESPACE, "httpTimeout");
		}
		// Must close the same tag name that opened the root.
		serializer.endTag(NAMESPACE, tagName);
	}
}
