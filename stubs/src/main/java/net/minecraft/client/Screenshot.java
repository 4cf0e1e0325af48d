// Stand-in for the game's Screenshot: with no renderer here, it writes a blank PNG of the render target's size.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    public static void grab(File gameDirectory, String name, Minecraft.RenderTarget target, int scale,
                            Consumer<Component> messages) {
        File file = new File(gameDirectory, name);
        try {
            gameDirectory.mkdirs();
            ImageIO.write(new BufferedImage(target.width() / scale, target.height() / scale, BufferedImage.TYPE_INT_RGB), "png", file);
            messages.accept(Component.literal("Saved screenshot as " + name));
        } catch (IOException e) {
            messages.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
