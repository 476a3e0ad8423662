package com.pelvabex.app

// NotifItem + NotifLog: in-app notification store
data class NotifItem(val title: String = "", val body: String = "", val time: Long = 0, val type: String = "")
