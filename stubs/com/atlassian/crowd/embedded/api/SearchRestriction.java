// Stand-in for the Crowd client's search restriction: the common type of the conditions a search sends to the server.
package com.atlassian.crowd.embedded.api;

public interface SearchRestriction
{
}
