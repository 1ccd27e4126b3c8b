// Stand-in for the maker's licensed-feature base: a feature of the host that a licence may cover.
package com.telralix.nexus.licensing.ext;

import org.sonatype.licensing.feature.Feature;

public abstract class AbstractNexusFeature
    implements Feature
{
}
