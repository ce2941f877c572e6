package com.zenvilix.switchboard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric, the app's host here, has no WebView provider behind FileChooserParams.parseResult:
 * this shadow gives the platform's answer, the picked file's Uri, or null when nothing was picked.
 */
@Implements(WebChromeClient.FileChooserParams::class)
object ShadowFileChooserParams {
    @JvmStatic
    @Implementation
    fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
        data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
}
