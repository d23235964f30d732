/*
 * Adapts a per-group key function into an index-based key lookup over a MyGroup list.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.data.MyGroup

import kotlin.jvm.functions.Function1

internal class MyGroupsKey(private val key: (MyGroup) -> Any, private val items: List<MyGroup>) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
