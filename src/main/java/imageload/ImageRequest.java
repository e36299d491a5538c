package imageload;

import app.image.target.ImageAware;
import imageoptions.DisplayHelper;

/**
 * One image load: the URI, where its result goes and the display options it was asked with.
 */
public class ImageRequest {
    public final String uri;
    public final DisplayHelper options;
    /**
     * Not final: the target is set after construction.
     */
    public ImageAware target;

    public ImageRequest(String uri, DisplayHelper options) {
        this.uri = uri;
        this.options = options;
    }
}
