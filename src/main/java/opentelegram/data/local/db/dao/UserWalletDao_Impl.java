/*
 * Implements UserWalletDao with no database methods of its own and needs no type converters.
 */
package opentelegram.data.local.db.dao;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class UserWalletDao_Impl implements UserWalletDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
