package com.yy.mobile.js.example

import android.os.Looper
import com.yy.mobile.js.YYJSInterface
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the page against ExampleActivity and prints the exchange: mvn test -Dtest=ExampleRun */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val webView = Robolectric.buildActivity(ExampleActivity::class.java).setup().get().webView
        val page = shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2") as YYJSInterface

        println("page invoke greeter.hello -> " + page.invoke("greeter", "hello", "web", null))
        // onGreeting is the callback id; the reply is posted, so it loads only after the main
        // looper idles on the next line.
        println("page invoke greeter.helloLater -> " + page.invoke("greeter", "helloLater", "web", "onGreeting"))
        shadowOf(Looper.getMainLooper()).idle()
        println("webView loaded -> " + shadowOf(webView).lastLoadedUrl)

        // The raw params value bridge becomes the name, and app.onGreeting is the dotted callback
        // path.
        val url = "yymobile://jsbridge/v1/greeter/helloLater?params=bridge&callback=app.onGreeting"
        // Kept so the loop can tell when a new reply URL has been loaded.
        val before = shadowOf(webView).lastLoadedUrl
        println("url $url consumed -> " + shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))
        // The adapter answers on its worker thread; the reply is posted back to the main thread.
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 10 ms for up to 5 seconds, idling the main looper so the posted reply can
        // run; if the deadline passes, the old URL is printed.
        while (shadowOf(webView).lastLoadedUrl == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("webView loaded -> " + shadowOf(webView).lastLoadedUrl)
    }
}
