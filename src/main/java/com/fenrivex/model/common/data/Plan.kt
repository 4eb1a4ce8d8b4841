/*
 * Plan with only non-null fields, built by PlanResult.mapToPlan, which turns missing values into
 * 0, empty strings or empty lists.
 */
package com.fenrivex.model.common.data

data class Plan(
    val id: Int,
    val planId: String,
    val name: String,
    val description: List<String>,
    val price: Int,
    val currencyCode: String,
    val details: List<PlanDetails>
) {
    /**
     * Named planId string values kept as constants.
     */
    companion object {
        const val FENRIVEX_CANDYLAND = "fenrivex_candyland"
        const val FENRIVEX_FREE = "fenrivex_free"
        const val FENRIVEX_NEWS_EUR = "fenrivex_news_eur"
        const val FENRIVEX_NEWS_PLUS_EUR = "fenrivex_news_plus_eur"
        const val FENRIVEX_NEWS_SINGLE_EUR = "fenrivex_news_single_eur"
    }
}
