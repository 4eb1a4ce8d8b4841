/*
 * Connects to the credentials service through the ServiceClient base class. The constructor builds
 * request options that carry a newly generated random client token. The overrides supply the start
 * action and the interface descriptor, wrap the service binder in a CredentialsServiceProxy, and
 * hand the options back as a Bundle through getRequestExtras.
 */
package app.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import auth.CredentialsOptions;
import auth.CredentialsOptionsBuilder;
import client.ClientSettings;
import client.ServiceClient;

/** A client for the credentials service. */
public final class CredentialsClient extends ServiceClient {
  /**
   * Built once in the constructor and never replaced, so one client token stays with this client
   * for its whole life.
   */
  private final CredentialsOptions settings;

  /** Creates a {@link CredentialsClient}. */
  public CredentialsClient(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      CredentialsOptions apiOptions,
      com.google.android.gms.common.api.c_2.a_2 callbacks,
      com.google.android.gms.common.api.c_2.b_2 failedListener) {
    super(context, looper, 68, clientSettings, callbacks, failedListener);
    // A null apiOptions falls back to CredentialsOptions.DEFAULT, so the builder always has a
    // base.
    CredentialsOptionsBuilder builder =
        new CredentialsOptionsBuilder(apiOptions == null ? CredentialsOptions.DEFAULT : apiOptions);
    // The token is generated per construction, so two clients built from the same options still
    // carry different tokens.
    builder.setClientToken(TokenGenerator.generateToken());
    this.settings = new CredentialsOptions(builder);
  }

  /** {@inheritDoc} */
  @Override
  public final int getMinServiceVersion() {
    return 12800000;
  }

  /** {@inheritDoc} */
  @Override
  protected final String getStartServiceAction() {
    return "com.google.android.gms.auth.api.credentials.service.START";
  }

  /** {@inheritDoc} */
  @Override
  protected final String getServiceDescriptor() {
    return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
  }

  /** {@inheritDoc} */
  @Override
  protected final IInterface createServiceInterface(IBinder binder) {
    // A null binder yields null rather than a proxy around nothing.
    if (binder == null) return null;
    IInterface iface = binder.queryLocalInterface(
        "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    // An existing local CredentialsServiceProxy registered under the descriptor is reused; any
    // other result, including null, leads to a new proxy around the raw binder.
    return (iface instanceof CredentialsServiceProxy)
        ? (CredentialsServiceProxy) iface : new CredentialsServiceProxy(binder);
  }

  /** {@inheritDoc} */
  @Override
  protected final Bundle getRequestExtras() {
    // The Bundle is produced from the stored options, token included, on every call.
    return settings.toBundle();
  }
}
