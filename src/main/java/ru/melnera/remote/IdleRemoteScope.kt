package ru.melnera.remote

/**
 * Does nothing and returns immediately.
 */
internal suspend fun idleRemoteScope() {
}
