package com.belrazo.meetsdk;

/**
 * This interface defines the API of annotator.
 * <p>
 * Annotator provides the capability of drawing on the playing page.
 * </p>
 */
public interface Annotator {
    /**
     * This enum defines all tools available on annotator.
     */
    enum AnnotationTool {
        /**
         * Indicate No tool is selected for draw.
         */
        None,
        /**
         * Indicate handwrite tool is selected for draw.
         */
        Handwriting,
        /**
         * Indicate highlight tool is selected for draw.
         */
        Highlight,
        /**
         * Indicate arrow tool is selected for draw.
         */
        Arrow,
        /**
         * Indicate line tool is selected for draw.
         */
        Line,
        /**
         * Indicate rectangle tool is selected for draw.
         */
        RoundRect,
        /**
         * Indicate oval tool is selected for draw.
         */
        Ellipse,
        /**
         * Indicate eraser tool is selected for draw.
         */
        Eraser,
        /**
         * Indicate laser pointer tool is selected for draw.
         */
        LaserPointer,
    }

    /**
     * Checks if this annotator is enabled.
     *
     * @return <b>{@code true}</b> if this annotator is enabled, otherwise <b>{@code false}</b> is returned.
     */
    boolean isEnabled();

    /**
     * Checks if this annotator is active.
     *
     * @return <b>{@code true}</b> if this annotator is active, otherwise <b>{@code false}</b> is returned.
     */
    boolean isActive();

    /**
     * Set the color for drawing tools.
     *
     * @param color which will apply to the drawing tool.
     */
    void setColor(int color);

    /**
     * Set stroke width for drawing tools
     *
     * @param width which will apply to the drawing tool.
     */
    void setStrokeWidth(int width);

    /**
     * Set the tool which will be used for drawing on the annotator.
     *
     * @param tool type of the annotation tool.
     */
    void setTool(AnnotationTool tool);

    /**
     * Set the listener which receives annotator changes.
     *
     * @param listener The listener instance.
     */
    void setListener(AnnotatorListener listener);

    /**
     * This interface defines callback methods of annotator changes.
     */
    interface AnnotatorListener {
        /**
         * This callback function is triggered when annotator is enabled or disabled.
         *
         * @param annotator The annotator instance.
         * @param enabled   <b>{@code true}</b> if the annotator enabled, otherwise <b>{@code false}</b> is passed.
         * @see Annotator#isEnabled()
         */
        void onEnabledChanged(Annotator annotator, boolean enabled);

        /**
         * This callback function is triggered when annotator is activated or deactivated.
         *
         * @param annotator The annotator instance.
         * @param active    <b>{@code true}</b> if the annotator activated, otherwise <b>{@code false}</b> is passed.
         * @see Annotator#isActive()
         */
        void onActiveChanged(Annotator annotator, boolean active);

        /**
         * This callback function is triggered when annotator tool is changed.
         *
         * @param annotator The annotator instance.
         * @param tool      The tool which is used.
         * @see Annotator#setTool(AnnotationTool)
         * @see AnnotationTool
         */
        void onToolChanged(Annotator annotator, AnnotationTool tool);
    }
}
