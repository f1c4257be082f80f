/*
 * How an image meets its target size: by filling it or fitting inside it.
 */
package size

enum class Scale { FILL, FIT }
