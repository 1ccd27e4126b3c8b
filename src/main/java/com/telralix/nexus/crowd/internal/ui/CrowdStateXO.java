package com.telralix.nexus.crowd.internal.ui;

/**
 * Contains the Licensing state of the crowd plugin.
 */

public record CrowdStateXO(Boolean licenseValid) {
}
