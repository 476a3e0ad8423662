package com.pelvabex.app

// Default content type for list items: none.
private val NoContentType: (Any?) -> Nothing? = { null }
