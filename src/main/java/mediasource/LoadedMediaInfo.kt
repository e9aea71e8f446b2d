package mediasource

/**
 * What was loaded: [dataType] tells media from manifests and the like.
 */
class LoadedMediaInfo(val dataType: Int)
