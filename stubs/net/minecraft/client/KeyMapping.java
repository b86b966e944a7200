// Stand-in for the game's KeyMapping: a named key binding that counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    /** Counts a press of the given key when this mapping is bound to it. */
    public void click(int pressedKey) {
        if (pressedKey == key) {
            clickCount++;
        }
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
