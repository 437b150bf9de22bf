// Stand-in for the host app's advert record (com.lorvonix.lib.advert.data.Advertisement).
package com.lorvonix.lib.advert.data;

public class Advertisement {
    private Long advertId;
    private Integer positionCode;
    private String pictureUrl;
    private String url;
    private String utmCampaign;
    private Integer width;
    private Integer height;

    public Long getAdvertId() {
        return advertId;
    }

    public void setAdvertId(Long advertId) {
        this.advertId = advertId;
    }

    public Integer getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(Integer positionCode) {
        this.positionCode = positionCode;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "Advertisement{advertId=" + advertId + ", positionCode=" + positionCode + ", pictureUrl=" + pictureUrl
                + ", url=" + url + ", utmCampaign=" + utmCampaign + ", width=" + width + ", height=" + height + "}";
    }
}
