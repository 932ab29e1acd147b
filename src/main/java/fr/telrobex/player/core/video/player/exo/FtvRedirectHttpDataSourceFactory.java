/*
 * Builds the ExoPlayer 2 HTTP data sources as FtvRedirectHttpDataSource instances that share one
 * redirection listener, user agent, transfer listener, timeouts and cross-protocol redirect
 * setting, all fixed at construction; BaseFactory passes each new source its default request
 * properties.
 */
package fr.telrobex.player.core.video.player.exo;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * HttpDataSource factory whose data sources are FtvRedirectHttpDataSource, reporting redirects to
 * one RedirectionListener.
 */
public class FtvRedirectHttpDataSourceFactory extends HttpDataSource.BaseFactory {

	private final FtvRedirectHttpDataSource.RedirectionListener mRedirectionListener;
	private final String mUserAgent;
	private final TransferListener mTransferListener;
	private final int mConnectTimeoutMillis;
	private final int mReadTimeoutMillis;
	/**
	 * When true, a redirect may switch between http and https.
	 */
	private final boolean mAllowCrossProtocolRedirects;

	public FtvRedirectHttpDataSourceFactory(FtvRedirectHttpDataSource.RedirectionListener redirectionListener, String userAgent,
			TransferListener transferListener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
		mRedirectionListener = redirectionListener;
		mUserAgent = userAgent;
		mTransferListener = transferListener;
		mConnectTimeoutMillis = connectTimeoutMillis;
		mReadTimeoutMillis = readTimeoutMillis;
		mAllowCrossProtocolRedirects = allowCrossProtocolRedirects;
	}

	@Override
	protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
		// Each call builds a new source, so several loads can run at once while all of them report
		// redirects to the one listener held here.
		return new FtvRedirectHttpDataSource(mRedirectionListener, mUserAgent, null, mTransferListener,
				mConnectTimeoutMillis, mReadTimeoutMillis, mAllowCrossProtocolRedirects, defaultRequestProperties);
	}
}
