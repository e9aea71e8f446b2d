package sei

import subtitles.EncodedSample

/**
 * Reads the captions of SEI messages into each of [outputs].
 */
class SeiMessageReader(val outputs: List<MutableList<EncodedSample>>)
