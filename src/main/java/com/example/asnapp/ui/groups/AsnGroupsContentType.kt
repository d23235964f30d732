/*
 * Adapts a per-group content-type function into an index-based lookup over a fixed list of
 * ASNGroup items.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.data.ASNGroup

import kotlin.jvm.functions.Function1

internal class AsnGroupsContentType(private val contentType: (ASNGroup) -> Any?, private val items: List<ASNGroup>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
