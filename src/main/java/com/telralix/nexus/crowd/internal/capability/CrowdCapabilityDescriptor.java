/*
 * Describes the Crowd capability type to the capability framework: its id and display name, the
 * form shown when configuring it, how the entered properties become a CrowdConfiguration, an about
 * page rendered from a template, and a Security category tag. The form-field list is built once in
 * the constructor, and the same list is returned on every call.
 */
package com.telralix.nexus.crowd.internal.capability;

import com.google.common.collect.Lists;
import com.telralix.nexus.crowd.CrowdConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.sonatype.nexus.capability.CapabilityDescriptorSupport;
import org.sonatype.nexus.capability.CapabilityType;
import org.sonatype.nexus.capability.Tag;
import org.sonatype.nexus.capability.Taggable;
import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.formfields.CheckboxFormField;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.formfields.NumberTextFormField;
import org.sonatype.nexus.formfields.PasswordFormField;
import org.sonatype.nexus.formfields.StringTextFormField;
import org.sonatype.nexus.formfields.UrlFormField;

/**
 * Atlassian Crowd {@link CapabilityDescriptor}.
 *
 */
@AvailabilityVersion(from = "1.0")
@Named(CrowdCapabilityDescriptor.TYPE_ID)
@Singleton
public class CrowdCapabilityDescriptor
    extends CapabilityDescriptorSupport<CrowdConfiguration>
    implements Taggable
{
  /**
   * Also used as the bean name of CrowdCapability, so the descriptor and the capability both carry
   * the id crowd.
   */
  public static final String TYPE_ID = "crowd";

  /**
   * Typed form of the id, returned by type().
   */
  public static final CapabilityType TYPE = CapabilityType.capabilityType(TYPE_ID);

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * Built once and shared; every caller of formFields() receives this same list instance.
   */
  private final List<FormField> formFields;

  @Inject
  public CrowdCapabilityDescriptor() {
    // Fields appear in this order on the form. The last argument of each marks it required, so the
    // server URL, application name and password must be given, while the trust-store checkbox and
    // the timeout may be left empty.
    this.formFields = Lists.<FormField>newArrayList(

        new UrlFormField(
            "crowdServerUrl",
            messages.crowdServerUrlLabel(),
            messages.crowdServerUrlHelp(),
            true
        ),

        new CheckboxFormField(
            "useTrustStore",
            messages.useTrustStoreLabel(),
            null,
            false
        ),

        new StringTextFormField(
            "applicationName",
            messages.applicationNameLabel(),
            messages.applicationNameHelp(),
            true
        ),

        new PasswordFormField(
            "applicationPassword",
            messages.applicationPasswordLabel(),
            messages.applicationPasswordHelp(),
            true
        ),

        new NumberTextFormField(
            "httpTimeout",
            messages.httpTimeoutLabel(),
            messages.httpTimeoutHelp(),
            false
        )
    );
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
    return formFields;
  }

  /**
   * Turns the raw property map saved for the capability into a typed configuration, the same way
   * CrowdCapability does.
   */
  @Override
  protected CrowdConfiguration createConfig(final Map<String, String> properties) {
    return new CrowdConfiguration(properties);
  }

  @Override
  protected String renderAbout() throws Exception {
    return render("crowd-about.vm");
  }

  @Override
  public Set<Tag> getTags() {
    return Tag.tags(Tag.categoryTag("Security"));
  }

  /**
   * Default English texts for the name, labels and help of the form; there is no help entry for
   * the trust-store checkbox, matching the null help passed for it.
   */
  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Crowd")
    String name();

    @DefaultMessage("Application Name")
    String applicationNameLabel();

    @DefaultMessage("The name of the Application to use when establishing a connection to the Crowd server.")
    String applicationNameHelp();

    @DefaultMessage("Application Password")
    String applicationPasswordLabel();

    @DefaultMessage("The password to use when authenticating the Application connection to the Crowd server.")
    String applicationPasswordHelp();

    @DefaultMessage("Crowd Server URL")
    String crowdServerUrlLabel();

    @DefaultMessage("The URL of the Crowd server. Example: http://localhost:8095/crowd")
    String crowdServerUrlHelp();

    @DefaultMessage("Use the Nexus Repository truststore")
    String useTrustStoreLabel();

    @DefaultMessage("Request Timeout")
    String httpTimeoutLabel();

    @DefaultMessage("The HTTP connection timeout (seconds) used for communication with the Crowd server. A value of zero " +
        "indicates that there is no connection timeout. Leave the field blank to use the globally defined http timeout.")
    String httpTimeoutHelp();
  }
}
