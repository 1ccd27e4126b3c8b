/*
 * Shiro realm that authenticates username/password logins against Crowd and turns a user's Crowd
 * group names into role names. A successful Crowd login is then checked against the license
 * feature. If that check fails, the login still succeeds only when the security system grants the
 * user the configured license-access permission; otherwise an AccountException is raised. Crowd
 * client exceptions are translated into the matching Shiro authentication exceptions. Static
 * helpers log errors and warnings with a full stack trace at debug level, or with a one-line cause
 * chain otherwise.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.exception.ApplicationPermissionException;
import com.atlassian.crowd.exception.ExpiredCredentialException;
import com.atlassian.crowd.exception.InactiveAccountException;
import com.atlassian.crowd.exception.InvalidAuthenticationException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.CrowdFeature;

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
import org.slf4j.LoggerFactory;
import org.sonatype.inject.Description;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.security.SecuritySystem;
import org.sonatype.security.usermanagement.UserManagerFacade;

/**
 * Registered as a named singleton and exposed only as a Shiro Realm. getName returns the same name
 * that is stored in every AuthenticationInfo this realm builds.
 */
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

    /**
     * Checks that a license is installed and includes the given feature, and throws
     * LicensingException otherwise.
     */
    @Inject
    private LicenseFeatureVerifier licenseverifier;
    
    /**
     * Source of the Crowd client used for both authentication and group lookup.
     */
    @Inject
    private Crowd crowd;

    private static final Logger log = LoggerFactory.getLogger( CrowdRealm.class );
    
    
    /**
     * The license feature this realm requires, selected by the CrowdFeature identifier.
     */
    @Inject
    @Named( CrowdFeature.ID )
    private Feature feature;
    
    @Inject
    private UserManagerFacade userManagerFacade;
    
    /**
     * Permission string that lets a user log in when the license check fails. It comes from a
     * configuration placeholder whose fallback is the text after ':-'.
     */
    @Inject
    @Named("${license-access-permission:-nexus:*}")
    private String licenseAccessPermission;
    
    /**
     * Used only in the license fallback, to test the authenticated principal's permissions.
     */
    @Inject
    private SecuritySystem securitySystem;
    
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo( AuthenticationToken authenticationToken )
        throws AuthenticationException
    {
        // Only username/password tokens are handled. This throw happens outside the try below, so
        // it reaches the caller unwrapped.
        if ( ( authenticationToken instanceof UsernamePasswordToken ) == false )
        {
            throw new UnsupportedTokenException( "Token of type " + authenticationToken.getClass().getName()
                    + " is not " + "supported.  A " + UsernamePasswordToken.class.getName() + " is required." );
        }
       
        UsernamePasswordToken token  = (UsernamePasswordToken) authenticationToken;
        // Crowd takes the password as a String, so the token's char array is copied into one.
        String password = new String( token.getPassword() );

        try
        {
            // Throws a Crowd exception on bad credentials or account problems. Only when it
            // returns is the user treated as authenticated, and the info built below carries the
            // token's own principal and credentials.
            this.crowd.client().authenticateUser( token.getUsername(), password );
            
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
              
                // Any failure during the permission check, of any Throwable type, is logged and
                // treated the same as not being permitted.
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
                
                // Reached when the user lacks the permission or the check failed; the licensing
                // exception is kept as the cause.
                throw new AccountException( "Unable to login due to license limitation", e );
            }
        }
        catch ( AuthenticationException e )
        {
            // AccountException and any other Shiro exception from the block above are rethrown as
            // is. Without this clause, the final catch would wrap them in a generic
            // AuthenticationException.
            throw e;
        }
        catch ( CrowdNotConfiguredException e )
        {
            throw new AuthenticationException( "Crowd Realm is not configured.", e );
        }
        catch ( OperationFailedException e )
        {
            throw new AuthenticationException( "Could not retrieve info from Crowd.", e );
        }
        catch ( ApplicationPermissionException e )
        {
            throw new AuthenticationException( "Could not retrieve info from Crowd.", e );
        }
        catch ( InvalidAuthenticationException e )
        {
            // Mapping Crowd failures to specific Shiro types lets callers tell wrong passwords,
            // inactive accounts and expired credentials apart from connection or setup errors,
            // which all become a plain AuthenticationException.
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
        // The primary principal is the username that authentication stored in the info.
        String userId = principals.getPrimaryPrincipal().toString();
        try
        {
            // Group lookup includes nested groups, starting at index 0 with no practical result
            // limit. The HashSet drops duplicates, and each group name becomes a role name.
            return new SimpleAuthorizationInfo(
                  new HashSet<String>(this.crowd.client().getNamesOfGroupsForNestedUser( userId, 0, Integer.MAX_VALUE )));
        }
        catch ( OperationFailedException e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        catch ( ApplicationPermissionException e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        catch ( UserNotFoundException e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        catch ( Exception e )
        {
            log.debug( "Exception while trying to retrieve user roles.", e );
        }
        
        // On any lookup failure the error is logged only at debug level and null is returned
        // instead of throwing, so the user gets no roles from this realm.
        return null;
    }

    /**
     * The full stack trace is logged only at debug level. Otherwise a single line carries the
     * chain of cause messages.
     */
    public static void logError( Logger log, String message, Throwable t )
    {
        // only log the stack trace if debugging
        if ( log.isDebugEnabled() )
        {
            log.error( message, t );
        }
        else
        {
            log.error( message + getShallowTrace( t ) );
        }
    }

    /**
     * Same split as logError but at warn level: the full trace appears only when debug is on,
     * otherwise the message plus the cause chain.
     */
    public static void logWarning( Logger log, String message, Throwable t )
    {
        if ( log.isDebugEnabled() )
        {
            log.warn( message, t );
        }
        else
        {
            log.warn( message + getShallowTrace( t ) );
        }
    }

    /**
     * Example: an exception "a" caused by "b" gives " - Cause(s): a > b". A null cause gives an
     * empty string.
     */
    private static String getShallowTrace( Throwable cause )
    {
        if ( cause == null )
        {
            return "";
        }
        // only shallow printing of stacktrace with cause
        StringBuilder sb = new StringBuilder();
        sb.append( " - Cause(s): " ).append( cause.getMessage() );
        // Walks the cause chain. A throwable whose message is null contributes the text 'null'.
        for ( cause = cause.getCause(); cause != null; cause = cause.getCause() )
        {
            sb.append( " > " ).append( cause.getMessage() );
        }
        return sb.toString();
    }
}
