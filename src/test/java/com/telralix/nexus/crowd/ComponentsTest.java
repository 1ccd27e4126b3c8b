/*
 * Starts the example host through CrowdExample.start and collects the components it reports. The
 * test then checks that the runtime classes include CrowdImpl, CrowdRealm and CrowdApiResourceV1,
 * and that exactly 27 components exist.
 */
package com.telralix.nexus.crowd;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.telralix.nexus.crowd.internal.CrowdImpl;
import com.telralix.nexus.crowd.internal.CrowdRealm;
import com.telralix.nexus.crowd.internal.rest.CrowdApiResourceV1;
import example.CrowdExample;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The injector the start builds creates every built {@code @Named} component of the plug-in.
 */
public class ComponentsTest
{
  @Test
  public void injectorCreatesEveryNamedComponentOfThePlugin() throws Exception {
    List<Object> components = CrowdExample.components(CrowdExample.start());
    Set<Class<?>> types = components.stream().map(Object::getClass).collect(Collectors.toSet());
    assertTrue(types.toString(), types.containsAll(List.of(CrowdImpl.class, CrowdRealm.class, CrowdApiResourceV1.class)));
    // The class set tolerates duplicates but the count does not, so adding or dropping any
    // component requires changing this number.
    assertEquals(27, components.size());
  }
}
