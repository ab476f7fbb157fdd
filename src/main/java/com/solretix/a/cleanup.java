/*
 * Callback contract with overloads taking either a validation response plus server JWT or a
 * CardinalError, a CReq success signal, and a continue step taking a result or an error.
 */
package com.solretix.a;

import com.solretix.cardinalmobilesdk.models.ValidateResponse;

public interface cleanup {

    public void configure(final ValidateResponse validateResponse, final String serverJwt);

    public void configure(final com.solretix.cardinalmobilesdk.cm.models.CardinalError cardinalError);

    public void onCReqSuccess();

    public void cca_continue(final onValidated validated);

    public void cca_continue(final com.solretix.cardinalmobilesdk.cm.models.CardinalError cardinalError);
}
