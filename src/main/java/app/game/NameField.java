package app.game;

// Name entry on a phone keypad: a digit key pressed again soon after changes the last letter
public final class NameField {
    private static final String[] LETTERS = {" ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    private StringBuffer text = new StringBuffer();
    private int lastKey;
    private int taps;
    private long lastTime;
    private long now;

    public void setText(String s) {
        text = new StringBuffer(s);
        lastKey = 0;
    }

    public String getText() {
        return text.toString();
    }

    public void onKey(int keyCode, int keyChar) {
        if (keyCode >= '0' && keyCode <= '9' && LETTERS[keyCode - '0'].length() > 0) {
            String letters = LETTERS[keyCode - '0'];
            if (keyCode == lastKey && state() == 0) {
                taps = (taps + 1) % letters.length();
                text.setCharAt(text.length() - 1, letters.charAt(taps));
            } else {
                taps = 0;
                text.append(letters.charAt(0));
            }
            lastKey = keyCode;
            lastTime = now;
        } else if (keyChar >= 'a' && keyChar <= 'z' || keyChar >= 'A' && keyChar <= 'Z') {
            text.append(Character.toUpperCase((char) keyChar));
            lastKey = 0;
        }
    }

    public void backspace() {
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        lastKey = 0;
    }

    // Called each frame with the time; a letter settles a second after its key
    public void blink(long time) {
        now = time;
        if (lastTime == 0) {
            lastTime = time;
        }
    }

    // 1 when the last letter is settled
    public int state() {
        return lastKey == 0 || now - lastTime > 1000 ? 1 : 0;
    }
}
