// Stand-in for the host's goodies I18N: a message interface answers its default text, formatted with the arguments.
package org.sonatype.goodies.i18n;

import java.lang.reflect.Proxy;

public final class I18N
{
  private I18N() {
  }

  @SuppressWarnings("unchecked")
  public static <T extends MessageBundle> T create(final Class<T> type) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      MessageBundle.DefaultMessage message = method.getAnnotation(MessageBundle.DefaultMessage.class);
      return message == null ? method.getName() : String.format(message.value(), args == null ? new Object[0] : args);
    });
  }
}
