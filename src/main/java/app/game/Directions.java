/*
 * Shared constants: screen size copied from ByteUtil when the interface initializes, eight
 * direction angles 45 degrees apart, ARGB colors and index tables.
 */
package app.game;

public interface Directions {
    int WIDTH  = ByteUtil.screenWidth;
    int HEIGHT = ByteUtil.screenHeight;
    int[] ANGLES        = {0, 45, 90, 135, 180, 225, 270, 315};
    int[] COLORS        = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
    byte[] ROTATION_MAP = {6, 7, 0, 1, 2, 3, 4, 5};
    byte[] TILE_TYPES   = {2, 3, 10, 9, 6, 7, 11, 4, 8, 5, 13, 1, 0, 12, 14, 15, 16};
}
