/*
 * Tests text formats and the history filter. GPSPointEx and SummaryData texts follow Myapp's unit
 * setting, and CGPSPoint and CoordinateFormat texts follow its lat/lng format. It also checks that
 * parcelled points and NMEA sentences carry no file descriptors, and it checks the SQL WHERE
 * clause that FilterData builds. The expected strings assume the US locale set in setUp.
 */
package com.norritec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.norritec.db.CGPSPoint;
import com.norritec.db.SummaryData;
import com.norritec.mysportstracker.Myapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnitsAndFormatsTest {
    private Myapp app;

    @Before
    public void setUp() {
        // The expected numbers use a decimal point, so the default locale is fixed to US.
        Locale.setDefault(Locale.US);
        app = (Myapp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void gpsPointTextsFollowTheUnitSetting() {
        // A new point has no fix, so it shows the header "Lat / Lng", "---" for altitude and empty
        // speed and pace texts.
        GPSPointEx p = new GPSPointEx(app);
        assertEquals("Lat / Lng", p.getLatitudeText());
        assertEquals("---", p.getAltitudeText());
        assertEquals("", p.getSpeedText());
        assertEquals("", p.getMaxPaceText());

        p.setPosition(22.5, -114.25, 100);
        p.setAccuracy(10f);
        // 2.5 m/s is 9.0 km/h, which is a pace of 60 / 9 = 6.667 min per km, shown as 6:40.
        p.setSpeed(2.5);                  // m/s
        p.updateMaxSpeed(5.0);
        // A lower speed does not replace the maximum. 5.0 m/s gives 18.0 km/h and a best pace of
        // 3:20.
        p.updateMaxSpeed(4.0);
        p.setDistance(10.0);              // km
        app.setUnitFormat(Myapp.UnitFormat.METRIC);
        assertEquals("22.500000", p.getLatitudeText());
        assertEquals("-114.250000", p.getLongitudeText());
        assertEquals("100.0", p.getAltitudeText());
        assertEquals("10", p.getAccuracyText());
        assertEquals("9.0", p.getSpeedText());
        assertEquals("6:40", p.getPaceText());
        assertEquals("18.0", p.getMaxSpeedText());
        assertEquals("3:20", p.getMaxPaceText());
        // The distance text has three decimals and a trailing space.
        assertEquals("10.000 ", p.getDistanceText());

        app.setUnitFormat(Myapp.UnitFormat.IMPERIAL);
        // 100 m is 328.1 ft and an accuracy of 10 m is 33 ft. 9 km/h is 5.6 mph and 10 km is 6.214
        // mi.
        assertEquals("328.1", p.getAltitudeText());
        assertEquals("33", p.getAccuracyText());
        assertEquals("5.6", p.getSpeedText());
        assertEquals("6.214 ", p.getDistanceText());

        app.setUnitFormat(Myapp.UnitFormat.NAUTICAL);
        // 9 km/h is 4.86 knots, shown as 4.9. The pace is 60 / 4.86 = 12.35 min, about 12 min 20.8
        // s, and the expected 12:20 shows the seconds are not rounded up.
        assertEquals("4.9", p.getSpeedText());
        assertEquals("5.400 ", p.getDistanceText());
        assertEquals("12:20", p.getPaceText());
    }

    @Test
    public void latLngInTheThreeFormats() {
        CGPSPoint p = new CGPSPoint(app);
        p.latitude = -33.5;
        p.longitude = 151.5125;
        app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_DEG);
        assertEquals("-33.500000", p.formatLatitude());
        app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_MIN);
        // -33.5 becomes 33°30.000'S: the sign becomes the hemisphere letter, and 0.5° is 30
        // minutes.
        assertEquals("33°30.000'S", p.formatLatitude());
        app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_SEC);
        // 0.5125° is 30.75', which is 30' 45.00".
        assertEquals("151°30'45.00\"E", p.formatLongitude());
        assertEquals("0°0.000'W", CoordinateFormat.toDegreesMinutes(0, CoordinateFormat.CoordinateAxis.LNG));
    }

    @Test
    public void summaryTextsInEachUnit() {
        SummaryData s = new SummaryData(0L);
        s.distanceKm = 10;
        s.avgSpeedKmh = 9;
        s.durationSeconds = 3725.9;
        app.setUnitFormat(Myapp.UnitFormat.IMPERIAL);
        // 10 km becomes 6.2 mi and 9 km/h becomes 5.6 mph. In nautical units 10 km is 5.4 nm.
        assertEquals("6.2 mi", s.formatDistanceWithUnit(app, true));
        assertEquals("5.6 mph", s.formatSpeed(app, true));
        app.setUnitFormat(Myapp.UnitFormat.NAUTICAL);
        assertEquals("5.4 nm", s.formatDistanceWithUnit(app, true));
        s.avgSpeedKmh = 0;
        // With an average speed of zero the pace is shown as "0:00".
        assertEquals("0:00", s.formatPace(app, false));
    }

    @Test
    public void savedPointsAndSentencesCarryNoFileDescriptors() {
        ArrayList<NMEAData> sentences = new ArrayList<>();
        ArrayList<CGPSPoint> points = new ArrayList<>();
        // Puts 32 sentences and 32 points in a Bundle and checks after each list that nothing
        // added file descriptors.
        for (int i = 0; i < 32; i++) {
            sentences.add(new NMEAData(i, "$GPGGA"));
            points.add(new CGPSPoint(app));
        }
        Bundle b = new Bundle();
        b.putParcelableArrayList("NMEAList", sentences);
        assertFalse(b.hasFileDescriptors());
        b.putParcelableArrayList("KEY_GPSList", points);
        assertFalse(b.hasFileDescriptors());
    }

    @Test
    public void historyFilterBuildsItsWhereClause() {
        FilterData f = new FilterData(app);
        f.enabled = false;
        f.filterOn[FilterData.dateFilterIndex] = true;
        // With the filter disabled the clause is empty, even though the date filter is on.
        assertEquals("", f.buildWhereClause(true));

        f.enabled = true;
        // The times of day are dropped. The start becomes 000000 of 5 Jan and the end becomes
        // 235959 of 3 Feb, with Calendar month 0 as January.
        f.startTime = new java.util.GregorianCalendar(2024, 0, 5, 13, 0).getTimeInMillis();
        f.endTime = new java.util.GregorianCalendar(2024, 1, 3, 8, 0).getTimeInMillis();
        f.filterOn[FilterData.sportFilterIndex] = true;
        f.sportType = -1;
        f.filterOn[FilterData.noteFilterIndex] = true;
        f.note = "it's";
        f.filterOn[FilterData.destFilterIndex] = true;
        f.destPlaceId = 7;
        // Sport type -1 gives "sporttype<1". The note's apostrophe is doubled and a % is added for
        // a prefix match.
        assertEquals(" where summary.starttime>='20240105000000' and summary.starttime<='20240203235959'"
                + "  and summary.sporttype<1  and summary.NOTE like 'it''s%'  and summary.PLACE_ID_END=7 ",
                f.buildWhereClause(true));

        f.filterOn[FilterData.dateFilterIndex] = false;
        f.filterOn[FilterData.noteFilterIndex] = false;
        f.filterOn[FilterData.destFilterIndex] = false;
        f.sportType = 3;
        // With false the " where" prefix is left out, so the clause can be joined to others.
        assertEquals("  summary.sporttype=3 ", f.buildWhereClause(false));

        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));   // SQL keeps ASCII digits under other digits
        try {
            assertEquals("  summary.sporttype=3 ", f.buildWhereClause(false));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void paceMinutesAreNotCutByFloatingError() {
        GPSPointEx p = new GPSPointEx(app);
        // 1.6 m/s is 5.76 km/h, and 60 / 5.76 = 10.41667 min is exactly 10 min 25 s. A floating
        // value just below that would show 10:24 if the seconds were cut.
        p.setSpeed(1.6);                  // 5.76 km/h is a pace of 10:25
        app.setUnitFormat(Myapp.UnitFormat.METRIC);
        assertEquals("10:25", p.getPaceText());
    }
}
