package loading

/**
 * What is known of one load.
 */
class LoadEventDetails
