package cues

/**
 * The cues shown at one time.
 */
class CueBatch
