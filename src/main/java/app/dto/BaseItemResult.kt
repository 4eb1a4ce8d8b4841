package app.dto

/**
 * The item of a boxed entry; its "type" picks the subclass (see BoxedItemResultDeserializer).
 */
abstract class BaseItemResult
