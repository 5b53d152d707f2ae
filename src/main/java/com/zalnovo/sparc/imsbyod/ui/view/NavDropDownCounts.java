package com.zalnovo.sparc.imsbyod.ui.view;

/**
 * The class exists to expose the count information associated with a drop down
 * In the event a task hits the drop down, this is to be populated which will need to
 * be picked up by whatever displays the counts on a drop down menu.
 */
public class NavDropDownCounts {
    // The instance
    private static NavDropDownCounts sInstance = null;

    // The counts
    /**
     * The optional count for item management
     */
    public int mItemManagement = 0;
    /**
     * The optional count for department picks
     */
    public int mDepartmentPicks = 0;
    /**
     * The optional count for onhand counts
     */
    public int mOnHandCounts = 0;
    /**
     * The optional count for info
     */
    public int mInformation = 0;
    /**
     * @return a reference to the singleton class
     */
    public static synchronized NavDropDownCounts getInstance() {
        // Lazily created under the class lock, so every caller shares one instance.
        if (sInstance==null) {
            sInstance = new NavDropDownCounts();
        }
        return sInstance;
    }

    /**
     * Reset the counts for the drop downs
     */
    public void resetCounts() {
        // All four counts go back to zero. The fields are plain public ints that any caller can
        // write.
        mItemManagement = 0;
        mDepartmentPicks = 0;
        mOnHandCounts = 0;
        mInformation = 0;
    }

    /**
     * Hidden
     */
    private NavDropDownCounts() {
        // Nothing to do
    }
}
