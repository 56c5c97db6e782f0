/*
 * Holds a label's id, name and picture URL. It is Serializable and defines equals and hashCode
 * over all three fields.
 */
package com.norneren.client.home.bean;

import java.io.Serializable;

public class LabelBean implements Serializable {

    private static final long serialVersionUID = -7915880078616092230L;
    /**
     * id":"标签id",
     * "labelname":"标签名称",
     * "photourl":"标签图片url"
     */
    public String id;
    public String labelname;
    public String photourl;

    public LabelBean() {
        super();
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual 31 multiplier and uses 0 for a null field.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((labelname == null) ? 0 : labelname.hashCode());
        result = prime * result + ((photourl == null) ? 0 : photourl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass instead of instanceof, so an instance of a subclass never equals a plain
        // LabelBean.
        if (getClass() != obj.getClass())
            return false;
        LabelBean other = (LabelBean) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (labelname == null) {
            if (other.labelname != null)
                return false;
        } else if (other.labelname != null && !labelname.trim().equals(other.labelname.trim())) {
            return false;
        } else if (labelname != null && other.labelname == null) {
            return false;
        }
        if (photourl == null) {
            if (other.photourl != null)
                return false;
        } else if (!photourl.equals(other.photourl))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return "LabelBean [id=" + id + ", labelname=" + labelname + ", photourl=" + photourl
                + "]";
    }



}
