/*
 * Declares the Swagger-annotated operations of the Crowd settings resource: reading and updating
 * the settings as CrowdApiXO, trying a connection with given settings, and clearing the realm's
 * caches. Of these, only verifyConnection documents an error answer: 400 when the connection
 * cannot be made.
 */
package com.telralix.nexus.crowd.internal.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

/**
 * API documentation of the Crowd settings resource.
 */
@Api(value = "Security management: Crowd")
public interface CrowdApiResourceDoc
{
  @ApiOperation("Get the Crowd settings")
  CrowdApiXO readSettings();

  @ApiOperation("Update the Crowd settings")
  CrowdApiXO updateSettings(@ApiParam("The Crowd settings") CrowdApiXO crowdSettings);

  @ApiOperation("Verify the connection to Crowd with the given settings")
  @ApiResponses(@ApiResponse(code = 400, message = "The connection could not be made"))
  void verifyConnection(@ApiParam("The Crowd settings to try") CrowdApiXO crowdSettings);

  @ApiOperation("Clear the Crowd realm's caches")
  void clearCache();
}
