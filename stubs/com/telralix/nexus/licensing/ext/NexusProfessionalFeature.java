// Stand-in for the maker's professional feature: records the sub-features registered under it.
package com.telralix.nexus.licensing.ext;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.licensing.feature.Feature;

@Named
@Singleton
public class NexusProfessionalFeature
{
  private final Set<Feature> subFeatures = new CopyOnWriteArraySet<>();

  public void registerSubFeature(final Feature feature) {
    subFeatures.add(feature);
  }

  public Set<Feature> getSubFeatures() {
    return Set.copyOf(subFeatures);
  }
}
