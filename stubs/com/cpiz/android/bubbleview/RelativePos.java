// Stand-in for the bubbleview library's RelativePos: where a bubble sits against its anchor, horizontally and
// vertically (0 centre, 1 before, 2 after... as the library numbers them).
package com.cpiz.android.bubbleview;

public class RelativePos {
    final int horizontal;
    final int vertical;

    public RelativePos(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
