/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.example.asnapp.ui.groups

import kotlin.jvm.functions.Function1

object AsnGroupsNullContentType : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? = null
}
