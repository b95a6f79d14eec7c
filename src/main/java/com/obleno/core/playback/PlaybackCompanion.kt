/*
 * Declares a singleton object in the playback package that has no members.
 */
package com.obleno.core.playback

object PlaybackCompanion {
}
