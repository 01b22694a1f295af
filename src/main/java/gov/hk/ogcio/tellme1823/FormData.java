/*
 * Serializable record of one form entry: text fields, media lists, coordinates, a file path and
 * two flags. The form dialog listeners load and store it through AppUtils as tempForm.bin and
 * savedForm.bin. When the temp form is cleared, its filePath is compared with the saved form's to
 * decide whether the file is deleted. isSameAs tests content equality over a chosen subset of
 * fields.
 */
package gov.hk.ogcio.tellme1823;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents all the form data.
 */
public class FormData implements Serializable {
    /**
     * savedValue is filled from defaultValue when SaveTempFormClickListener stores the temp form
     * as the saved one.
     */
    public String savedValue;
    public String defaultValue;
    /**
     * These are raw lists, and isSameAs compares them with ArrayList.equals, element by element in
     * order, so the same items in another order make the forms differ.
     */
    public ArrayList images;
    public ArrayList videos;
    public ArrayList attachments;
    /**
     * Latitude.
     */
    public double latitude;
    /**
     * Longitude.
     */
    public double longitude;
    public String address;
    /**
     * Full path of the file kept with the form.
     */
    public String filePath;
    public String category;
    public String title;
    public String description;
    public String contactName;
    public String contactPhone;
    public String remarks;
    /**
     * Neither flag takes part in isSameAs, so forms that differ only in these still count as the
     * same.
     */
    public boolean agreed;
    public boolean anonymous;

    /**
     * Compares fields pairwise, where two nulls count as equal. Fields not compared are
     * savedValue, defaultValue, remarks, agreed and anonymous. Coordinates use Double.compare, so NaN equals NaN.
     */
    public boolean isSameAs(FormData that) {
        // that must not be null, since its fields are read without a check.
        return (((this.images == null || that.images == null) ? this.images == that.images
                : this.images.equals(that.images)) //
                && ((this.videos == null || that.videos == null) ? this.videos == that.videos
                : this.videos.equals(that.videos))
                && ((this.attachments == null || that.attachments == null) ? this.attachments == that.attachments
                : this.attachments.equals(that.attachments))
                && (Double.compare(this.latitude, that.latitude) == 0)
                && (Double.compare(this.longitude, that.longitude) == 0)
                && ((this.address == null || that.address == null) ? this.address == that.address
                : this.address.equals(that.address))
                && ((this.filePath == null || that.filePath == null) ? this.filePath == that.filePath
                : this.filePath.equals(that.filePath))
                && ((this.category == null || that.category == null) ? this.category == that.category
                : this.category.equals(that.category))
                && ((this.title == null || that.title == null) ? this.title == that.title
                : this.title.equals(that.title))
                && ((this.description == null || that.description == null) ? this.description == that.description
                : this.description.equals(that.description))
                && ((this.contactName == null || that.contactName == null) ? this.contactName == that.contactName
                : this.contactName.equals(that.contactName))
                && ((this.contactPhone == null || that.contactPhone == null) ? this.contactPhone == that.contactPhone
                : this.contactPhone.equals(that.contactPhone)));
    }
}
