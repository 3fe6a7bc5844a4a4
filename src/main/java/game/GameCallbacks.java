/*
 * Host hooks for lifecycle events, error reports, achievement events, identity strings and
 * UI-thread tasks; GameManager calls reportError, getUserName and getServerHost.
 */
package game;

import app.achievement.Achievement;

public interface GameCallbacks {
   void onStart();

   void onResume();

   void onPause();

   void onStop();

   void reportError(Throwable error);

   void onDestroy();

   void onCreate();

   void handleEvent(Achievement achievement);

   String getUserName();

   String getServerHost();

   String getVersion();

   void runOnUiThread(String tag, Runnable task);
}
