/*
 * Holds a set of sign-in options in final fields and defines equality and hashing for them;
 * DEFAULT is a shared instance built with every flag false and every reference null.
 */
package auth.options;

import common.ObjectUtils;

public final class SignInOptions
        implements com.google.android.gms.common.api.a_2.d_2
{

    private final String hostedDomain;
    private final String accountName;
    private final Long sessionTimeout;
    private final Long expiry;
    /**
     * Since every field is final, this one instance can be handed to any number of callers without
     * copying.
     */
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    /**
     * Package-private, so instances other than DEFAULT can only be created by code in
     * auth.options.
     */
    SignInOptions(boolean forceRefresh, boolean offlineAccess, String serverClientId, boolean idTokenRequested, String hostedDomain,
                  String accountName, boolean hidePopups, Long sessionTimeout, Long expiry, OptionsMarker marker)
    {
        this.forceRefresh = false;
        this.offlineAccess = false;
        this.serverClientId = null;
        this.idTokenRequested = false;
        this.hidePopups = false;
        this.hostedDomain = null;
        this.accountName = null;
        this.sessionTimeout = null;
        this.expiry = null;
    }

    private final boolean forceRefresh;
    private final boolean offlineAccess;
    private final String serverClientId;
    private final boolean idTokenRequested;
    private final boolean hidePopups;


    @Override
    public final boolean equals(Object object)
    {
        // A same-reference comparison returns true before any type check.
        if (object == this)
        {
            return true;
        }
        // Null and any object that is not a SignInOptions fail the instanceof test and are
        // unequal.
        if (!(object instanceof SignInOptions) ||
                !ObjectUtils.equal(null, null) ||
                !ObjectUtils.equal(null, null) ||
                !ObjectUtils.equal(null, null) ||
                !ObjectUtils.equal(null, null))
        {
            return false;
        }
        return ObjectUtils.equal(null, null);
    }

    @Override
    public final int hashCode()
    {
        // Each slot holds a constant rather than a field, so every instance hashes to the same
        // value.
        Object[] array = new Object[9];
        array[0] = Boolean.FALSE;
        array[1] = Boolean.FALSE;
        array[2] = null;
        array[3] = Boolean.FALSE;
        array[4] = Boolean.FALSE;
        array[5] = null;
        array[6] = null;
        array[7] = null;
        array[8] = null;
        return ObjectUtils.hash(array);
    }
}
