/*
 * Exposes Crowd roles to the Sonatype security framework as a read-only authorization manager
 * registered under the name Crowd. Each role call asks the injected CrowdConfigurationManager for
 * its current role manager, so a reconfigured or unconfigured Crowd client takes effect on the
 * next call. listRoles turns plain role names into Role objects, while getRole takes the role
 * manager's Role as it is and maps each Crowd failure to NoSuchRoleException. Both privilege
 * methods return null without contacting Crowd.
 */
package com.telralix.security.crowd.authorization;

import com.atlassian.crowd.integration.exception.InvalidAuthorizationTokenException;
import com.atlassian.crowd.integration.exception.ObjectNotFoundException;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.telralix.security.crowd.client.CrowdConfigurationManager;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.security.authorization.AbstractReadOnlyAuthorizationManager;
import org.sonatype.security.authorization.AuthorizationManager;
import org.sonatype.security.authorization.NoSuchPrivilegeException;
import org.sonatype.security.authorization.NoSuchRoleException;
import org.sonatype.security.authorization.Privilege;
import org.sonatype.security.authorization.Role;

@Singleton
@Named("Crowd")
@Typed(AuthorizationManager.class)
public class CrowdAuthorizationManager
    extends AbstractReadOnlyAuthorizationManager
{
    private static final String SOURCE = "Crowd";

    @Inject
    private CrowdConfigurationManager crowdConfigManager;

    @Inject
    private Logger logger;

    /**
     * Catching every Exception, including the InvalidConfigurationException raised while Crowd is
     * unconfigured, means listing roles logs the cause and yields an empty set instead of failing.
     */
    @SuppressWarnings( { "unchecked" } )
    public Set<Role> listRoles()
    {
        try
        {
            List<String> roleNames = crowdConfigManager.getCrowdRoleManager().getAllRoles();
            return convertToRoles( roleNames );
        }
        catch ( Exception e )
        {
            logger.error( "Unable to list all role ids", e );
            return Collections.emptySet();
        }
    }

    /**
     * Not-found, remote and token failures all share one message, and only the unconfigured case
     * gets its own message.
     */
    public Role getRole( String roleId )
        throws NoSuchRoleException
    {
        try
        {
            return crowdConfigManager.getCrowdRoleManager().getRole( roleId );
        }
        catch ( RemoteException e )
        {
            throw new NoSuchRoleException( "Role: " + roleId + " could not be found.", e );
        }
        catch ( InvalidAuthorizationTokenException e )
        {
            throw new NoSuchRoleException( "Role: " + roleId + " could not be found.", e );
        }
        catch ( ObjectNotFoundException e )
        {
            throw new NoSuchRoleException( "Role: " + roleId + " could not be found.", e );
        }
        catch ( InvalidConfigurationException e )
        {
            throw new NoSuchRoleException( "Crowd Realm is not configured.", e );
        }
    }

    public String getSource()
    {
        return SOURCE;
    }

    public Set<Privilege> listPrivileges()
    {
        return null;
    }

    public Privilege getPrivilege( String privilegeId )
        throws NoSuchPrivilegeException
    {
        return null;
    }

    private Set<Role> convertToRoles( List<String> roleNames )
    {
        // Iterables.transform gives a lazy view, and copying it into a HashSet builds each Role
        // once.
        return Sets.newHashSet( Iterables.transform( roleNames, new Function<String, Role>()
        {
            public Role apply( String from )
            {
                // TODO: Make a roleFactory?
                Role role = new Role();
                // For the name developers the Role gets id, name and description developers and
                // source Crowd.
                role.setRoleId( from );
                role.setName( from );
                role.setDescription( from );
                // Every converted role is read-only, which matches the read-only manager base
                // class.
                role.setReadOnly( true );
                role.setSource( getSource() );
                return role;
            }
        } ) );
    }

}
