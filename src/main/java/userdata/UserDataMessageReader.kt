package userdata

import subtitles.EncodedSample

/**
 * Reads the captions of user data into each of [outputs].
 */
class UserDataMessageReader(val outputs: List<MutableList<EncodedSample>>)
