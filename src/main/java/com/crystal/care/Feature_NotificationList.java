/*
 * Holds one notification-list item as public string fields with getters and setters. It adds
 * factory, body and extra-data fields to the ones in Feature_HomeNews. Category has a setter but
 * no getter, so it can be read only through the public field.
 */
package com.crystal.care;

public class Feature_NotificationList {

    /**
     * Read and written through getFeature_Fac and setFeature_Fac, or directly as a public field.
     */
    public String feature_Fac;
    public String feature_feature;
    public String feature_id;

    public String feature_News_Title;
    public String feature_News_Category;
    public String feature_News_Body;
    /**
     * Extra text carried with the item, held as a plain string.
     */
    public String feature_News_MoreData;
    public String feature_News_Author;
    /**
     * Kept as text, not a number.
     */
    public String feature_News_Read_N;

    public String feature_News_img;

    public String getFeature_feature() {
        return feature_feature;
    }

    public void setFeature_feature(String feature_feature) {
        this.feature_feature = feature_feature;
    }

    public String getFeature_Fac() {
        return feature_Fac;
    }

    public void setFeature_Fac(String feature_Fac) {
        this.feature_Fac = feature_Fac;
    }

    public String getFeature_id() {
        return feature_id;
    }

    public void setFeature_id(String feature_id) {
        this.feature_id = feature_id;
    }

    public void setFeature_News_Category(String feature_News_Category) {
        this.feature_News_Category = feature_News_Category;
    }

    public String getFeature_News_Title() {
        return feature_News_Title;
    }

    public void setFeature_News_Title(String feature_News_Title) {
        this.feature_News_Title = feature_News_Title;
    }

    public String getFeature_News_Body() {
        return feature_News_Body;
    }

    public void setFeature_News_Body(String feature_News_Body) {
        this.feature_News_Body = feature_News_Body;
    }

    public String getFeature_News_MoreData() {
        return feature_News_MoreData;
    }

    public void setFeature_News_MoreData(String feature_News_MoreData) {
        this.feature_News_MoreData = feature_News_MoreData;
    }

    public String getFeature_News_Author() {
        return feature_News_Author;
    }

    public void setFeature_News_Author(String feature_News_Author) {
        this.feature_News_Author = feature_News_Author;
    }

    public String getFeature_News_Read_N() {
        return feature_News_Read_N;
    }

    public void setFeature_News_Read_N(String feature_News_Read_N) {
        this.feature_News_Read_N = feature_News_Read_N;
    }

    public String getFeature_News_img() {
        return feature_News_img;
    }

    public void setFeature_News_img(String feature_News_img) {
        this.feature_News_img = feature_News_img;
    }
}
