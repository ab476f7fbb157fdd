// Stand-in for the Cast framework's SessionProvider (see OptionsProvider); only named as a type.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
