/*
 * Abstracts the WebView a bridge works with: the hosted WebView, which may be null, plus its
 * interface, client and URL operations.
 */
package com.yy.mobile.js.webapi

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

interface WebViewApi {
    fun getWebView(): WebView?

    fun addJavascriptInterface(any: Any, interfaceName: String)

    fun removeJavascriptInterface(interfaceName: String)

    fun setWebViewClient(webviewClient: WebViewClient)

    fun setWebChromeClient(chromClient: WebChromeClient)

    /**
     * 加载一个Url
     */
    fun loadUrl(url: String)
}
