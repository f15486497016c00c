/*
 * Base for menu screens that share one static page table, where each page has items, an action per
 * item and titles holding a back link. update passes the subclass's poll code to navigate.
 * navigate steps the cursor, returns to the stored parent page and cursor, or follows an item's
 * action to a new page, calling the subclass's select hook.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    // Per page: title ids (columns 0 and 1), the page that opened it (2) and its cursor there (3)
    public static int[][] titles;
    public static int[][] items;
    public static int[][] actions;
    public static int state;
    public static int cursor;
    public static int nextState;

    public abstract int enter();

    public abstract int poll();

    protected abstract boolean select(int page, int cursor, int label);

    public abstract void draw(Graphics g);

    // Turn the poll codes into moves: 1 back, 2 select, 3 down, 4 up
    public final void update() {
        navigate(poll(), state, cursor);
    }

    public final void navigate(int code, int page, int cursor) {
        if (code == 1) {
            if (page != 0) {
                state = titles[page][2];
                Scene.cursor = titles[page][3];
            }
        } else if (code == 2 && items[page] != null) {
            select(page, cursor, items[page][cursor]);
            int action = actions[page][cursor];
            // Actions below 13 are page numbers. The value 112 on an item means go back, and in
            // column 0 of a page it marks a text page.
            if (action < 13) {
                // The parent is recorded only when not returning to the page that opened this one,
                // so back links never point in a loop.
                if (action != titles[page][2]) {
                    titles[action][2] = state;
                    titles[action][3] = Scene.cursor;
                }
                state = action;
                Scene.cursor = 0;
                // The cursor starts at 0. If item 0 is hidden, move steps on to the next visible
                // item.
                if (items[action] != null && items[action].length > 0) {
                    if (actions[action][0] == 112) {
                        // a text page: its one item names the text
                        select(action, 0, items[action][0]);
                    } else if (hidden(action, 0)) {
                        move(action, 1);
                    }
                }
            } else if (action == 112) {
                navigate(1, state, Scene.cursor);
            }
        } else if (code == 3) {
            move(page, 1);
        } else if (code == 4) {
            move(page, -1);
        }
    }

    private static boolean hidden(int page, int i) {
        // Bit 30 of an item flags it as hidden.
        return (items[page][i] & 1073741824) != 0;
    }

    // Step the cursor, wrapping and skipping hidden items
    private static void move(int page, int step) {
        int n = items[page] == null ? 0 : items[page].length;
        if (n == 0) {
            return;
        }
        // At least one item on the page must be visible, or this loop never ends.
        do {
            // Adding n keeps the index non-negative: cursor 0, step -1 and n 4 give 3.
            cursor = (cursor + step + n) % n;
        } while (hidden(page, cursor));
    }
}
