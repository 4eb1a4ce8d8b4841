package com.fenrivex.model.common.data

//used for hidden titles
data class HiddenTitleLightItem(
    override val id: Long
) : LightLibraryItem(id)
