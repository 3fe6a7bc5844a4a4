/*
 * Turns incoming binder transactions into calls on the AppShortcutsCallback methods and leaves
 * subclasses to implement them. Codes 1, 2 and 3 map to onResult, onShortcuts and onIntent, and
 * each one reads one parcelable argument.
 */
package games.shortcuts;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.v2.appshortcuts.f_2;

import f4.o0_2;

public abstract class AppShortcutsCallbackStub
  extends f4.s_2
  implements AppShortcutsCallback
{
  public AppShortcutsCallbackStub()
  {
    // The interface descriptor must match the name the remote side uses for this callback
    // interface.
    super("com.google.android.gms.games.internal.v2.appshortcuts.IAppShortcutsServiceCallback");
  }
  
  @Override
  protected final boolean k0(int code, Parcel data, Parcel reply, int flags)
  {
    switch (code)
    {
    default: 
      // Returning false reports the transaction code as unhandled.
      return false;
    case 1: 
      Status status = (Status)o0_2.a(data, Status.CREATOR);
      o0_2.b(data);
      onResult(status);
      break;
    case 2: 
      f_2 shortcuts = (f_2)o0_2.a(data, f_2.CREATOR);
      o0_2.b(data);
      onShortcuts(shortcuts);
      break;
    case 3: 
      Intent intent = (Intent)o0_2.a(data, Intent.CREATOR);
      o0_2.b(data);
      onIntent(intent);
    }
    return true;
  }
}
