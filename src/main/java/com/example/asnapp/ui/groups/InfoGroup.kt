package com.example.asnapp.ui.groups

import com.example.asnapp.data.MyGroup

/** What the info dialog shows: name, description, and the MyGroup when the user belongs to it. */
typealias InfoGroup = Triple<String, String, MyGroup?>
