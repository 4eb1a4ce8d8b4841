package app.keyboard;

/**
 * How a page is fitted into the space the layout gives it: to its width, to its height, or whole
 * (the smaller of the two scales).
 */
public enum PageFitPolicy {
    WIDTH, HEIGHT, BOTH
}
