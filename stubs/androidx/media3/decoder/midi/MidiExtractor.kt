// Stand-in for media3's MIDI extension, which is not served.
package androidx.media3.decoder.midi

import extractor.MediaExtractor

class MidiExtractor : MediaExtractor
