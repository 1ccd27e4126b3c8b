// Stand-in for a Crowd server: a sign-in service on 127.0.0.1 that keeps a directory read from a text file in memory and answers the Crowd client stand-in in XML.
package crowd.server;

import com.atlassian.crowd.integration.rest.entity.ErrorEntity;
import com.atlassian.crowd.integration.rest.entity.GroupEntity;
import com.atlassian.crowd.integration.rest.entity.GroupEntityList;
import com.atlassian.crowd.integration.rest.entity.PasswordEntity;
import com.atlassian.crowd.integration.rest.entity.SearchRestrictionEntity;
import com.atlassian.crowd.integration.rest.entity.UserEntity;
import com.atlassian.crowd.integration.rest.entity.UserEntityList;
import com.atlassian.crowd.search.query.entity.restriction.MatchMode;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.xml.bind.JAXB;

/**
 * The directory file holds one record a line, its fields split by '|' (see sample-directory.txt). Requests are served
 * one at a time; changes stay in memory.
 */
public class CrowdServer
{
  private static final String RESOURCES = "/crowd/rest/usermanagement/1";

  private final Map<String, String> applications = new HashMap<>();

  /**
   * Users without their passwords, which are kept apart.
   */
  private final Map<String, UserEntity> users = new TreeMap<>();

  private final Map<String, String> passwords = new HashMap<>();

  private final Map<String, GroupEntity> groups = new TreeMap<>();

  private final SetMultimap<String, String> userGroups = HashMultimap.create();

  private final SetMultimap<String, String> groupParents = HashMultimap.create();

  private HttpServer server;

  public static void main(final String[] args) throws IOException {
    Preconditions.checkArgument(args.length == 1 || args.length == 2, "Arguments: directory-file [port]");
    CrowdServer crowd = start(args.length == 2 ? Integer.parseInt(args[1]) : 0, Paths.get(args[0]));
    System.out.println("Crowd server stand-in at " + crowd.url());
  }

  /**
   * Port 0 takes a free port.
   */
  public static CrowdServer start(final int port, final Path directoryFile) throws IOException {
    CrowdServer crowd = new CrowdServer();
    for (String line : Files.readAllLines(directoryFile, StandardCharsets.UTF_8)) {
      if (!line.isBlank() && !line.startsWith("#")) {
        crowd.load(Splitter.on('|').trimResults().splitToList(line));
      }
    }
    crowd.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    crowd.server.createContext(RESOURCES + "/", crowd::handle);
    crowd.server.start();
    return crowd;
  }

  /**
   * The base URL to configure as crowd.server.url.
   */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/crowd";
  }

  public void stop() {
    server.stop(0);
  }

  private void load(final List<String> record) {
    int fields = Map.of("application", 3, "user", 8, "group", 3, "user-in-group", 3, "group-in-group", 3)
        .getOrDefault(record.get(0), 0);
    Preconditions.checkArgument(record.size() == fields, "Not a directory record: %s", record);
    switch (record.get(0)) {
      case "application" -> applications.put(record.get(1), record.get(2));
      case "user" -> {
        users.put(record.get(1), new UserEntity(record.get(1), record.get(2), record.get(3), record.get(4),
            record.get(5), null, Boolean.parseBoolean(record.get(7))));
        passwords.put(record.get(1), record.get(6));
      }
      case "group" -> groups.put(record.get(1), new GroupEntity(record.get(1), Boolean.parseBoolean(record.get(2))));
      case "user-in-group" -> userGroups.put(record.get(1), record.get(2));
      default -> groupParents.put(record.get(1), record.get(2));
    }
  }

  private void handle(final HttpExchange exchange) throws IOException {
    int status = 200;
    Object answer;
    try {
      if (!authenticated(exchange.getRequestHeaders().getFirst("Authorization"))) {
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Crowd\"");
        reply(exchange, 401, null);
        return;
      }
      String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(RESOURCES.length());
      answer = answer(call, query(exchange.getRequestURI()), exchange.getRequestBody());
    }
    catch (Failure e) {
      status = e.status;
      answer = new ErrorEntity(e.reason, e.getMessage());
    }
    catch (RuntimeException e) {
      status = 400;
      answer = new ErrorEntity("ILLEGAL_ARGUMENT", String.valueOf(e.getMessage()));
    }
    // Calls with nothing to answer get 204, creations included, where Crowd answers a created user
    // or membership with 201.
    reply(exchange, answer == null ? 204 : status, answer);
  }

  private boolean authenticated(@Nullable final String authorization) {
    if (authorization == null || !authorization.startsWith("Basic ")) {
      return false;
    }
    String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
        .split(":", 2);
    return credentials.length == 2 && credentials[1].equals(applications.get(credentials[0]));
  }

  /**
   * Null when the call has nothing to answer.
   */
  @Nullable
  private Object answer(final String call, final Map<String, String> query, final InputStream body) {
    String username = query.get("username");
    switch (call) {
      case "POST /authentication":
        return authenticate(username, JAXB.unmarshal(body, PasswordEntity.class).getValue());
      case "GET /user":
        return user(username);
      case "POST /user":
        addUser(JAXB.unmarshal(body, UserEntity.class));
        return null;
      case "PUT /user":
        user(username);
        UserEntity update = JAXB.unmarshal(body, UserEntity.class);
        failIf(!username.equals(update.getName()), 400, "INVALID_USER", "User name cannot be changed");
        users.put(username, withoutPassword(update));
        return null;
      case "DELETE /user":
        users.remove(user(username).getName());
        passwords.remove(username);
        userGroups.removeAll(username);
        return null;
      case "PUT /user/password":
        passwords.put(user(username).getName(), JAXB.unmarshal(body, PasswordEntity.class).getValue());
        return null;
      case "POST /user/group/direct":
        userGroups.put(user(username).getName(), group(query.get("groupname")).getName());
        return null;
      case "DELETE /user/group/direct":
        userGroups.remove(user(username).getName(), group(query.get("groupname")).getName());
        return null;
      case "GET /user/group/direct":
        return new GroupEntityList(page(userGroups.get(user(username).getName()).stream().map(groups::get), query));
      case "GET /user/group/nested":
        return new GroupEntityList(page(nestedGroups(user(username).getName()).stream().map(groups::get), query));
      case "GET /group":
        return group(query.get("groupname"));
      case "POST /search":
        return search(query, JAXB.unmarshal(body, SearchRestrictionEntity.class));
      default:
        throw new Failure(404, "NOT_FOUND", "No resource for " + call);
    }
  }

  private UserEntity authenticate(final String username, final String password) {
    UserEntity user = users.get(username);
    String expected = passwords.get(username);
    failIf(user == null || expected == null || !expected.equals(password), 400, "INVALID_USER_AUTHENTICATION",
        "Failed to authenticate user " + username);
    // No check for an expired password is made, so the client's ExpiredCredentialException never
    // arises here, unlike with Crowd.
    failIf(!user.isActive(), 400, "INACTIVE_ACCOUNT", "Account of user " + username + " is inactive");
    return user;
  }

  private void addUser(final UserEntity user) {
    failIf(Strings.isNullOrEmpty(user.getName()) || users.containsKey(user.getName()), 400, "INVALID_USER",
        "User name is empty or taken: " + user.getName());
    users.put(user.getName(), withoutPassword(user));
    if (user.getPassword() != null) {
      passwords.put(user.getName(), user.getPassword().getValue());
    }
  }

  /**
   * Lookups use the name exactly as given, so they are case-sensitive, unlike Crowd, which matches
   * user and group names without regard to case.
   */
  private UserEntity user(final String name) {
    UserEntity user = users.get(name);
    failIf(user == null, 404, "USER_NOT_FOUND", "User <" + name + "> does not exist");
    return user;
  }

  private GroupEntity group(final String name) {
    GroupEntity group = groups.get(name);
    failIf(group == null, 404, "GROUP_NOT_FOUND", "Group <" + name + "> does not exist");
    return group;
  }

  /**
   * The user's groups and the groups they are members of, following memberships through active groups only.
   */
  private Set<String> nestedGroups(final String username) {
    Set<String> found = new TreeSet<>();
    Deque<String> next = new ArrayDeque<>(userGroups.get(username));
    while (!next.isEmpty()) {
      String name = next.pop();
      if (groups.containsKey(name) && groups.get(name).isActive() && found.add(name)) {
        next.addAll(groupParents.get(name));
      }
    }
    return found;
  }

  private Object search(final Map<String, String> query, final SearchRestrictionEntity restriction) {
    if ("group".equals(query.get("entity-type"))) {
      return new GroupEntityList(page(groups.values().stream().filter(group -> matches(restriction,
          Map.of("name", group.getName(), "active", String.valueOf(group.isActive())))), query));
    }
    // Users can be searched only by name, email and active, and groups by name and active; Crowd
    // also searches other properties, such as first and last name.
    return new UserEntityList(page(users.values().stream().filter(user -> matches(restriction, Map.of("name",
        user.getName(), "email", Strings.nullToEmpty(user.getEmailAddress()), "active", String.valueOf(user.isActive())))),
        query));
  }

  /**
   * Terms compare without regard to case; a property the entity lacks matches nothing.
   */
  private static boolean matches(final SearchRestrictionEntity restriction, final Map<String, String> values) {
    if (restriction.getProperty() != null) {
      String actual = values.get(restriction.getProperty());
      String expected = Strings.nullToEmpty(restriction.getValue());
      // Any mode but STARTS_WITH is taken as an exact match; Crowd has further modes, such as
      // CONTAINS.
      boolean met = actual != null && (restriction.getMatchMode() == MatchMode.STARTS_WITH
          ? actual.toLowerCase(Locale.ROOT).startsWith(expected.toLowerCase(Locale.ROOT))
          : actual.equalsIgnoreCase(expected));
      if (!met) {
        return false;
      }
    }
    // Nested restrictions must all be met, as in an AND; Crowd's boolean restrictions may also
    // join their parts with OR.
    return restriction.getRestrictions().stream().allMatch(each -> matches(each, values));
  }

  private static <T> List<T> page(final Stream<T> entities, final Map<String, String> query) {
    return entities.skip(Long.parseLong(query.getOrDefault("start-index", "0")))
        .limit(Long.parseLong(query.getOrDefault("max-results", String.valueOf(Integer.MAX_VALUE))))
        .collect(Collectors.toList());
  }

  private static UserEntity withoutPassword(final UserEntity user) {
    return new UserEntity(user.getName(), user.getFirstName(), user.getLastName(), user.getDisplayName(),
        user.getEmailAddress(), null, user.isActive());
  }

  private static Map<String, String> query(final URI uri) {
    Map<String, String> query = new HashMap<>();
    for (String pair : Strings.nullToEmpty(uri.getRawQuery()).split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  private static void reply(final HttpExchange exchange, final int status, @Nullable final Object answer)
      throws IOException
  {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if (answer != null) {
      JAXB.marshal(answer, body);
      exchange.getResponseHeaders().set("Content-Type", "application/xml");
    }
    exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
    body.writeTo(exchange.getResponseBody());
    exchange.close();
  }

  private static void failIf(final boolean failed, final int status, final String reason, final String message) {
    if (failed) {
      throw new Failure(status, reason, message);
    }
  }

  /**
   * A failed call, answered as an error entity with the status and reason.
   */
  private static class Failure
      extends RuntimeException
  {
    private final int status;

    private final String reason;

    Failure(final int status, final String reason, final String message) {
      super(message);
      this.status = status;
      this.reason = reason;
    }
  }
}
