/*
 * Applies one shortcut update to ShortcutManager in a fixed order: remove, then add, then disable,
 * then enable. Each step runs only when its list is non-null and non-empty, so a partial update
 * touches only the shortcuts it lists.
 */
package games.shortcuts;

import android.content.pm.ShortcutManager;

import com.google.android.gms.games.internal.v2.appshortcuts.f_2;

import java.util.List;

public final class ShortcutUpdater
  implements l4.f_2
{
  public final ShortcutManager manager;
  
  public ShortcutUpdater(ShortcutManager shortcutManager)
  {
    manager = shortcutManager;
  }
  
  @Override
  public final void a(Object result)
  {
    // The result must be an f_2, or this cast throws ClassCastException.
    f_2 update = (f_2) result;
    List removedIds = update.g1();
    ShortcutManager shortcutManager = manager;
    if ((removedIds != null) && (!removedIds.isEmpty())) {
      shortcutManager.removeDynamicShortcuts(removedIds);
    }
    List addedShortcuts = update.a();
    if ((addedShortcuts != null) && (!addedShortcuts.isEmpty())) {
      shortcutManager.addDynamicShortcuts(addedShortcuts);
    }
    List idList = update.e1();
    if ((idList != null) && (!idList.isEmpty())) {
      shortcutManager.disableShortcuts(idList);
    }
    // idList is reused for the ids to enable.
    idList = update.f1();
    if ((idList != null) && (!idList.isEmpty())) {
      shortcutManager.enableShortcuts(idList);
    }
  }
}
