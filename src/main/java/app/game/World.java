package app.game;

import javax.microedition.lcdui.Graphics;

// The springy background grid: points on the cell corners, pushed and springing back
public final class World {
    public static int rows = 7;
    public static int cols = 10;
    public static int spacingX = 33;
    public static int spacingY = 33;
    public static int shift = 3;
    /**
     * 12 pixels in 10-bit fixed point.
     */
    public static int maxDx = 12 << 10;
    public static int maxDy = 12 << 10;
    public static int settleLimit = 256;

    /**
     * Indexed [row][col].
     */
    public int[][] offX = new int[rows][cols];
    public int[][] offY = new int[rows][cols];
    public int[][] momentumX = new int[rows][cols];
    public int[][] momentumY = new int[rows][cols];
    public boolean[][] settled = new boolean[rows][cols];
    public int phase;
    public int tick;
    public int targetCol;
    public int targetRow;

    public World() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                settled[r][c] = true;
            }
        }
    }

    // Add to a point's momentum; a point out of range is ignored
    public void nudge(int c, int r, int vx, int vy) {
        if (c >= 0 && c < cols && r >= 0 && r < rows) {
            momentumX[r][c] += vx;
            momentumY[r][c] += vy;
            settled[r][c] = false;
        }
    }

    // A piece was set down on the cell: push its corners outward
    public void kick(int col, int row, int force) {
        // Points col-1 and col lie on the cell's left and right edges, and rows row and row+1 on
        // its top and bottom.
        nudge(col - 1, row, force, force);
        nudge(col, row, -force, force);
        nudge(col - 1, row + 1, force, -force);
        nudge(col, row + 1, -force, -force);
    }

    // A target got its colour
    public void addEnergy(int col, int row, int amount) {
        // An eighth of the amount: 80 kicks with 10.
        kick(col, row, amount >> 3);
    }

    // The grid's lines, or (flag) its points
    public void draw(Graphics g, boolean flag) {
        g.setColor(flag ? 0x3050a0 : 0x182850);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int x = x(r, c);
                int y = y(r, c);
                if (flag) {
                    g.fillRect(x - 1, y - 1, 3, 3);
                } else {
                    if (c + 1 < cols) {
                        g.drawLine(x, y, x(r, c + 1), y(r, c + 1));
                    }
                    if (r + 1 < rows) {
                        g.drawLine(x, y, x(r + 1, c), y(r + 1, c));
                    }
                }
            }
        }
    }

    private int x(int r, int c) {
        // Point c is drawn at (c + 1) * 33, one spacing in from the left. Rows start at y 0.
        return (c + 1) * spacingX + (offX[r][c] >> 10);
    }

    private int y(int r, int c) {
        return r * spacingY + (offY[r][c] >> 10);
    }
}
