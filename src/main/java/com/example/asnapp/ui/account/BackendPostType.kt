package com.example.asnapp.ui.account

import com.example.asnapp.ui.post.CreateType

/** The feed's type name as the create and delete calls send it: "collaborations" -> "collaboration". */
fun backendPostType(type: String): String = if (type == "collaborations") CreateType.COLLABORATION.raw else type
