/*
 * Pairs a wrapper with a player whose metadata snapshot can be replaced in place.
 */
package players

import playback.MetadataSnapshot

class Player(var mediaMetadata: MetadataSnapshot)

class PlayerWrapper(val player: Player)
