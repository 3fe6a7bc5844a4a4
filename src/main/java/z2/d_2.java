/*
 * Factory whose b() builds a new c_2 on every call; the static a delegates to e_2.a().
 */
package z2;

import com.google.android.gms.internal.ads.ne4;

public final class d_2 implements ne4<c_2> {
  @Override
  public c_2 b() {
    return d();
  }

  public static d_2 a() {
    return e_2.a();
  }

  public static c_2 d() {
    return new c_2();
  }
}
