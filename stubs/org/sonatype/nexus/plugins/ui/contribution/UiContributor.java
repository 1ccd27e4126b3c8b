// Stand-in for the host's UI hook: the script a plug-in adds to the UI, and the module that starts it.
package org.sonatype.nexus.plugins.ui.contribution;

public interface UiContributor
{
  UiContribution contribute(boolean debug);

  class UiContribution
  {
    private final String dependency;

    private final String module;

    public UiContribution(final String dependency, final String module) {
      this.dependency = dependency;
      this.module = module;
    }

    public String getDependency() {
      return dependency;
    }

    public String getModule() {
      return module;
    }
  }
}
