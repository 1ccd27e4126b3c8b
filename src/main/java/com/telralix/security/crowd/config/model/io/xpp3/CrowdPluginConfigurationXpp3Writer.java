/*
 * Turns a Crowd configuration model into an indented XML document whose root element is
 * crowdConfiguration. Each public write overload builds its own MXSerializer, sets two-space
 * indentation and newline line breaks, and opens the document with the model's encoding. It then
 * hands the model to writeConfiguration and ends the document. writeConfiguration writes one child
 * element per non-null field, in a fixed order.
 */
package com.telralix.security.crowd.config.model.io.xpp3;

import com.telralix.security.crowd.config.model.Configuration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;

//@formatter:off
/**
 * Class CrowdPluginConfigurationXpp3Writer.
 */

//@formatter:on
@SuppressWarnings("all")
public class CrowdPluginConfigurationXpp3Writer {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field NAMESPACE.
     */
    private static final String NAMESPACE = null;

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method write.
     *
     * @param writer
     * @param configuration
     * @throws IOException
     */
    public void write(Writer writer, Configuration configuration) throws IOException {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // A Writer already deals in characters, so no encoding is given here; the model encoding
        // shows up only in the XML declaration on the next line.
        serializer.setOutput(writer);
        // Passing null for standalone leaves the standalone attribute out of the declaration.
        serializer.startDocument(configuration.getModelEncoding(), null);
        writeConfiguration(configuration, "crowdConfiguration", serializer);

        // endDocument closes any tags still open and flushes the output, so it must come after
        // writeConfiguration.
        serializer.endDocument();
    }

    /**
     * Method write.
     *
     * @param stream
     * @param configuration
     * @throws IOException
     */
    public void write(OutputStream stream, Configuration configuration) throws IOException {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // A stream takes bytes, so the model encoding (UTF-8 by default) sets the byte encoding
        // here and the declared encoding on the next line; the two stay in step.
        serializer.setOutput(stream, configuration.getModelEncoding());
        serializer.startDocument(configuration.getModelEncoding(), null);
        writeConfiguration(configuration, "crowdConfiguration", serializer);

        serializer.endDocument();
    }

    /**
     * Method writeConfiguration.
     *
     * @param configuration
     * @param tagName
     * @param serializer
     * @throws IOException
     */
    private void writeConfiguration(Configuration configuration, String tagName, XmlSerializer serializer)
            throws IOException {
        serializer.startTag(NAMESPACE, tagName);

        // A field is written only when it is non-null, so an unset field gives no element rather
        // than an empty one; with the default version and only crowdServerUrl set, the root holds
        // just version 2.8.0 and crowdServerUrl.
        if (configuration.getVersion() != null) {
            serializer.startTag(NAMESPACE, "version").text(configuration.getVersion()).endTag(NAMESPACE, "version");
        }

        if (configuration.getApplicationName() != null) {
            serializer.startTag(NAMESPACE, "applicationName").text(configuration.getApplicationName())
                    .endTag(NAMESPACE, "applicationName");
        }

        if (configuration.getApplicationPassword() != null) {
            serializer.startTag(NAMESPACE, "applicationPassword").text(configuration.getApplicationPassword())
                    .endTag(NAMESPACE, "applicationPassword");
        }

        if (configuration.getCrowdServerUrl() != null) {
            serializer.startTag(NAMESPACE, "crowdServerUrl").text(configuration.getCrowdServerUrl())
                    .endTag(NAMESPACE, "crowdServerUrl");
        }

        if (configuration.getHttpTimeout() != null) {
            serializer.startTag(NAMESPACE, "httpTimeout").text(configuration.getHttpTimeout())
                    .endTag(NAMESPACE, "httpTimeout");
        }

        serializer.endTag(NAMESPACE, tagName);
    }

}
