/*
 * Loads every sprite and image into static fields of Board and ArrowIcons. Board.sprites is
 * assigned last and serves as the loaded flag, so a repeat call returns at once.
 */
package app.game;

// Loads the game's pictures from /res.dat
public final class Assets {
    public static void init() {
        if (Board.sprites != null) {
            return;
        }
        Sprite[] sprites = new Sprite[18];
        for (int i = 0; i < 18; i++) {
            // Names are padded to two digits, so i=3 gives TL03 and i=12 gives TL12.
            sprites[i] = Sprite.load(i < 10 ? "TL0" + i : "TL" + i);
        }
        for (int i = 0; i < 7; i++) {
            Board.tileSprites[i] = Sprite.load("SRC" + i);
        }
        Board.arrowSprite = Sprite.load("ARRW");
        Board.focusSprite = Sprite.load("FOCS");
        Board.plainSprite = Sprite.load("PLAN");
        ArrowIcons.arrows = RenderUtil.loadImage("ICON", 0);
        Board.background = RenderUtil.loadImage("BACK", 0);
        Board.sprites = sprites;
    }
}
