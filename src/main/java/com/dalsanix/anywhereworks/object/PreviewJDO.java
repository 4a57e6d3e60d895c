/*
 * Carries the metadata gathered for one link preview as a mutable bean. Jackson can build it
 * through the no-argument constructor and the setters, and the ignoreUnknown setting lets extra
 * JSON properties pass without an error. Being Serializable, it can also be written with Java
 * serialization.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/** A link preview: title, description, image and source of a URL. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewJDO implements Serializable {
    /**
     * Kept fixed at 1 so that stored serialized instances still read back after compatible
     * changes; changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String url;
    private String baseUri;
    private String title;
    private String description;
    private String source;
    private String image;
    private String faviconImage;
    /**
     * Width and height are primitives, so a preview whose JSON carries no size reads back as 0 by
     * 0, the same as an explicit zero.
     */
    private int imageWidth;
    private int imageHeight;
    private String type;
    private String fileName;

    /**
     * Jackson needs this no-argument constructor to create the instance before calling the
     * setters.
     */
    public PreviewJDO() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFaviconImage() {
        return faviconImage;
    }

    public void setFaviconImage(String faviconImage) {
        this.faviconImage = faviconImage;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
