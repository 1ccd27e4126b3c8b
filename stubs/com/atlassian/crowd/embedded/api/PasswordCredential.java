// Stand-in for the Crowd client's password credential: holds a password given for a user.
package com.atlassian.crowd.embedded.api;

public class PasswordCredential
{
  private final String credential;

  public PasswordCredential(final String credential) {
    this.credential = credential;
  }

  public String getCredential() {
    return credential;
  }

  @Override
  public String toString() {
    return "PasswordCredential[********]";
  }
}
