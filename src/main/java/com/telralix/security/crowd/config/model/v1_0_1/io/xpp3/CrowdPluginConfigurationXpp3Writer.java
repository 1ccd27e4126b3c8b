/*
 * Turns the 1.0.1 Crowd configuration model into an indented XML document whose root element is
 * crowdConfiguration. Each public write overload builds its own MXSerializer, sets two-space
 * indentation and newline line breaks, and opens the document with the model's encoding. It then
 * calls writeConfiguration and ends the document. writeConfiguration writes each field as a child
 * element in a fixed order. A String field is skipped when null, an int field when zero and the
 * boolean when false. The writer's only field is the null namespace constant, used for every tag.
 */
package com.telralix.security.crowd.config.model.v1_0_1.io.xpp3;

import com.telralix.security.crowd.config.model.v1_0_1.Configuration;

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
        // The serializer is local to this call, and the writer has no mutable fields, so nothing
        // carries over from one document to the next.
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
        serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n");
        // A Writer already deals in characters, so no encoding is given here; the model encoding
        // appears only in the declaration that follows.
        serializer.setOutput(writer);
        // A null standalone argument leaves the standalone attribute out of the declaration.
        serializer.startDocument(configuration.getModelEncoding(), null);
        writeConfiguration(configuration, "crowdConfiguration", serializer);

        // endDocument closes any tags still open and flushes the output, so it must run after
        // writeConfiguration returns.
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
        // A stream takes bytes, so the model encoding sets both the byte encoding here and the
        // encoding declared on the next line, which keeps the two equal.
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

        // The model starts with version set to 1.0.1, so this element is left out only if
        // setVersion(null) was called.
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

        // This and every later String field follow the same rule: a null value gives no element,
        // not an empty one.
        if (configuration.getSessionKeyIsAuthenticated() != null) {
            serializer.startTag(NAMESPACE, "sessionKeyIsAuthenticated")
                    .text(configuration.getSessionKeyIsAuthenticated()).endTag(NAMESPACE, "sessionKeyIsAuthenticated");
        }

        if (configuration.getSessionKeyTokenKey() != null) {
            serializer.startTag(NAMESPACE, "sessionKeyTokenKey").text(configuration.getSessionKeyTokenKey())
                    .endTag(NAMESPACE, "sessionKeyTokenKey");
        }

        // An int field is written only when it is non-zero, so an explicit 0 looks the same in the
        // output as an unset value. An interval of 30 becomes the text 30, while the model's own
        // starting value of 0 gives no element.
        if (configuration.getSessionValidationInterval() != 0) {
            serializer.startTag(NAMESPACE, "sessionValidationInterval")
                    .text(String.valueOf(configuration.getSessionValidationInterval()))
                    .endTag(NAMESPACE, "sessionValidationInterval");
        }

        if (configuration.getSessionKeyLastValidation() != null) {
            serializer.startTag(NAMESPACE, "sessionKeyLastValidation").text(configuration.getSessionKeyLastValidation())
                    .endTag(NAMESPACE, "sessionKeyLastValidation");
        }

        // The boolean is written only when it is true, and then always as the text true; false
        // leaves the element out.
        if (configuration.isUseGroups()) {
            serializer.startTag(NAMESPACE, "useGroups").text(String.valueOf(configuration.isUseGroups()))
                    .endTag(NAMESPACE, "useGroups");
        }

        if (configuration.getHttpProxyHost() != null) {
            serializer.startTag(NAMESPACE, "httpProxyHost").text(configuration.getHttpProxyHost())
                    .endTag(NAMESPACE, "httpProxyHost");
        }

        // A port of 0, the model's starting value, is dropped; a port of 8080 is written as the
        // text 8080 by String.valueOf.
        if (configuration.getHttpProxyPort() != 0) {
            serializer.startTag(NAMESPACE, "httpProxyPort").text(String.valueOf(configuration.getHttpProxyPort()))
                    .endTag(NAMESPACE, "httpProxyPort");
        }

        if (configuration.getHttpProxyUsername() != null) {
            serializer.startTag(NAMESPACE, "httpProxyUsername").text(configuration.getHttpProxyUsername())
                    .endTag(NAMESPACE, "httpProxyUsername");
        }

        if (configuration.getHttpProxyPassword() != null) {
            serializer.startTag(NAMESPACE, "httpProxyPassword").text(configuration.getHttpProxyPassword())
                    .endTag(NAMESPACE, "httpProxyPassword");
        }

        // Same zero rule as the other int fields: a connection limit of 0 is not written.
        if (configuration.getHttpMaxConnections() != 0) {
            serializer.startTag(NAMESPACE, "httpMaxConnections")
                    .text(String.valueOf(configuration.getHttpMaxConnections())).endTag(NAMESPACE, "httpMaxConnections");
        }

        if (configuration.getHttpTimeout() != 0) {
            serializer.startTag(NAMESPACE, "httpTimeout").text(String.valueOf(configuration.getHttpTimeout()))
                    .endTag(NAMESPACE, "httpTimeout");
        }

        if (configuration.getCookieTokenKey() != null) {
            serializer.startTag(NAMESPACE, "cookieTokenKey").text(configuration.getCookieTokenKey())
                    .endTag(NAMESPACE, "cookieTokenKey");
        }

        // The root tag is closed last, so every optional child written above sits inside
        // crowdConfiguration.
        serializer.endTag(NAMESPACE, tagName);
    }

}
