package com.telralix.security.crowd.realms;

import com.atlassian.crowd.integration.exception.ApplicationAccessDeniedException;
import com.atlassian.crowd.integration.exception.ExpiredCredentialException;
import com.atlassian.crowd.integration.exception.InactiveAccountException;
import com.atlassian.crowd.integration.exception.InvalidAuthenticationException;
import com.atlassian.crowd.integration.exception.InvalidAuthorizationTokenException;
import com.atlassian.crowd.integration.exception.ObjectNotFoundException;
import com.telralix.security.crowd.client.CrowdConfigurationManager;

import java.rmi.RemoteException;
import java.util.HashSet;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.ExpiredCredentialsException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.pam.UnsupportedTokenException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.inject.Description;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.security.SecuritySystem;
import org.sonatype.security.usermanagement.UserManagerFacade;

@Singleton
@Typed( Realm.class )
@Named( "Crowd" )
@Description( "Crowd Realm" )
public class CrowdRealm
    extends AuthorizingRealm
{

    public String getName()
    {
        return "Crowd";
    }

    @Inject
    private LicenseFeatureVerifier licenseverifier;
    
    @Inject
    private CrowdConfigurationManager crowdClientHolder;

    // Injected
    private @Inject
    Logger log;
    
    
    @Inject
    @Named( "CrowdRealm" )
    private Feature feature;
    
    @Inject
    private UserManagerFacade userManagerFacade;
    
    @Inject
    @Named("${license-access-permission:-nexus:*}")
    private String licenseAccessPermission;
    
    @Inject
    private SecuritySystem securitySystem;
    
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo( AuthenticationToken authenticationToken )
        throws AuthenticationException
    {
        if ( ( authenticationToken instanceof UsernamePasswordToken ) == false )
        {
            throw new UnsupportedTokenException( "Token of type " + authenticationToken.getClass().getName()
                    + " is not " + "supported.  A " + UsernamePasswordToken.class.getName() + " is required." );
        }
       
        UsernamePasswordToken token  = (UsernamePasswordToken) authenticationToken;
        String password = new String( token.getPassword() );

        try
        {
            this.crowdClientHolder.getAuthenticationManager().authenticate( token.getUsername(), password );
            
            SimpleAuthenticationInfo info = new SimpleAuthenticationInfo( token.getPrincipal(), token.getCredentials(),
                                          this.getName() );
            
            
            try
            {
                // verify the license is installed and we have this feature
                licenseverifier.verifyLicenseAndFeature( feature );    
                
                return info;
            }
            catch ( LicensingException e )
            {
              
                try
                {
                    // without a valid license only users holding the access permission may log in
                    if( this.securitySystem.isPermitted( info.getPrincipals(), licenseAccessPermission ))
                        return info;
                }
                catch ( Throwable disregard )
                {
                    log.error( "Failed to lookup user.  Invalid license in place anyway.", disregard);
                }
                
                throw new AccountException( "Unable to login due to license limitation", e );
            }
        }
        catch ( RemoteException e )
        {
            throw new AuthenticationException( "Could not retrieve info from Crowd.", e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            throw new AuthenticationException( "Could not retrieve info from Crowd.", e );
        }
        catch ( ApplicationAccessDeniedException e )
        {
            throw new AuthenticationException( "Could not retrieve info from Crowd.", e );
        }
        catch ( InvalidConfigurationException e )
        {
            throw new AuthenticationException( "Crowd Realm is not configured.", e );
        }
        catch ( InvalidAuthenticationException e )
        {
            throw new IncorrectCredentialsException( e );
        }
        catch ( InactiveAccountException e )
        {
            throw new DisabledAccountException( e );
        }
        catch ( ExpiredCredentialException e )
        {
            throw new ExpiredCredentialsException( "User credentials have expired for user: " + token.getUsername(), e );
        }
        catch ( Exception e )
        {
            throw new AuthenticationException( "Could not retrieve info from Crowd.", e );
        }
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo( PrincipalCollection principals )
    {
        String userId = principals.getPrimaryPrincipal().toString();
        try
        {
            return new SimpleAuthorizationInfo(
                  new HashSet<String>(this.crowdClientHolder.getCrowdRoleManager().getUsersRoles( userId )));
        }
        catch ( RemoteException e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        catch ( InvalidConfigurationException e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        catch ( ObjectNotFoundException e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        catch ( Exception e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        
        return null;
    }

}
