package com.selroria.core.model;

/**
 * A facet's icon as loaded from its bundle: the image bytes and their MIME type ("image/png").
 */
public class IconData {

    private String mimeType;
    private byte[] imageData;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
