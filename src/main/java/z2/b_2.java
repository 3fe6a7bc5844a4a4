/*
 * Factory for a_2 that holds a Context provider and an s2.a_2 provider. Each b() call reads both
 * providers and builds a new a_2 through d, while the static a builds the factory itself.
 */
package z2;

import android.content.Context;

import com.google.android.gms.internal.ads.df4;
import com.google.android.gms.internal.ads.ne4;

public final class b_2 implements ne4<a_2> {
  private final df4<Context> a;
  private final df4<s2.a_2> b;

  public b_2(
      df4<Context> contextProvider, df4<s2.a_2> executorProvider) {
    this.a = contextProvider;
    this.b = executorProvider;
  }

  public static b_2 a(
      df4<Context> contextProvider, df4<s2.a_2> executorProvider) {
    return new b_2(contextProvider, executorProvider);
  }

  public static a_2 d(Context context, s2.a_2 executor) {
    return new a_2(context, executor);
  }

  @Override
  public a_2 b() {
    return d(a.b(), b.b());
  }
}
