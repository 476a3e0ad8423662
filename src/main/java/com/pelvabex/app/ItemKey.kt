package com.pelvabex.app

// Maps a list index to the key of the item at that index.
@Suppress("NOTHING_TO_INLINE")
private inline fun <T> NullableItemKey(
    noinline key: (item: T) -> Any,
    items: List<T>
): (index: Int) -> Any = { index -> key(items[index]) }
