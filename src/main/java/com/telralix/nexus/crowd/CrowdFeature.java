/*
 * Describes the Crowd feature to the licensing layer: its id, plus a name, description and short
 * name taken from a message bundle. The constructor registers the instance as a sub-feature of the
 * professional feature, so it is tied to that feature as soon as it is injected.
 */
package com.telralix.nexus.crowd;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;

@Named(CrowdFeature.ID)
@Singleton
public class CrowdFeature extends AbstractNexusFeature {

  public static final String ID = "crowd";

  @Inject
  public CrowdFeature(final NexusProfessionalFeature nexusProfessionalFeature) {
    nexusProfessionalFeature.registerSubFeature(this);
  }

  private static interface Messages extends MessageBundle {
    @DefaultMessage("Crowd Realm")
    public String description();

    @DefaultMessage("Crowd Realm")
    public String name();

    @DefaultMessage("CROWD")
    public String shortName();
  }

  /**
   * I18N.create builds the bundle once; the constants below are read from it when the class
   * initializes and do not change afterwards.
   */
  private static final Messages messages = I18N.create(Messages.class);

  public static final String DESCRIPTION = messages.description();

  public static final String NAME = messages.name();

  public static final String SHORT_NAME = messages.shortName();

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public String getShortName() {
    return SHORT_NAME;
  }
}
