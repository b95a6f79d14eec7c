/*
 * Companion resource kinds with integer codes; fromValue returns null for unknown codes.
 */
package com.ad.core.companion

enum class CompanionResourceType(val rawValue: Int) {
  STATIC(1),
  IFRAME(2),
  HTML(3);

  companion object {
    fun fromValue(type: Int) = entries.firstOrNull { it.rawValue == type }
  }
}
