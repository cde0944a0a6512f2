/*
 * Keeps latitude and longitude as rational degrees/minutes/seconds text plus hemisphere letters,
 * and converts them to signed decimal degrees on demand. Each getter calls updateCoordinates,
 * which checks the text fields, parses both coordinates with parseDms and applies the sign. The
 * float fields are therefore recomputed on every read. A getter returns null when any text field
 * is null or either coordinate string is empty.
 */
package com.norritec.data;

public class GpsCoordinate {


    public String time = "";
    public String latitudeText = "";            // degrees/minutes/seconds as rationals, e.g. "12/1,30/1,0/1"
    public String latitudeHemisphere = "";
    public String longitudeText = "";
    public String longitudeHemisphere = "";
    /**
     * These are overwritten by every successful updateCoordinates call and stay 0 until the first
     * one.
     */
    Float latitude = new Float(0.0f);           //calculated
    Float longitude = new Float(0.0f);


    public boolean updateCoordinates() {
        if (latitudeText != null &&
                latitudeHemisphere != null &&
                longitudeText != null &&
                longitudeHemisphere != null) {

            if (latitudeText.length() == 0 ||
                    longitudeText.length() == 0) {
                return false;
            }
        } else {
            return false;
        }

        // Any latitude hemisphere other than exactly "N", including an empty string, makes the
        // value negative. Longitude is handled the same way with "E".
        if (latitudeHemisphere.equals("N")) {
            latitude = parseDms(latitudeText);
        } else {
            latitude = 0.0f - parseDms(latitudeText);
        }

        if (longitudeHemisphere.equals("E")) {
            longitude = parseDms(longitudeText);
        } else {
            longitude = 0.0f - parseDms(longitudeText);
        }

        return true;
    }

    /**
     * Latitude as a signed float
     */
    public Float getLatitude() {
        if (!updateCoordinates()) {
            return null;
        }
        return latitude;
    }

    /**
     * Longitude as a signed float
     */
    public Float getLongitude() {
        if (!updateCoordinates()) {
            return null;
        }
        return longitude;
    }


    private Float parseDms(String gpsText) {
        // Expects three comma-separated "numerator/denominator" parts. Fewer parts, or a part
        // without "/", throws ArrayIndexOutOfBoundsException, and non-numeric text throws
        // NumberFormatException. A zero denominator gives infinity or NaN instead of an exception,
        // because the division is done in double.
        String[] parts = gpsText.split(",", 3);

        String[] degreeParts = parts[0].split("/", 2);
        Double degrees = new Double(degreeParts[0]);
        Double degreeDivider = new Double(degreeParts[1]);
        Double degreesDecimal = degrees / degreeDivider;

        String[] minutesParts = parts[1].split("/", 2);
        Double minutes = new Double(minutesParts[0]);
        Double minutesDivider = new Double(minutesParts[1]);
        Double minutesDecimal = minutes / minutesDivider;

        String[] secondsParts = parts[2].split("/", 2);
        Double seconds = new Double(secondsParts[0]);
        Double secondsDivider = new Double(secondsParts[1]);
        Double secondsDecimal = seconds / secondsDivider;

        // 60 minutes in a degree
        // 3600 seconds in a degree
        Float result = new Float(degreesDecimal + (minutesDecimal / 60.0) + (secondsDecimal / 3600.0));
        return result;
    }
}
