/*
 * Completion listener for a task that should yield the shortcuts intent. On success it starts that
 * intent for a result. On failure it logs the task's error and finishes the activity.
 */
package games.shortcuts;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity;

public final class ShortcutActivityCallback
  implements l4.d_2
{
  public final PlayGamesAppShortcutsActivity activity;
  
  public ShortcutActivityCallback(PlayGamesAppShortcutsActivity shortcutsActivity)
  {
    activity = shortcutsActivity;
  }
  
  @Override
  public final void a(l4.h_2 task)
  {
    PlayGamesAppShortcutsActivity shortcutsActivity = activity;
    if (!task.p())
    {
      Log.e("PGShortcutsActivity", "Failed to access intent.", task.l());
      shortcutsActivity.finish();
      return;
    }
    // The outcome comes back to the activity's onActivityResult with this request code.
    shortcutsActivity.startActivityForResult((Intent)task.m(), 1005000000);
  }
}
