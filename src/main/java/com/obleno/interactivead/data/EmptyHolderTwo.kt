/*
 * Declares an empty class with no members, state or behavior.
 */
package com.obleno.interactivead.data

class EmptyHolderTwo
