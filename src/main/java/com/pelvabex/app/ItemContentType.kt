package com.pelvabex.app

// Maps a list index to the content type of the item at that index.
@Suppress("NOTHING_TO_INLINE")
private inline fun <T> NullableItemContentType(
    noinline contentType: (item: T) -> Any?,
    items: List<T>
): (index: Int) -> Any? = { index -> contentType(items[index]) }
