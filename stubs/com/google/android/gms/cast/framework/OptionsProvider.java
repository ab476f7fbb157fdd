// Stand-in for the Cast framework's OptionsProvider (see CastContext): the shape the app's options
// provider implements; the stand-in CastContext never asks it.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
