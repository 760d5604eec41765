package com.galretra.filemanager.content;

/**
 * Grid view of content on desktop.
 */
public class GLGridView extends GLContentView {

    /**
     * Default constructor create GLFiles with grid mode.
     */
    public GLGridView() {
        // Same view class, only the content is a grid.
        mContent = new GLGrid();
    }

}
