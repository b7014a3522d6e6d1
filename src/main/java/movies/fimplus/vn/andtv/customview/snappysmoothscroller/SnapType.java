package movies.fimplus.vn.andtv.customview.snappysmoothscroller;

/**
 * Where SnappyLinearLayoutManager places the item it scrolls to.
 */
public enum SnapType {
    START,
    CENTER,
    END
}
