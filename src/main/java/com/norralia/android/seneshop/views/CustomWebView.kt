/*
 * A layout that fills itself with the WebView from custom_web_view and can load a page named in
 * the url XML attribute. loadUrl wires up the clients: page start and finish go to the caller's
 * onLoad, and a navigation to the capture path hands its token to callback. Pages that open new
 * windows get a child WebView inside the main one. That child is removed when the main page next
 * finishes after the child has shown content.
 */
package com.norralia.android.seneshop.views

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.utilities.Util

private const val TOKEN = "token"
private const val CAPTURE = "/capture/return"

class CustomWebView(context: Context, attrSet: AttributeSet) : ConstraintLayout(context, attrSet) {

    private var url: String = ""
    /**
     * This must be set before the capture page loads; if it is not, the token is dropped without
     * an error.
     */
    lateinit var callback: FinishedCallback

    init {

        // The view is inflated without attaching it, so it can be added and then constrained to
        // all four edges of this layout.
        val v = LayoutInflater.from(context).inflate(R.layout.custom_web_view, this, false)
        val constraintSet = ConstraintSet()
        addView(v)
        setConstraints(v, this, constraintSet)
        setAttributes(attrSet)
    }

    private fun setConstraints(
        v: View,
        parent: ConstraintLayout,
        constraintSet: ConstraintSet
    ) {
        constraintSet.clone(parent)
        constraintSet.connect(v.id, ConstraintSet.TOP, parent.id, ConstraintSet.TOP)
        constraintSet.connect(v.id, ConstraintSet.START, parent.id, ConstraintSet.START)
        constraintSet.connect(v.id, ConstraintSet.END, parent.id, ConstraintSet.END)
        constraintSet.connect(v.id, ConstraintSet.BOTTOM, parent.id, ConstraintSet.BOTTOM)
        constraintSet.applyTo(parent)
    }

    private fun setAttributes(attrSet: AttributeSet) {
        val attributes = context.obtainStyledAttributes(
            attrSet,
            R.styleable.CustomWebView
        )
        // If the url attribute is present, it is loaded with an onLoad that ignores progress.
        attributes.getString(R.styleable.CustomWebView_url)?.let { loadUrl(it) { } }
        attributes.recycle()
    }

    fun loadUrl(url: String, onLoad: (Boolean) -> Unit) {

        this.url = url


        // This is a placeholder that onCreateWindow replaces; onPageFinished touches it only once
        // loadingFinished is set, and only the child's client sets that flag.
        var newWebView: WebView = WebView(context)

        var loadingFinished = false

        findViewById<WebView>(R.id.customWebView).webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                onLoad(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // After a child window has shown content, the next finish of the main page removes
                // the child and clears its history and cache.
                if (loadingFinished) {
                    view?.removeView(newWebView)
                    newWebView.clearHistory()
                    newWebView.clearCache(true)
                }

                onLoad(false)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A URL such as /capture/return?token=abc sends abc to callback, and a missing
                // token arrives as the text null. Returning false lets the WebView load the URL
                // either way.
                if (Uri.parse(url).path == CAPTURE) {
                    if (this@CustomWebView::callback.isInitialized) {
                        callback.onFinished(Uri.parse(url).getQueryParameter(TOKEN).toString())
                    }
                }
                return false
            }
        }
        findViewById<WebView>(R.id.customWebView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.customWebView).settings.domStorageEnabled = true
        // With multiple windows enabled, window.open and target=_blank links reach onCreateWindow
        // instead of loading in place.
        findViewById<WebView>(R.id.customWebView).settings.setSupportMultipleWindows(true)
        findViewById<WebView>(R.id.customWebView).webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {

                newWebView = WebView(context)
                newWebView.settings.javaScriptEnabled = true
                newWebView.settings.setSupportMultipleWindows(true)
                newWebView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                // The child sits inside the main WebView and is handed to the requester through
                // the transport message; returning true reports the window as created.
                view?.addView(newWebView)
                val transport = resultMsg!!.obj
                (transport as WebView.WebViewTransport).webView = newWebView
                resultMsg.sendToTarget()
                newWebView.webViewClient = object : WebViewClient() {
                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        loadingFinished = true
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {
                        if (Uri.parse(url).path == CAPTURE) {
                            // This repeats the main client's capture handling, so a token is
                            // reported whichever window reaches the capture path.
                            if (this@CustomWebView::callback.isInitialized) {
                                callback.onFinished(Uri.parse(url).getQueryParameter(TOKEN).toString())
                            }
                        }
                        return false
                    }
                }

                return true
            }
        }

        if (Util.isDebug()) {
            // The setting is process-wide: once enabled, every WebView in the app can be
            // inspected.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        findViewById<WebView>(R.id.customWebView).loadUrl(url)
    }

    interface FinishedCallback {
        fun onFinished(transitionId: String)
    }
}
