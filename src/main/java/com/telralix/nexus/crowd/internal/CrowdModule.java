/*
 * Guice module that asks the injector to fill the static injection points of the Crowd client's
 * REST executor.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.integration.rest.service.RestExecutor;
import com.google.inject.AbstractModule;

import javax.inject.Named;

/**
 * Guice module.
 */
@Named
public class CrowdModule
    extends AbstractModule
{
  @Override
  protected void configure() {
    requestStaticInjection(RestExecutor.class);
  }
}
