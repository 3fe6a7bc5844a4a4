/*
 * Binder callback that receives a status, a shortcut update or an intent. AppShortcutsCallbackStub
 * dispatches incoming transactions to these methods.
 */
package games.shortcuts;

import android.content.Intent;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.v2.appshortcuts.f_2;

public abstract interface AppShortcutsCallback
  extends IInterface
{
  public abstract void onResult(Status status);
  
  public abstract void onShortcuts(f_2 shortcuts);
  
  public abstract void onIntent(Intent intent);
}
