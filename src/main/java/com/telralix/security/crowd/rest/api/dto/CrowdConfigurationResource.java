/*
 * Wraps one CrowdConfigurationDTO under a root element named crowdConfigurationWrapper for both
 * JAXB and XStream, so the configuration travels as that element's data child.
 */
package com.telralix.security.crowd.rest.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

@XStreamAlias( "crowdConfigurationWrapper" )
@XmlRootElement( name = "crowdConfigurationWrapper" )
public class CrowdConfigurationResource
{
    private CrowdConfigurationDTO data;
    
    public CrowdConfigurationResource()
    {
    }
    
    public CrowdConfigurationDTO getData()
    {
        return data;
    }
    
    public void setData( CrowdConfigurationDTO data )
    {
        this.data = data;
    }
}
