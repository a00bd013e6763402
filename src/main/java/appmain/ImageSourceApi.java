package appmain;

import java.awt.Graphics2D;

/**
 * Something that draws itself at a logical size, backed by pixels at a scale.
 */
public interface ImageSourceApi {
    void draw(Graphics2D graphics2D);

    int getWidth();

    int getHeight();

    float getScale();
}
