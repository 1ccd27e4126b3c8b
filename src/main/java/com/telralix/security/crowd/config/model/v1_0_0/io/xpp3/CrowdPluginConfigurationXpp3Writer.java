/*
 * Serializes a Configuration model to indented XML under a crowdConfiguration root element,
 * through either a character Writer or a byte OutputStream. Both public write methods build and
 * configure a fresh MXSerializer, then hand it to writeConfiguration, which emits one child
 * element per field in a fixed order and passes each extra property to writeProperty. Fields
 * holding a default value (null strings, a zero interval, a false flag or an empty property list)
 * produce no element at all. No namespace is used, since NAMESPACE is null.
 */
package com.telralix.security.crowd.config.model.v1_0_0.io.xpp3;

import com.telralix.security.crowd.config.model.v1_0_0.Configuration;
import com.telralix.security.crowd.config.model.v1_0_0.Property;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

import org.codehaus.plexus.util.xml.pull.MXSerializer;
import org.codehaus.plexus.util.xml.pull.XmlSerializer;

/**
 * Xpp3 writer class.
 */
public class CrowdPluginConfigurationXpp3Writer
{
    
    
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Field NAMESPACE.
     */
    private static final String NAMESPACE = null;
    
    
      //----------------------------/
     //- Methods                   -/
    //----------------------------/
    
    /**
     * Method write.
     * 
     * @param writer
     * @param configuration
     * @throws IOException
     */
    public void write( Writer writer, Configuration configuration )
        throws IOException
    {
        // A new serializer is built on every call, so no state is shared between writes; output is
        // indented by two spaces and lines end with a newline.
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        serializer.setOutput( writer );
        // With a Writer, the model encoding only labels the XML declaration, and the characters
        // are encoded by whatever the Writer was built with. The null standalone argument leaves
        // standalone out of the declaration.
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "crowdConfiguration", serializer );
        serializer.endDocument();        
    } //-- void write( java.io.Writer, Configuration )
    
    /**
     * Method write.
     * 
     * @param stream
     * @param configuration
     * @throws IOException
     */
    public void write( OutputStream stream, Configuration configuration )
        throws IOException
    {
        XmlSerializer serializer = new MXSerializer();
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  " );
        serializer.setProperty( "http://xmlpull.org/v1/doc/properties.html#serializer-line-separator", "\n" );
        // Unlike the Writer overload, the stream is encoded with the model encoding itself, so the
        // declaration and the bytes agree, for example UTF-8 by default.
        serializer.setOutput( stream, configuration.getModelEncoding() );
        serializer.startDocument( configuration.getModelEncoding(), null );
        writeConfiguration( configuration, "crowdConfiguration", serializer );
        // endDocument closes any tags still open and flushes the output.
        serializer.endDocument();        
    } //-- void write( OutputStream, Configuration )

    /**
     * Method writeConfiguration.
     * 
     * @param configuration
     * @param tagName
     * @param serializer
     * @throws IOException
     */
    private void writeConfiguration( Configuration configuration, String tagName, XmlSerializer serializer )
        throws IOException
    {
        // Child elements follow in this fixed order: version, applicationName,
        // applicationPassword, crowdServerUrl, sessionValidationInterval, useGroups,
        // extraCrowdProperties.
        serializer.startTag( NAMESPACE, tagName );

        if ( configuration.getVersion() != null )
        {
            serializer.startTag( NAMESPACE, "version" ).text( configuration.getVersion() ).endTag( NAMESPACE, "version" );
        }

        if ( configuration.getApplicationName() != null )
        {
            serializer.startTag( NAMESPACE, "applicationName" ).text( configuration.getApplicationName() ).endTag( NAMESPACE, "applicationName" );
        }

        if ( configuration.getApplicationPassword() != null )
        {
            serializer.startTag( NAMESPACE, "applicationPassword" ).text( configuration.getApplicationPassword() ).endTag( NAMESPACE, "applicationPassword" );
        }

        if ( configuration.getCrowdServerUrl() != null )
        {
            serializer.startTag( NAMESPACE, "crowdServerUrl" ).text( configuration.getCrowdServerUrl() ).endTag( NAMESPACE, "crowdServerUrl" );
        }

        // Zero is the field's initial value, so an interval of 0 leaves no element, while 45 is
        // written as the text 45.
        if ( configuration.getSessionValidationInterval() != 0 )
        {
            serializer.startTag( NAMESPACE, "sessionValidationInterval" ).text( String.valueOf( configuration.getSessionValidationInterval() ) ).endTag( NAMESPACE, "sessionValidationInterval" );
        }

        // Only true is written, as the text "true"; false leaves no element.
        if ( configuration.isUseGroups() )
        {
            serializer.startTag( NAMESPACE, "useGroups" ).text( String.valueOf( configuration.isUseGroups() ) ).endTag( NAMESPACE, "useGroups" );
        }

        // The getter never returns null, because it creates and stores an empty list when none
        // exists. The null test therefore always passes, and the size test alone decides; an empty
        // list writes no wrapper element.
        if ( configuration.getExtraCrowdProperties() != null && configuration.getExtraCrowdProperties().size() > 0 )
        {
            serializer.startTag( NAMESPACE, "extraCrowdProperties" );

            for ( Iterator iter = configuration.getExtraCrowdProperties().iterator(); iter.hasNext(); )
            {
                Property property = (Property) iter.next();

                // Each entry becomes an extraCrowdProperty element inside the extraCrowdProperties
                // wrapper, in list order.
                writeProperty( property, "extraCrowdProperty", serializer );
            }

            serializer.endTag( NAMESPACE, "extraCrowdProperties" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }

    /**
     * Method writeProperty.
     * 
     * @param property
     * @param tagName
     * @param serializer
     * @throws IOException
     */
    private void writeProperty( Property property, String tagName, XmlSerializer serializer )
        throws IOException
    {
        // A property whose key and value are both null still yields an empty element, since only
        // its children are conditional.
        serializer.startTag( NAMESPACE, tagName );

        if ( property.getKey() != null )
        {
            serializer.startTag( NAMESPACE, "key" ).text( property.getKey() ).endTag( NAMESPACE, "key" );
        }

        if ( property.getValue() != null )
        {
            serializer.startTag( NAMESPACE, "value" ).text( property.getValue() ).endTag( NAMESPACE, "value" );
        }

        serializer.endTag( NAMESPACE, tagName );
    }
    
}
