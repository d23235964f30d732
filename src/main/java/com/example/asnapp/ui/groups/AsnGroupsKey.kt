/*
 * Adapts a per-group key function into an index-based key lookup over a fixed ASNGroup list.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.data.ASNGroup

import kotlin.jvm.functions.Function1

internal class AsnGroupsKey(private val key: (ASNGroup) -> Any, private val items: List<ASNGroup>) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
