// Stand-in for the game's Gui: the screen shown, the overlay (never one here) and the HUD with its chat, as plain state.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    public final Hud hud = new Hud();
    public Screen screen;

    public interface Overlay {}

    public Overlay overlay() {
        return null;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public static class Hud {
        private final Chat chat = new Chat();
        private boolean hidden;

        public Chat getChat() {
            return chat;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void toggle() {
            hidden = !hidden;
        }
    }

    public static class Chat {
        public final List<Component> messages = new ArrayList<>();

        public void clearMessages(boolean clearHistory) {
            messages.clear();
        }
    }
}
