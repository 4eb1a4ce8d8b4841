/*
 * Event handler specialised to accept any AnalyticsEvent for page analytics.
 */
package analytics.api

interface PageHandler : EventHandler<AnalyticsEvent>
