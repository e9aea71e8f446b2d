/*
 * An extractor with no behaviour beyond the MediaExtractor marker type.
 */
package extractors

import extractor.MediaExtractor

class BasicExtractor : MediaExtractor
