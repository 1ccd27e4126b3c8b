package com.telralix.security.crowd.config.model.v1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Class Configuration.
 */
@SuppressWarnings( "all" )
public class Configuration
    implements org.sonatype.configuration.Configuration, Serializable, Cloneable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * TODO: version should probably be inherited from Configuration
     */
    private String version;

    /**
     * Field applicationName.
     */
    private String applicationName;

    /**
     * Field applicationPassword.
     */
    private String applicationPassword;

    /**
     * Field crowdServerUrl.
     */
    private String crowdServerUrl;

    /**
     * Field sessionValidationInterval.
     */
    private int sessionValidationInterval = 0;

    /**
     * check if we should use the groups for authorization
     */
    private boolean useGroups = false;

    /**
     * Field extraCrowdProperties.
     */
    private List<Property> extraCrowdProperties;

    /**
     * The encoding for model on disk.
     */
    private String modelEncoding = "UTF-8";

    /**
     * Field DEFAULT_SESSION_VALIDATION_INTERVAL.
     */
    public static final int DEFAULT_SESSION_VALIDATION_INTERVAL = 30;

    /**
     * Field MODEL_VERSION.
     */
    public static final String MODEL_VERSION = "1.0.0";


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addExtraCrowdProperty.
     * 
     * @param property
     */
    public void addExtraCrowdProperty( Property property )
    {
        // Goes through the getter, so a configuration with no list gets an empty one first and
        // adding never hits a null list.
        getExtraCrowdProperties().add( property );
    }

    /**
     * Method clone.
     */
    public Configuration clone() 
    {
        try
        {
            // super.clone copies every scalar field. Strings are shared, which is harmless because
            // they are immutable.
            Configuration copy = (Configuration) super.clone();

            // Gives the copy its own list of cloned properties, so editing the copy leaves the
            // original untouched. A null list stays null in the copy.
            if ( this.extraCrowdProperties != null )
            {
                copy.extraCrowdProperties = new ArrayList();

                for ( Property item : this.extraCrowdProperties )
                {
                    copy.extraCrowdProperties.add( item.clone() );
                }
            }

            return copy;
        }
        catch ( Exception ex )
        {
            // Any clone failure is rethrown unchecked, with the original exception as its cause.
            throw (RuntimeException) new UnsupportedOperationException( getClass().getName() + " does not support clone()" )
                .initCause( ex );
        }
    }

    /**
     * Returns the value of field 'applicationName'.
     * 
     * @return String
     * @return the value of field 'applicationName'.
     */
    public String getApplicationName()
    {
        return this.applicationName;
    }

    /**
     * Returns the value of field 'applicationPassword'.
     * 
     * @return String
     * @return the value of field 'applicationPassword'.
     */
    public String getApplicationPassword()
    {
        return this.applicationPassword;
    }

    /**
     * Returns the value of field 'crowdServerUrl'.
     * 
     * @return String
     * @return the value of field 'crowdServerUrl'.
     */
    public String getCrowdServerUrl()
    {
        return this.crowdServerUrl;
    }

    /**
     * Returns the value of field 'extraCrowdProperties'.
     * 
     * @return List<Property>
     * @return the value of field 'extraCrowdProperties'.
     */
    public List<Property> getExtraCrowdProperties()
    {
        // Creates the list lazily, so this getter never returns null. Callers get the live list,
        // not a copy.
        if ( this.extraCrowdProperties == null )
        {
            this.extraCrowdProperties = new ArrayList();
        }

        return this.extraCrowdProperties;
    }

    /**
     * Method getModelEncoding.
     * 
     * @return String
     */
    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    /**
     * Returns the value of field 'sessionValidationInterval'.
     * 
     * @return int
     * @return the value of field 'sessionValidationInterval'.
     */
    public int getSessionValidationInterval()
    {
        return this.sessionValidationInterval;
    }

    /**
     * Returns the value of version.
     * 
     * @return version
     */
    public String getVersion()
    {
        return this.version;
    }

    /**
     * Returns the value of field 'useGroups'. The field
     * 'useGroups' has the following description: check if we
     * should use the groups for authorization
     * 
     * @return boolean
     * @return the value of field 'useGroups'.
     */
    public boolean isUseGroups()
    {
        return this.useGroups;
    }

    /**
     * Method removeExtraCrowdProperty.
     * 
     * @param property
     */
    public void removeExtraCrowdProperty( Property property )
    {
        // Matching uses Property.equals. Removing a property that is not present changes nothing.
        getExtraCrowdProperties().remove( property );
    }

    /**
     * Sets the value of field 'applicationName'.
     * 
     * @param applicationName the value of field 'applicationName'.
     */
    public void setApplicationName( String applicationName )
    {
        this.applicationName = applicationName;
    }

    /**
     * Sets the value of field 'applicationPassword'.
     * 
     * @param applicationPassword the value of field
     * 'applicationPassword'.
     */
    public void setApplicationPassword( String applicationPassword )
    {
        this.applicationPassword = applicationPassword;
    }

    /**
     * Sets the value of field 'crowdServerUrl'.
     * 
     * @param crowdServerUrl the value of field 'crowdServerUrl'.
     */
    public void setCrowdServerUrl( String crowdServerUrl )
    {
        this.crowdServerUrl = crowdServerUrl;
    }

    /**
     * Sets the value of field 'extraCrowdProperties'.
     * 
     * @param extraCrowdProperties the value of field
     * 'extraCrowdProperties'.
     */
    public void setExtraCrowdProperties( List<Property> extraCrowdProperties )
    {
        // Stores the given list itself. Null is accepted, and the getter later replaces it with an
        // empty list.
        this.extraCrowdProperties = extraCrowdProperties;
    }

    /**
     * Method setModelEncoding.
     * 
     * @param modelEncoding
     */
    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    /**
     * Sets the value of field 'sessionValidationInterval'.
     * 
     * @param sessionValidationInterval the value of field
     * 'sessionValidationInterval'.
     */
    public void setSessionValidationInterval( int sessionValidationInterval )
    {
        this.sessionValidationInterval = sessionValidationInterval;
    }

    /**
     * Sets the value of field 'useGroups'. The field 'useGroups'
     * has the following description: check if we should use the
     * groups for authorization
     * 
     * @param useGroups the value of field 'useGroups'.
     */
    public void setUseGroups( boolean useGroups )
    {
        this.useGroups = useGroups;
    }

    /**
     * Sets the value of version.
     * 
     * @param version the value of version.
     */
    public void setVersion( String version )
    {
        this.version = version;
    }

    /**
     * Method getCrowdClientProperties.
     * 
     * @return Properties
     */
    public Properties getCrowdClientProperties()
    {
        // The four fixed keys are set first and the extra properties after them. An extra property
        // with the same key, such as "crowd.server.url", therefore replaces the fixed value.
        Properties props = new Properties();
        // Properties rejects null values, so a null name, password or URL throws
        // NullPointerException here.
        props.setProperty( "application.name", this.applicationName );
        props.setProperty( "application.password", this.applicationPassword );
        props.setProperty( "crowd.server.url", this.crowdServerUrl );
        // The field default of 0 is written as "0". DEFAULT_SESSION_VALIDATION_INTERVAL (30) is
        // not applied here.
        props.setProperty( "session.validationinterval", Integer.toString( this.sessionValidationInterval ) );

        // Reads the field directly, so a null list is skipped without being created.
        if ( extraCrowdProperties != null )
        {
            for ( Iterator it = extraCrowdProperties.iterator(); it.hasNext(); )
            {
                Property prop = (Property) it.next();

                props.setProperty( prop.getKey(), prop.getValue() );
            }
        }
        return props;
    }
    
}
