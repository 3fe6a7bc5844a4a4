/*
 * Fixes most qm arguments to constant values, and its a step passes a string from a no-argument
 * call to d.
 */
package com.google.android.gms.internal.ads;

import java.lang.reflect.InvocationTargetException;

public final class ll extends qm {
    /**
     * Only owner, builder and index come from the caller; the other three parameters are not
     * passed on.
     */
    public ll(yk owner, String unusedFirst, String unusedSecond, wg builder, int index, int unusedCode) {
        super(owner, "g3h/WBQ8k1SqFyNwcX6aXlyabMyZPKS0QgL4qcVfix1XI+70++CdiHkDZKRlUPQw", "8DR7pqgII7Dvg/rx7G/5VQ7MbFexA62WxQA5oVjQDIU=", builder, index, 89);
    }

    // Invokes the resolved static method and stores its string result.
    @Override
    protected final void a() throws IllegalAccessException, InvocationTargetException {
        String result = (String) this.e.invoke(null, new Object[0]);
        synchronized (this.d) {
            this.d.w0(result);
        }
    }
}
