// Stand-in for a licensed feature: what a licence may cover, by id.
package org.sonatype.licensing.feature;

public interface Feature
{
  String getId();

  String getName();

  String getDescription();

  String getShortName();
}
