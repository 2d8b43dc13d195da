/*
 * Stand-in for PageFlipState of the page-curl renderer library com.eschao.android.widget.pageflip
 * (not served by any registry). Written from the project's callers (SinglePageRender and the
 * PageFlipView); the other files of this package are stand-ins of the same library.
 */
package com.eschao.android.widget.pageflip;

/**
 * Where a page flip stands. A finger down gives BEGIN_FLIP; the first clear move turns it into
 * FORWARD_FLIP (leftwards) or BACKWARD_FLIP (rightwards), which lasts through the animation after
 * the finger is lifted; a flip given up is animated back as RESTORE_FLIP. When the animation ends
 * the state becomes END_WITH_FORWARD, END_WITH_BACKWARD or END_WITH_RESTORE.
 */
public enum PageFlipState {
    BEGIN_FLIP,
    FORWARD_FLIP,
    BACKWARD_FLIP,
    RESTORE_FLIP,
    END_WITH_FORWARD,
    END_WITH_BACKWARD,
    END_WITH_RESTORE
}
