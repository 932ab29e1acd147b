/*
 * Extends the library HTTP source so that it reports redirects. open compares the address that was
 * asked for with the one the connection ended on, and tells the listener when they differ. The
 * constructor passes the timeouts and redirect policy to the parent, then attaches the
 * content-type predicate and transfer listener when they are given.
 */
package fr.telrobex.player.core.video.player.exo

import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.common.base.Predicate

class FtvRedirectHttpDataSource : DefaultHttpDataSource {
    private val mRedirectListener: RedirectionListener

    constructor(redirectionListener: RedirectionListener,
                userAgent: String,
                contentTypePredicate: Predicate<String>?,
                listener: TransferListener?,
                connectTimeoutMillis: Int,
                readTimeoutMillis: Int,
                allowCrossProtocolRedirects: Boolean,
                defaultRequestProperties: HttpDataSource.RequestProperties?) : super(userAgent,
            connectTimeoutMillis,
            readTimeoutMillis,
            allowCrossProtocolRedirects,
            defaultRequestProperties) {
        this.mRedirectListener = redirectionListener
        contentTypePredicate?.let { setContentTypePredicate(it) }
        listener?.let { addTransferListener(it) }
    }

    interface RedirectionListener {
        fun onRedirect(newUrl: String)
    }

    /**
     * The parent open follows redirects, so the requested address must be captured before that
     * call; if it were read afterwards, it would always equal the final one. The listener fires at
     * most once per open call, and the parent's return value is passed through unchanged.
     */
    override fun open(dataSpec: DataSpec): Long {
        val previousUrl = dataSpec?.uri.toString()
        val redirectedCode = super.open(dataSpec)
        val currentUrl = uri.toString()
        if (previousUrl != currentUrl) {
            mRedirectListener.onRedirect(currentUrl)
        }

        return redirectedCode
    }
}
