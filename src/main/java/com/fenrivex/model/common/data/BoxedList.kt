package com.fenrivex.model.common.data

/**
 * Declares no members; the overridden list properties come from ContentList.
 */
interface BoxedList<T> : ContentList<T>
