package unnamed;

import java.awt.Image;

import javax.imageio.ImageIO;

/**
 * The app's icon. Its image, {@code chatkeeper-icon.png}, is a blank placeholder, as no art
 * exists for it yet.
 */
public final class AppIcon {

    private AppIcon() {}

    /**
     * @return the icon, or null when it can't be read
     */
    public static Image image() {
        try {
            // getResource gives null when the image isn't on the classpath; ImageIO.read then
            // throws, and the catch turns that into null.
            return ImageIO.read(AppIcon.class.getResource("/chatkeeper-icon.png"));
        } catch (Exception e) {
            return null;
        }
    }
}
