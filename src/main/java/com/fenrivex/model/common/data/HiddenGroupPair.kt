package com.fenrivex.model.common.data

/**
 * this is a container class to link hidden group ids with its corresponding publication inside group
 */
data class HiddenGroupPair(
    override val id: Long,
    var isHiddenTitle: Boolean
) : PublicationGroupPair(id)
