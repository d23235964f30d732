/*
 * Adapts a per-group content-type function into an index-based lookup over a fixed list of MyGroup
 * items.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.data.MyGroup

import kotlin.jvm.functions.Function1

internal class MyGroupsContentType(private val contentType: (MyGroup) -> Any?, private val items: List<MyGroup>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
