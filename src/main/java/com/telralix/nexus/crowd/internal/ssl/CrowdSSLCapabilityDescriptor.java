/*
 * Describes the Crowd SSL capability type to the capability framework. It supplies the type id, a
 * display name from a message bundle with a default, an empty form, an about page rendered from a
 * template and a Security category tag. The validator allows at most one capability of this type.
 * The manager looks the capability up by TYPE, and the capability is registered under TYPE_ID.
 */
package com.telralix.nexus.crowd.internal.ssl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.capability.support.CapabilityDescriptorSupport;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Tag;
import org.sonatype.nexus.plugins.capabilities.Taggable;
import org.sonatype.nexus.plugins.capabilities.Validator;
import org.sonatype.sisu.goodies.i18n.I18N;
import org.sonatype.sisu.goodies.i18n.MessageBundle;

@Named(CrowdSSLCapabilityDescriptor.TYPE_ID)
@Singleton
public class CrowdSSLCapabilityDescriptor
    extends CapabilityDescriptorSupport
    implements Taggable
{

  public static final String TYPE_ID = "ssl.key.crowd";

  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  @Override
  public Validator validator() {
    // At most one capability of this type may exist, which the manager's lookup of the first match
    // relies on.
    return validators().capability().uniquePer(TYPE);
  }

  @Override
  public CapabilityType type() {
    return TYPE;
  }

  @Override
  public String name() {
    return messages.name();
  }

  @Override
  public List<FormField> formFields() {
    return Lists.newArrayList();
  }

  @Override
  protected String renderAbout() throws Exception {
    // The template name comes from the type id, here "ssl.key.crowd-about.vm".
    return render(TYPE_ID + "-about.vm");
  }

  @Override
  public Set<Tag> getTags() {
    return Tag.tags(Tag.categoryTag("Security"));
  }

  private static interface Messages
      extends MessageBundle
  {

    @DefaultMessage("SSL: Crowd")
    String name();

  }

}
