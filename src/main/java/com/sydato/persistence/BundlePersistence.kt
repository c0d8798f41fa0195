package com.sydato.persistence

import android.content.Context

import java.io.File

/**
 * The files that come with downloaded guides, such as session cover images.
 */
class BundlePersistence(private val context: Context) {
    fun getImageAsFile(productIdentifier: String, imageName: String) = File(context.filesDir, "bundles/$productIdentifier/$imageName")
}
