/*
 * Chunk states: NONE by default, DONE once its bytes are written.
 */
package app.storage

enum class ChunkStatus {
    NONE, DONE
}
