/*
 * Backs the security framework's user store with a remote Crowd server, reached through an
 * injected CrowdConfigurationManager that supplies the user manager, the role manager and the
 * configuration. Reads go through search or getUser, and convertToUser turns each returned
 * principal into a DefaultUser, making one more remote call to fetch that user's roles. Writes go
 * the other way through convertToPrincipal, and the add and update calls then adjust role
 * membership. Remote and Crowd exceptions are logged through logError or logWarning and mapped to
 * the framework's exception types or to empty results.
 */
package com.telralix.security.crowd.usermanagement;

import com.atlassian.crowd.integration.authentication.PasswordCredential;
import com.atlassian.crowd.integration.exception.ApplicationPermissionException;
import com.atlassian.crowd.integration.exception.InvalidAuthorizationTokenException;
import com.atlassian.crowd.integration.exception.InvalidCredentialException;
import com.atlassian.crowd.integration.exception.InvalidUserException;
import com.atlassian.crowd.integration.exception.ObjectNotFoundException;
import com.atlassian.crowd.integration.soap.SOAPAttribute;
import com.atlassian.crowd.integration.soap.SOAPEntity;
import com.atlassian.crowd.integration.soap.SOAPPrincipal;
import com.atlassian.crowd.integration.soap.SearchRestriction;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.telralix.security.crowd.client.CrowdConfigurationManager;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.beanutils.PropertyUtils;
import org.codehaus.plexus.util.StringUtils;
import org.codehaus.xfire.XFireRuntimeException;
import org.slf4j.Logger;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.security.usermanagement.AbstractUserManager;
import org.sonatype.security.usermanagement.DefaultUser;
import org.sonatype.security.usermanagement.RoleIdentifier;
import org.sonatype.security.usermanagement.User;
import org.sonatype.security.usermanagement.UserManager;
import org.sonatype.security.usermanagement.UserNotFoundException;
import org.sonatype.security.usermanagement.UserNotFoundTransientException;
import org.sonatype.security.usermanagement.UserSearchCriteria;
import org.sonatype.security.usermanagement.UserStatus;

/**
 * Registered under the name Crowd and exposed only as the UserManager type, so it is looked up
 * through that interface, not by its concrete class.
 */
@Singleton
@Named( "Crowd" )
@Typed( UserManager.class )
public class CrowdUserManager
    extends AbstractUserManager
{
    /** The source */
    private static final String SOURCE = "Crowd";

    /** The Crowd Configuration Manager. */
    @Inject
    private CrowdConfigurationManager crowdConfManager;

    @Inject
    private Logger logger;

    /** The maximum number of results to return */
    private int maxResults = 25;

    /**
     * Returns the same text as SOURCE, so the realm name matches the source stamped on users and
     * role identifiers.
     */
    @Override
    public String getAuthenticationRealmName()
    {
        return "Crowd";
    }

    @Override
    public String getSource()
    {
        return SOURCE;
    }

    protected Logger getLogger()
    {
        return logger;
    }

    /**
     * With debug logging on, the full exception and stack trace are logged. Otherwise only the
     * message plus the one-line cause chain from getShallowTrace is written.
     */
    protected void logError( String message, Throwable t )
    {
        // only log the stack trace if debugging
        if ( getLogger().isDebugEnabled() )
        {
            getLogger().error( message, t );
        }
        else
        {
            getLogger().error( message + getShallowTrace( t ) );
        }
    }

    /**
     * Same split as logError, at warn level.
     */
    protected void logWarning( String message, Throwable t )
    {
        if ( getLogger().isDebugEnabled() )
        {
            getLogger().warn( message, t );
        }
        else
        {
            getLogger().warn( message + getShallowTrace( t ) );
        }
    }

    /**
     * Flattens a cause chain into one line. For example, an exception with message a caused by one
     * with message b gives " - Cause(s): a > b", and null gives an empty string, so the message is
     * logged unchanged.
     */
    protected String getShallowTrace( Throwable cause )
    {
        if ( cause == null )
        {
            return "";
        }
        else
        {
            // only shallow printing of stacktrace with cause
            // the trace is not prepend with a newline or spacing
            StringBuilder sb = new StringBuilder();
            sb.append( " - Cause(s): " ).append( cause.getMessage() );

            // Steps to the first cause before the loop so the top exception's message is not
            // appended twice.
            cause = cause.getCause();

            while ( cause != null )
            {
                sb.append( " > " ).append( cause.getMessage() );
                cause = cause.getCause();
            }

            return sb.toString();
        }
    }

    /**
     * @see org.sonatype.security.usermanagement.UserManager#getUser(java.lang.String)
     */
    public User getUser( String userId )
        throws UserNotFoundException
    {
        try
        {
            // The lookup and the conversion share one try, so the role fetch inside convertToUser
            // also runs here; that fetch swallows its own failures in getRoles, so they never
            // reach these catches.
            SOAPPrincipal principal = crowdConfManager.getUserManager().getUser( userId );
            return this.convertToUser( principal );
        }
        catch ( XFireRuntimeException e )
        {
            // Network-level failures, here and for RemoteException, become
            // UserNotFoundTransientException, which sets an unreachable server apart from a
            // missing user.
            logger.warn( "Unable to look up user " + userId, e );
            throw new UserNotFoundTransientException( userId, e.getMessage(), e );
        }
        catch ( RemoteException e )
        {
            logWarning( "Unable to look up user " + userId, e );
            throw new UserNotFoundTransientException( userId, e.getMessage(), e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            logWarning( "Unable to look up user " + userId, e );
            throw new UserNotFoundException( userId, e.getMessage(), e );
        }
        catch ( ObjectNotFoundException e )
        {
            // A missing user is an expected outcome, so it is logged only at debug level.
            logger.debug( "Unable to look up user " + userId, e );
            throw new UserNotFoundException( userId, e.getMessage(), e );
        }
        catch ( InvalidConfigurationException e )
        {
            logError( "Crowd Realm is not properly configured but is used!", e );
            // A misconfigured realm reports the user as not found, with a fixed message, rather
            // than raising a configuration error.
            throw new UserNotFoundException( userId, "Crowd Realm is not configured.", e );
        }
    }

    /**
     * @see org.sonatype.security.usermanagement.UserManager#listUserIds()
     */
    public Set<String> listUserIds()
    {
        try
        {
            List<String> names = crowdConfManager.getUserManager().getAllUserNames();
            // Copying into a HashSet drops any duplicate names. Any failure, whether configuration
            // or remote, yields an empty set instead of an exception.
            return new HashSet<String>( names );
        }
        catch ( InvalidConfigurationException e )
        {
            logError( "Crowd Realm is not properly configured but is used!", e );
            return Collections.emptySet();
        }
        catch ( Exception e )
        {
            logWarning( "Unable to get username list!", e );
            return Collections.emptySet();
        }
    }

    /**
     * @see org.sonatype.security.usermanagement.UserManager#listUsers()
     */
    public Set<User> listUsers()
    {
        // The empty id still sends a principal.name restriction, and search requests one page of
        // maxResults, so this returns at most 25 active users, not necessarily every user.
        return this.search( "", null, null );
    }

    /*
     * @see org.sonatype.security.usermanagement.UserManager#searchUsers(org.sonatype.security.usermanagement.UserSearchCriteria)
     */
    public Set<User> searchUsers( UserSearchCriteria criteria )
    {
        // The remote search narrows by id, email and roles. The inherited filterListInMemeory is
        // then given both those results and the full criteria.
        return this.filterListInMemeory( this.search( criteria.getUserId(), criteria.getEmail(), criteria
            .getOneOfRoleIds() ), criteria );
    }

    /**
     * Builds a DefaultUser from a principal: the name becomes the user id, the single-valued mail,
     * givenName and sn attributes become email and names, the active flag becomes the status, and
     * the source is Crowd.
     */
    private User convertToUser( SOAPPrincipal principal )
    {
        DefaultUser user = new DefaultUser();

        user.setUserId( principal.getName() );

        try
        {
            // The email is set by reflection through the bean property emailAddress. Any
            // reflection failure is logged at info level, and the user is still returned without
            // an email.
            setIfAttributeExists( user, "emailAddress", principal, "mail" );
        }
        catch ( Exception e )
        {
            getLogger().info( "Failed to set users email address! " + getShallowTrace( e ) );
        }

        // A missing or multivalued attribute leaves the first or last name null.
        String givenName = getAttributeValue( principal, "givenName" );
        String surName = getAttributeValue( principal, "sn" );

        user.setFirstName( givenName );
        user.setLastName( surName );

        user.setStatus( principal.isActive() ? UserStatus.active : UserStatus.disabled );
        user.setSource( SOURCE );

        // Each conversion makes one role lookup, so converting 25 search results costs 25 extra
        // remote calls. A failed lookup leaves that user with no roles.
        user.setRoles( getRoles( user.getUserId() ) );

        return user;
    }

    /**
     * Builds the outgoing principal with mail, givenName, sn and a displayName joined by one
     * space; for example, Ann and Lee give "Ann Lee". The active attribute is added only when
     * update is true, but the principal's active flag is set in both cases.
     */
    private SOAPPrincipal convertToPrincipal( User user, boolean update )
    {
        SOAPPrincipal principal = new SOAPPrincipal( user.getUserId() );

        // create the list of SOAPAttributes
        List<SOAPAttribute> attribs = new ArrayList<SOAPAttribute>();
        attribs.add( new SOAPAttribute( "mail", user.getEmailAddress() ) );
        attribs.add( new SOAPAttribute( "givenName", user.getFirstName() ) );
        attribs.add( new SOAPAttribute( "sn", user.getLastName() ) );
        attribs.add( new SOAPAttribute( "displayName", user.getFirstName() + " " + user.getLastName() ) );

        // Any status other than active, such as disabled, maps to false.
        boolean active = user.getStatus().equals( UserStatus.active );

        if ( update )
        {
            // only set the active flag if we are updating.
            attribs.add( new SOAPAttribute( "active", Boolean.toString( active ) ) );
        }

        principal.setAttributes( attribs.toArray( new SOAPAttribute[0] ) );

        principal.setActive( active );

        return principal;
    }

    /**
     * Wraps each role id from the Crowd role manager in a RoleIdentifier with source Crowd. Every
     * failure is logged, and a failed lookup yields an empty set, not an error.
     */
    private Set<RoleIdentifier> getRoles( String userId )
    {
        Set<RoleIdentifier> roleIdentifiers = new HashSet<RoleIdentifier>();

        try
        {
            for ( String roleId : crowdConfManager.getCrowdRoleManager().getUsersRoles( userId ) )
            {
                roleIdentifiers.add( new RoleIdentifier( getSource(), roleId ) );
            }
        }
        catch ( RemoteException e )
        {
            logWarning( "Unable to look up user " + userId, e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            logWarning( "Unable to look up user " + userId, e );
        }
        catch ( ObjectNotFoundException e )
        {
            logWarning( "Unable to look up user " + userId, e );
        }
        catch ( InvalidConfigurationException e )
        {
            logError( "Crowd Realm is not properly configured but is used!", e );
        }

        return roleIdentifiers;
    }

    /**
     * Returns the value of a single-valued attribute, or null if it is missing or multivalued.
     */
    private static String getAttributeValue( SOAPEntity entity, String attributeName )
    {
        SOAPAttribute attr = entity.getAttribute( attributeName );

        if ( attr != null )
        {
            // For example, values [x] yield x, while [x, y] or no values fall through to null.
            if ( attr.getValues().length == 1 )
            {
                return attr.getValues()[0];
            }
        }

        return null;
    }

    /**
     * Sets the bean property to the attribute's value if the attribute has exactly one value.
     */
    private static void setIfAttributeExists( Object bean, String property, SOAPEntity entity, String attributeName )
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        SOAPAttribute attr = entity.getAttribute( attributeName );

        if ( attr != null )
        {
            if ( attr.getValues().length == 1 )
            {
                // PropertyUtils calls the bean's setter for the named property. If there is no
                // such setter, NoSuchMethodException propagates to the caller.
                PropertyUtils.setProperty( bean, property, attr.getValues()[0] );
            }
        }
    }

    /**
     * Builds the restrictions: active principals only, a name filter that is always present, an
     * optional email filter, one page starting at index 0 with maxResults entries, and one
     * membership restriction per role. For example, userId jo, no email and roles {dev} with
     * useGroups false give five: active, name jo, start 0, max 25 and role.principal.member dev.
     */
    private Set<User> search( String userId, String email, Set<String> roles )
    {
        List<SearchRestriction> searchRestrictions = new ArrayList<SearchRestriction>();

        // only active accounts
        searchRestrictions.add( new SearchRestriction( "principal.active", "true" ) );

        if ( StringUtils.isNotEmpty( userId ) )
        {
            searchRestrictions.add( new SearchRestriction( "principal.name", userId ) );
        }
        else
        {
            // With no id given, the name restriction is still sent, with an empty value.
            searchRestrictions.add( new SearchRestriction( "principal.name", "" ) );
        }

        if ( StringUtils.isNotEmpty( email ) )
        {
            searchRestrictions.add( new SearchRestriction( "principal.email", email ) );
        }

        searchRestrictions.add( new SearchRestriction( "search.index.start", "0" ) );

        searchRestrictions.add( new SearchRestriction( "search.max.results", Integer.toString( maxResults ) ) );

        if ( roles != null )
        {
            for ( String roleName : roles )
            {
                // The configuration is read once per role, and useGroups chooses between group and
                // role membership restrictions.
                if ( crowdConfManager.getConfiguration().isUseGroups() )
                {
                    searchRestrictions.add( new SearchRestriction( "group.principal.member", roleName ) );
                }
                else
                {
                    searchRestrictions.add( new SearchRestriction( "role.principal.member", roleName ) );
                }
            }
        }

        try
        {
            List<SOAPPrincipal> principals =
                crowdConfManager.getUserManager().searchUsers( searchRestrictions.toArray( new SearchRestriction[0] ) );

            // The transform is lazy, so each principal is converted, and its roles fetched, while
            // the set is built inside this try.
            return Sets.newHashSet( Iterables.transform( principals, new Function<SOAPPrincipal, User>()
            {
                @Override
                public User apply( SOAPPrincipal from )
                {
                    return convertToUser( from );
                }
            } ) );
        }
        catch ( InvalidConfigurationException e )
        {
            logError( "Crowd Realm is not properly configured but is used!", e );
            return Collections.emptySet();
        }
        catch ( Exception e )
        {
            // Any failure here, including one raised during conversion, yields an empty set.
            logWarning( "Unable to get userlist", e );
            return Collections.emptySet();
        }
    }

    /**
     * Reports write support, so the add, update, password and delete operations below are offered.
     */
    public boolean supportsWrite()
    {
        return true;
    }

    public User addUser( User user, String password )
        throws InvalidConfigurationException
    {
        // Creates the principal without the active attribute, then assigns only roles whose source
        // is Crowd; roles from other sources are skipped. The user is re-read through
        // convertToUser, so its roles come from a fresh lookup after the assignments.
        try
        {
            SOAPPrincipal resultPrincipal =
                crowdConfManager.getUserManager().addUser( convertToPrincipal( user, false ),
                    new PasswordCredential( password ) );

            for ( RoleIdentifier roleIdentifier : user.getRoles() )
            {
                if ( roleIdentifier.getSource().equals( SOURCE ) )
                {
                    crowdConfManager.getCrowdRoleManager().addRoleToUser( user.getUserId(), roleIdentifier.getRoleId() );
                }
            }

            return convertToUser( resultPrincipal );
        }
        catch ( RemoteException e )
        {
            // Every remote or Crowd failure is logged and rethrown as
            // InvalidConfigurationException with the same message, so callers cannot tell the
            // cases apart by type.
            logWarning( "Failed to create Crowd user.", e );
            throw new InvalidConfigurationException( "Failed to create Crowd user.", e );
        }
        catch ( ApplicationPermissionException e )
        {
            logWarning( "Failed to create Crowd user.", e );
            throw new InvalidConfigurationException( "Failed to create Crowd user.", e );
        }
        catch ( InvalidUserException e )
        {
            logWarning( "Failed to create Crowd user.", e );
            throw new InvalidConfigurationException( "Failed to create Crowd user.", e );
        }
        catch ( InvalidCredentialException e )
        {
            logWarning( "Failed to create Crowd user.", e );
            throw new InvalidConfigurationException( "Failed to create Crowd user.", e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            logWarning( "Failed to create Crowd user.", e );
            throw new InvalidConfigurationException( "Failed to create Crowd user.", e );
        }
        catch ( ObjectNotFoundException e )
        {
            logWarning( "Failed to create Crowd user.", e );
            throw new InvalidConfigurationException( "Failed to create Crowd user.", e );
        }
    }

    /*
     * @see org.sonatype.security.usermanagement.UserManager#changePassword(java.lang.String, java.lang.String)
     */
    public void changePassword( String userId, String newPassword )
        throws UserNotFoundException,
            InvalidConfigurationException
    {
        // Only ObjectNotFoundException becomes UserNotFoundException; every other failure becomes
        // InvalidConfigurationException.
        try
        {
            crowdConfManager.getUserManager().updatePassword( userId, new PasswordCredential( newPassword ) );
        }
        catch ( RemoteException e )
        {
            logWarning( "Failed to update Crowd user " + userId, e );
            throw new InvalidConfigurationException( "Failed to update Crowd user.", e );
        }
        catch ( ApplicationPermissionException e )
        {
            logWarning( "Failed to update Crowd user " + userId, e );
            throw new InvalidConfigurationException( "Failed to update Crowd user.", e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            logWarning( "Failed to update Crowd user " + userId, e );
            throw new InvalidConfigurationException( "Failed to update Crowd user.", e );
        }
        catch ( InvalidCredentialException e )
        {
            logWarning( "Failed to update Crowd user " + userId, e );
            throw new InvalidConfigurationException( "Failed to update Crowd user.", e );
        }
        catch ( ObjectNotFoundException e )
        {
            logWarning( "Failed to update Crowd user " + userId, e );
            throw new UserNotFoundException( userId );
        }
    }

    /*
     * @see org.sonatype.security.usermanagement.UserManager#updateUser(org.sonatype.security.usermanagement.User)
     */
    public User updateUser( User user )
        throws UserNotFoundException,
            InvalidConfigurationException
    {
        // Compares role ids: ids in the user but not in the original list are added, and original
        // ids missing from the user are removed. For example, original [a, b] and new [b, c] add c
        // and remove a. Ids are compared regardless of RoleIdentifier source.
        try
        {
            // get before we update
            List<String> originalRoles;
            try
            {
                // Roles are read before the principal changes, so the comparison is against stored
                // state. A missing user at this point becomes InvalidConfigurationException, which
                // passes the outer catches unchanged.
                originalRoles = crowdConfManager.getCrowdRoleManager().getUsersRoles( user.getUserId() );
            }
            catch ( ObjectNotFoundException e )
            {
                throw new InvalidConfigurationException( "Could not retrieve list of roles for user "
                    + user.getUserId(), e );
            }

            SOAPPrincipal principal = convertToPrincipal( user, true );

            try
            {
                crowdConfManager.getUserManager().updateUser( principal );
            }
            catch ( ObjectNotFoundException e )
            {
                // Only a missing user at the update step surfaces as UserNotFoundException.
                throw new UserNotFoundException( user.getUserId(), e.getMessage(), e );
            }

            List<String> newRoles = new ArrayList<String>();

            for ( RoleIdentifier roleIdentifier : user.getRoles() )
            {
                newRoles.add( roleIdentifier.getRoleId() );

                if ( !originalRoles.contains( roleIdentifier.getRoleId() ) )
                {
                    try
                    {
                        crowdConfManager.getCrowdRoleManager().addRoleToUser( user.getUserId(),
                            roleIdentifier.getRoleId() );
                    }
                    catch ( ObjectNotFoundException e )
                    {
                        // A failed single addition is logged, and the remaining roles are still
                        // processed.
                        logError( "Failed to add role: " + roleIdentifier.getRoleId() + " to user " + user.getUserId(),
                            e );
                    }
                }
                else
                {
                    if ( getLogger().isDebugEnabled() )
                    {
                        getLogger().debug(
                            "Skipping adding role " + roleIdentifier.getRoleId() + " to user " + user.getUserId()
                                + ", user already has the role." );
                    }
                }
            }

            // add it before you remove them.
            for ( String role : originalRoles )
            {
                if ( !newRoles.contains( role ) )
                {
                    getLogger().debug( "Removing role: " + role + " in user: " + user.getUserId() );
                    try
                    {
                        crowdConfManager.getCrowdRoleManager().removeRoleFromUser( user.getUserId(), role );
                    }
                    catch ( ObjectNotFoundException e )
                    {
                        // A failed single removal is logged and does not stop the loop.
                        logWarning( "Could not remove role: " + role + " from user: " + user.getUserId(), e );
                    }
                }
            }
        }
        catch ( RemoteException e )
        {
            // These three failures are logged and reported, as in updateUserPassword.
            logWarning( "Failed to update user " + user.getUserId(), e );
            throw new InvalidConfigurationException( "Failed to update Crowd user.", e );
        }
        catch ( ApplicationPermissionException e )
        {
            logWarning( "Failed to update user " + user.getUserId(), e );
            throw new InvalidConfigurationException( "Failed to update Crowd user.", e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            logWarning( "Failed to update user " + user.getUserId(), e );
            throw new InvalidConfigurationException( "Failed to update Crowd user.", e );
        }
        finally
        {
            // This is reached on success and after any failure, and it always runs before the
            // final re-read.
            crowdConfManager.clearCache();
        }

        // Re-reads the user so the result reflects the server's state after the role changes. This
        // line runs only when no exception escaped the try.
        return getUser( user.getUserId() );
    }

    /**
     * Removes a user with the given id.
     * 
     * @param userId the id of the user
     * @throws UserNotFoundException if the user could not be removed
     */
    public void deleteUser( String userId )
        throws UserNotFoundException
    {
        // As in getUser, a RemoteException becomes the transient variant, while permission, token,
        // missing-user and configuration failures all become UserNotFoundException.
        try
        {
            crowdConfManager.getUserManager().removeUser( userId );
        }
        catch ( RemoteException e )
        {
            logWarning( "Unable to remove user " + userId, e );
            throw new UserNotFoundTransientException( userId, e.getMessage(), e );
        }
        catch ( ApplicationPermissionException e )
        {
            logWarning( "Unable to remove user " + userId, e );
            throw new UserNotFoundException( userId, e.getMessage(), e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            logWarning( "Unable to remove user " + userId, e );
            throw new UserNotFoundException( userId, e.getMessage(), e );
        }
        catch ( ObjectNotFoundException e )
        {
            logWarning( "Unable to remove user " + userId, e );
            throw new UserNotFoundException( userId, e.getMessage(), e );
        }
        catch ( InvalidConfigurationException e )
        {
            logError( "Unable to remove user " + userId, e );
            throw new UserNotFoundException( userId, e.getMessage(), e );
        }
    }
}
