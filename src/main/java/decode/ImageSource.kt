package decode

import okio.Source

/**
 * The encoded image: each call to source() opens it afresh. metadata is set for an image from
 * resources.
 */
class ImageSource(private val open: () -> Source, private val metadata: ResourceMetadata? = null) {
    fun source(): Source = open()

    fun metadata(): ResourceMetadata? = metadata
}

/**
 * An image from resources, drawn for the given density.
 */
class ResourceMetadata(val density: Int)
